/*
 * Holds the settings a validation rule is evaluated against for one form of a return: form code
 * and type, scale factor, precision, reporting consolidation details, period end date, return id
 * and rule id, plus the table position inherited from TableContext. One constructor reads these
 * from a form element. Code and type come from the form itself, numeric and consolidation settings
 * from its first group child, and return id and period from its parent element. The other
 * constructor takes the values directly, and clone uses it to copy any FormContext. Return id,
 * rule id and return frequency can be changed after construction.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.DateISO8601;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.util.DomUtil;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class FormContextDefault extends TableContext implements FormContext  {
    private final static Logger           log = Logger
                                             .getLogger(FormContextDefault.class
                                                     .getName());
    protected Element                     root                = null;
    protected String                      code;
    protected String                      type;
    protected int                         scaleFactor;
    protected int                         precision;
    /**
     * Kept as text; the value constructor turns its long argument into a string and clone parses
     * it back.
     */
    protected String                      reportingConsolidationId;
    protected String                      consolidationType;
    protected String                      reportingSub;
    protected String                      reportingConsolidation;
    protected Date                        periodEndDate;
    protected Long                        returnId;
    /**
     * Neither constructor sets the return frequency; it is only filled through its setters.
     */
    protected String                      returnFrequencyUnit;
    protected Long                        returnFrequencyNum;
    /**
     * The element constructor leaves this null; only the value constructor or setRuleId gives it a
     * value.
     */
    protected Long                        ruleId=null;
    
    /**
     * Builds a context with no backing element, so getForm returns null; the long consolidation id
     * is stored as its decimal string, e.g. 42 becomes "42".
     */
    public FormContextDefault(String code,String type,int scaleFactor,int precision,long reportingConsolidationId,
    		String consolidationType,String reportingSub,String reportingConsolidation,Date periodEndDate,Long ruleId, Long returnId) {
    	this.code = code;
    	this.type = type;
    	this.scaleFactor = scaleFactor;
    	this.precision = precision;
    	this.reportingConsolidationId = String.valueOf(reportingConsolidationId);
    	this.consolidationType = consolidationType;
    	this.reportingSub = reportingSub;
    	this.reportingConsolidation = reportingConsolidation;
    	this.periodEndDate = periodEndDate;
    	this.ruleId = ruleId;
    	this.returnId = returnId;
    }
    /**
     * Reads the context from a form element whose first group child carries the numeric and
     * consolidation settings and whose parent carries the return id and period. A null element
     * returns at once, leaving every field null or zero with no error.
     */
    public FormContextDefault(Element root) throws DVException {
        if (root == null) {
            return;
        }        
        this.root = root;
        Element formGroup;
        
        try {
            // A lookup failure is rethrown as DVException with the element's text appended to the
            // message.
            formGroup = DomUtil.getFirstChildElementByName(root, "group");
        } catch (StatsException e) {
            throw new DVException("Form node appears to be misaligned"
                    + root.toString(), e);
        }
        // Both a form without a group child and a form whose code attribute is null, empty or
        // whitespace are rejected before any attribute is parsed.
        if (formGroup == null
                        || isFormCodeNotPresent(root.getAttribute("code"))) {
            throw new DVException("Form node appears to be misaligned"
                    + root.toString());
        }
        // Only the ParseException from the period is wrapped here; a NumberFormatException from
        // the numeric attributes passes out unwrapped.
        try {
            resolveContext(formGroup);
        } catch (ParseException e) {
            throw new DVException("Unable to resolveContext from formGroup", e);
        }
    }

    /**
     * Must run after root is assigned, since code, type and the parent element all come from root
     * rather than from formGroup.
     */
    protected void resolveContext(Element formGroup) throws ParseException {
        this.code = root.getAttribute("code");
        this.type = root.getAttribute("formType");
        // DOM getAttribute yields an empty string for a missing attribute, so a missing or
        // non-numeric scaleFactor or precision makes parseInt throw NumberFormatException.
        this.scaleFactor = Integer.parseInt(formGroup.getAttribute("scaleFactor"));
        this.precision = Integer.parseInt(formGroup.getAttribute("precision"));
        this.reportingConsolidationId = formGroup
                .getAttribute("reportingConsolidationID");
        this.reportingSub = formGroup.getAttribute("reportingSub");
        this.reportingConsolidation = formGroup
                .getAttribute("reportingConsolidation");
        this.consolidationType = formGroup.getAttribute("reportingConsolidationType");        
        // isEmpty is true only for null or "", so a type made only of spaces is kept as given.
        if (StringUtils.isEmpty(consolidationType)) {
            // Fall back to the reporting consolidation when no type is given
            consolidationType = reportingConsolidation;
        }
        // The form's parent node is used as the return element; it must be an Element or the cast
        // throws ClassCastException, and a missing or non-numeric returnId makes Long.valueOf
        // throw NumberFormatException.
        Element returnEl = (Element)root.getParentNode();
        this.returnId = Long.valueOf(returnEl.getAttribute("returnId"));
        String period = returnEl.getAttribute("period");
        // A period DateISO8601 cannot parse raises ParseException, which the element constructor
        // wraps as DVException.
        this.periodEndDate = DateISO8601.parse(period);
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getForm()
     */
    @Override
	public Element getForm() {
        return root;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getCode()
     */
    @Override
	public String getCode() {
        return code;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getType()
     */
    @Override
	public String getType() {
        return type;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getScaleFactor()
     */
    @Override
	public int getScaleFactor() {
        return scaleFactor;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getPrecision()
     */
    @Override
	public int getPrecision() {
        return precision;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getReportingConsolidation()
     */
    @Override
	public String getReportingConsolidation() {
        return reportingConsolidation;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getReportingConsolidationId()
     */
    @Override
	public String getReportingConsolidationId() {
        return reportingConsolidationId;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getConsolidationType()
     */
    @Override
	public String getConsolidationType() {
        return consolidationType;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getReportingSub()
     */
    @Override
	public String getReportingSub() {
        return reportingSub;
    }

    /**
     * isBlank treats null, "" and whitespace such as "  " alike, so each counts as a missing code.
     */
    private boolean isFormCodeNotPresent(String code) {
        if (StringUtils.isBlank(code)) {
            return true;
        }
        return false;
    }
   
    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getPeriodEndDate()
     */
    @Override
	public Date getPeriodEndDate() {
        return StatsUtil.newDate(periodEndDate);
    }
    
    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#getReturnId()
     */
    @Override
	public Long getReturnId() {
        return returnId;
    }

    /* (non-Javadoc)
     * @see au.gov.jalritia.stats.business.dv.processor.FormContext#setReturnId(java.lang.Long)
     */
    @Override
	public void setReturnId(Long returnId) {
        this.returnId = returnId;
    }

    /**
     * Builds a detached copy of any FormContext through the value constructor, then copies the
     * four table position values across; the copy has no form element and its return frequency
     * values start null.
     */
    public static FormContext clone(FormContext formContext) {
    	long reportingConsolidationId=0L;
    	try {
			// The interface gives the id as text but the value constructor needs a long; "17"
			// parses to 17L and is stored again as "17". A null or non-numeric id throws
			// NumberFormatException, which is logged and replaced by 0, so the copy then reports
			// "0".
			reportingConsolidationId = Long.parseLong(formContext.getReportingConsolidationId());
		} catch (NumberFormatException e) {
			log.error("reporting consolidation incorrect format", e);
			
			reportingConsolidationId = 0L;
		}
    	FormContext cloned = new FormContextDefault(formContext.getCode(),formContext.getType(),formContext.getScaleFactor(),
                formContext.getPrecision(),reportingConsolidationId,
                formContext.getConsolidationType(),formContext.getReportingSub(),formContext.getReportingConsolidation(),
                formContext.getPeriodEndDate(),formContext.getRuleId(), formContext.getReturnId());
    	// Table context, table name and both row positions are set after construction because the
    	// value constructor does not take them.
    	cloned.setTableContext(formContext.getTableContext());
    	cloned.setTableName(formContext.getTableName());
    	cloned.setTableRowContext(formContext.getTableRowContext());
    	cloned.setComboTableRowContext(formContext.getComboTableRowContext());
    	return cloned;
    }
    
	@Override
	public Long getReturnFrequencyNum() {
		return returnFrequencyNum;
	}

	@Override
	public String getReturnFrequencyUnit() {
		return returnFrequencyUnit;
	}

	@Override
	public void setReturnFrequencyNum(Long frequencyNum) {
		this.returnFrequencyNum = frequencyNum;
	}

	@Override
	public void setReturnFrequencyUnit(String frequencyUnit) {
		this.returnFrequencyUnit = frequencyUnit;
	}
	@Override
	public String toString() {
		return "FormContextDefault [code=" + code + ", consolidationType="
				+ consolidationType + ", precision=" + precision
				+ ", reportingConsolidation=" + reportingConsolidation
				+ ", reportingConsolidationId=" + reportingConsolidationId
				+ ", reportingSub=" + reportingSub + ", scaleFactor="
				+ scaleFactor + ", tableContext="
				+ getTableContext() + ", tableRowContext=" + getTableRowContext()+ ", type=" 
				+ type +", ruleId=" + ruleId + ", returnId = " 
				+ returnId + "]";
	}
	@Override
	public Long getRuleId() {
		return ruleId;
	}
	@Override
	public void setRuleId(Long ruleId) {
		this.ruleId = ruleId;
	}
    
    
}
