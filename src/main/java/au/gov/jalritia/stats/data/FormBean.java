package au.gov.jalritia.stats.data;

import java.io.Serializable;

/**
 * A Serializable JavaBean representing a form, identified by its form set and revision number.
 */
public class FormBean implements Serializable{

    /**
     * generated serial.
     */
    private static final long serialVersionUID = 1L;
   
    /**
     * The survey to which this form belongs.
     */
    private long formSetId;
    /**
     * The revision number of this survey/form.
     */
    private long formRevisionNumber;
    
    /**
     * Blank constructor.
     */
    public FormBean(){
    }
  
    /**
     * constructor to pass in values directly.
     *
     * @param formSetId the formSetId
     * @param formRevisionNumber the formRevisionNumber
     */
    public FormBean(long formSetId, long formRevisionNumber){
        // A form is identified by the pair of form set and revision number. Neither value is
        // checked here. The blank constructor leaves both at 0 until the setters are called.
        this.formSetId = formSetId;
        this.formRevisionNumber = formRevisionNumber;
    }

    
    /**
     * The survey to which this form belongs.
     *
     * @return the formSetId
     */
    public long getFormSetId(){
        return formSetId;
    }

    
    /**
     * The survey to which this form/revision belongs.
     *
     * @param formSetId the formSetId
     */
    public void setFormSetId(long formSetId){
        this.formSetId = formSetId;
    }    
    
    
    
    /**
     * The revision number of this survey/form.
     *
     * @return the formRevisionNumber
     */
    public long getFormRevisionNumber(){
        return formRevisionNumber;
    }
    
    
    
    /**
     * The revision number of this survey/form.
     *
     * @param formRevisionNumber the formRevisionNumber
     */
    public void setFormRevisionNumber(long formRevisionNumber){
        this.formRevisionNumber = formRevisionNumber;
    }    

}
