package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.forms.Form;

/**
 * Interface designed to link marshalled results; document, receipt number, authentication code, date submitted
 */
public interface FormDescriptor {
	/**
	 * A field with a setter is read back through its matching getter, and the date submitted is
	 * kept as a String.
	 */
	public void setForm(Form formmodel);
	public void setReceiptNum(String string);
	public void setAuthenticationCode(String string);
	public void setDateSubmitted(String string);
	public Form getForm();
	public String getReceiptNum();
	public String getAuthenticationCode();
	public String getDateSubmitted();
}
