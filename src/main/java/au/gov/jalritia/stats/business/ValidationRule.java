package au.gov.jalritia.stats.business;

/**
 * Accessor contract for a validation rule record: its ids, the form set and revision it belongs
 * to, the rule and error text, and string codes for severity, status and application level. All
 * ids are primitive long, so an implementation cannot report an absent id as null.
 */
public  interface ValidationRule {

	/**
	 * Get ID of the validation rule
	 * 
	 * @return
	 */
	public long getValId();

	/**
	 * Get form set id
	 * 
	 * @return
	 */

	public long getFrmSetId();

	/**
	 * Get form revision number
	 * 
	 * @return
	 */
	public long getFrmRevisionNum();

	/**
	 * Get ID for the validation rule
	 * 
	 * @return
	 */
	public long getValRleId();

	/**
	 * Get validation rule text
	 * 
	 * @return
	 */
	public String getValidationRuleTxt();

	/**
	 * Get error text for the rule
	 * 
	 * @return
	 */
	public String getErrorTxtRule();

	/**
	 * Get severity code
	 * 
	 * @return
	 */
	public String getSeverityCde();

	/**
	 * Get status cd
	 * 
	 * @return
	 */
	public String getStatusCde();

	/**
	 * Get rule application levels
	 * 
	 * @return
	 */
	public String getRuleApplicationLevel();

	/**
	 * Whether the rule is confirmed
	 * 
	 * @return
	 */
	public boolean isConfirmed();

	/**
	 * Set validation rule id
	 * 
	 * @param demandValId
	 */
	public void setValId(long demandValId);

	/**
	 * Set form set id
	 * 
	 * @param demandFrmSetId
	 */
	public void setFrmSetId(long demandFrmSetId);

	/**
	 * Set form revision number
	 * 
	 * @param demandFrmRevisionNum
	 */
	public void setFrmRevisionNum(long demandFrmRevisionNum);

	/**
	 * Set validation rule id
	 * 
	 * @param demandValRleId
	 */
	public void setValRleId(long demandValRleId);

	/**
	 * Set validation rule text
	 * 
	 * @param demandValidationRuleTxt
	 */
	public void setValidationRuleTxt(String demandValidationRuleTxt);

	/**
	 * Set error text for the rule
	 * 
	 * @param demandErrorTxtRule
	 */
	public void setErrorTxtRule(String demandErrorTxtRule);

	/**
	 * Set severity code
	 * 
	 * @param demandSeverityCde
	 */
	public void setSeverityCde(String demandSeverityCde);

	/**
	 * Set status code for the rule
	 * 
	 * @param demandStatusCde
	 */
	public void setStatusCde(String demandStatusCde);

	/**
	 * Set application level for the rule
	 * 
	 * @param demandRuleApplicationLevel
	 */
	public void setRuleApplicationLevel(String demandRuleApplicationLevel);

	/**
	 * Set the confirmation status of the rule
	 * 
	 * @param demandConfirmed
	 */
	public void setConfirmed(boolean demandConfirmed);

}
