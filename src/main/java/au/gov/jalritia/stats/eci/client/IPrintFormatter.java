/*
 * Holds a settable list of forms and formats it into a new list.
 */
package au.gov.jalritia.stats.eci.client;

import java.util.ArrayList;

public interface IPrintFormatter {
	public ArrayList getForms();
	public void setForms(ArrayList myForms);
	public ArrayList format() throws EciClientException;

}
