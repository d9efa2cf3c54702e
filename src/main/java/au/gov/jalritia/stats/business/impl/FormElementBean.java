/*
 * Plain data holder for a FormElement: its id, the form code and version it belongs to, attribute
 * name, data type, the ids of the element it lives in and the element it controls, a GUI component
 * code, derivation and estimation rule text and a column number. Beyond plain accessors it
 * decides, from elementIdLivesIn, whether the element sits in a table.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.FormElement;

public class FormElementBean implements FormElement {
	private static final long serialVersionUID = -4104639438000723065L;
	private Long elementId;
	/**
	 * Capitalised field name; it is still read and written through getFormCode and setFormCode.
	 */
	private String FormCode;
	private Long formVersionNum;
	private String attributeName;
	private String dataTypeCode;
	private Long elementIdLivesIn;
	private Long elementIdControls;
	private String guiComponentCode;
	private String derivationRuleText;
	private String estimationRuleText;
	private Long columnNum;
	
	@Override
	public Long getElementId() {
		return elementId;
	}

	public void setElementId(Long elementId) {
		this.elementId = elementId;
	}

	@Override
	public String getFormCode() {
		return FormCode;
	}

	public void setFormCode(String formCode) {
		FormCode = formCode;
	}

	@Override
	public Long getFormVersionNum() {
		return formVersionNum;
	}

	public void setFormVersionNum(Long formVersionNum) {
		this.formVersionNum = formVersionNum;
	}

	@Override
	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	@Override
	public String getDataTypeCode() {
		return dataTypeCode;
	}

	public void setDataTypeCode(String dataTypeCode) {
		this.dataTypeCode = dataTypeCode;
	}

	@Override
	public Long getElementIdLivesIn() {
		return elementIdLivesIn;
	}

	public void setElementIdLivesIn(Long elementIdLivesIn) {
		this.elementIdLivesIn = elementIdLivesIn;
	}

	@Override
	public Long getElementIdControls() {
		return elementIdControls;
	}

	public void setElementIdControls(Long elementIdControls) {
		this.elementIdControls = elementIdControls;
	}

	@Override
	public String getGuiComponentCode() {
		return guiComponentCode;
	}

	public void setGuiComponentCode(String guiComponentCode) {
		this.guiComponentCode = guiComponentCode;
	}

	/**
	 * Returns true only for a non-null, non-zero elementIdLivesIn: null gives false, 0 gives false
	 * and 17 gives true. The null test runs first and || stops there, so the Long is never unboxed
	 * when it is null.
	 */
	@Override
	public boolean isTableAttribute() {
	    // If the ElementLivesIn attribute is null or is 0 then it is
	    //  not a table attribute
	    return   ! ( (elementIdLivesIn == null)    
	           || (elementIdLivesIn == 0));
	}

    /**
     * Rule text is stored as given; nothing here parses or checks it.
     */
    public String getDerivationRuleText() {
        return derivationRuleText;
    }

    public void setDerivationRuleText(String derivationRuleText) {
        this.derivationRuleText = derivationRuleText;
    }

    public String getEstimationRuleText() {
        return estimationRuleText;
    }

    public void setEstimationRuleText(String estimationRuleText) {
        this.estimationRuleText = estimationRuleText;
    }

	public Long getColumnNum() {
		return columnNum;
	}

	public void setColumnNum(Long columnNum) {
		this.columnNum = columnNum;
	}
}
