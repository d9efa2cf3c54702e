package au.gov.jalritia.stats.business;

import java.io.Serializable;

/**
 * This Interface is responsible for
 * <br>
 *
 * The FormElement is the 'meta form' information that defines what each attribute
 * in the FormAttributeValue represents.
 * Essentially, this is a form definition which the system can perform the following operations on:
 * i. data element meta data manipulation,
 * ii. generation of XBRL xml metadata (pedigree and
 * iii. generation of persistent DB source.<br>
 */
public interface FormElement extends Serializable
{

    /**
     * ELEMENT_ID
     * 		FORM_CDE
     * 			FORM_VERS_NUM
     * 			ATTIBUTE_NME
     * 					DATA_TYPE_CDE <- could be used to allocate the correct property editor?
     * 					ELEMENT_ID <- this is the Parent Element ID
     * 					GUI_COMPONENT_CDE <- FR/UI usage -
     * 									Base header & label color A/B/C
     * 									Base altern row color D/E
     *									Base number color F
     *									Header & Label for 'A' color assigned from  scheme Y
     *									Header & Label for 'B' color assigned from  scheme Z
     *									Header & Label for 'C' color assigned from  scheme W
     *									Header & Label for 'D' color assigned from  scheme V
     *
     */
    // What would be the same as the primary key
    public Long getElementId();

    // FK to the Form Code 
    public String getFormCode();

    // FK to the Form Version
    public Long getFormVersionNum();

    // The names become the headers, not used to generate values
    public String getAttributeName();

    // Control the rendering
    public String getDataTypeCode();

    //Could be used by the internal DB engine as a parent?
    public Long getElementIdLivesIn();

    // priting for example
    public Long getElementIdControls();

    // DICTATES UI RENDERING 	// UI = JTABLE | TEXT | JBOX | JTREE | DATE PICKER
    public String getGuiComponentCode();

    // NOT VERY USEFUL
    public boolean isTableAttribute();

}
