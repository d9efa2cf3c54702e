package au.gov.jalritia.stats.forms;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.util.List;

import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * A companion report.
 */
public interface Form {

	/* Form submission types */
	public final static String SUBMISSION_ACTUAL = "actual";
	/**
	 * Submission types are plain string constants, so compare them with equals.
	 */
	public final static String SUBMISSION_BUDGET = "budget";

	/**
	 * Return the form's viewable GUI base component.
	 */
	public JComponent getGUI();

	/**
	 * Return the form code.
	 */
	public String getCode();

	/**
	 * Return the form version.
	 */
	public String getVersion();

	/**
	 * Return the form name for presenting in the UI.
	 */
	public String getName();

	/**
	 * Return true if this form has been modified, false, if not. When true,
	 * generate a {@link FormListener#modified(boolean) modified(true)}. notice.
	 */
	public boolean isModified();

	/**
	 * Set the form's listener
	 */
	public void setListener(FormListener listener);

	/**
	 * Set the form's period. This value will be passed in by the system after
	 * loading and validating the period.
	 */
	public void setPeriod(String periodHtml) throws FormException;

	/**
	 * Get the form's period
	 */
	public String getPeriod() throws FormException;

	/**
	 * Set the form's entity. This is intended as a callback to inform the form
	 * of the selected entity.
	 */
	public void setEntity(String abn, String partyId, String entityName) throws FormException;

	/**
	 * Counterparts of the three setEntity arguments.
	 */
	public String getABN() throws FormException;

	public String getPartyID() throws FormException;

	public String getEntityName() throws FormException;

	/**
	 * Pairs with getReportingConsolidation and getReportingConsolidationID.
	 */
	public void setReportingConsolidation(String reportingConsolidationID, String reportingConsolidation) throws FormException;

	public String getReportingConsolidationID() throws FormException;

	public String getReportingConsolidation() throws FormException;

	/**
	 * Each entry of the list is one level of the sector hierarchy, in list order.
	 */
	public void setSectorHierarchy(List<String> sectorHierarchy) throws FormException;

	public List<String> getSectorHierarchy() throws FormException;

	/**
	 * Set the scale factor.
	 */
	public void setScaleFactor(int scaleFactor) throws FormException;

	/**
	 * Get the scale factor.
	 */
	public int getScaleFactor() throws FormException;

	/**
	 * Set the precision.
	 */
	public void setPrecision(int precision) throws FormException;

	/**
	 * Get the precision.
	 */
	public int getPrecision() throws FormException;

	/**
	 * Set the form's unit.
	 */
	public void setUnit(String unit) throws FormException;

	/**
	 * Get the form's unit.
	 */
	public String getUnit() throws FormException;

	/**
	 * Set the form's submission type.
	 */
	public void setSubmissionType(String submissionType) throws FormException;

	/**
	 * Get the form's submission type.
	 */
	public String getSubmissionType() throws FormException;

	/**
	 * Notifies the form of the external execution context. This method is provided
	 * to allow implementations to control the permissions available through the GUI.
	 * The default implementation should assume external execution and therefore
	 * should only enable the minimum functionality necessary to view the current form
	 * and retrieving help as necessary.
	 */
	public void setExecutionContextExternal(boolean externalExecution) throws FormException;

	/**
	 * Save the form and all its sub-artifacts as XML. Before persisting the
	 * form's contents to XML the implementation should call
	 * {@link FormListener#modified(boolean) modified(false)}.
	 */
	public void save(Element parent) throws FormException;

	/**
	 * Load the given form XML and pass any field conflicts to the given field
	 * conflict handler.
	 */
	public void load(Element parent, FieldConflictHandler fieldConflictHandler) throws FormException;

	/**
	 * Import the given XBRL XML element and pass any field conflicts to the
	 * given field conflict handler.
	 */
	public void xbrlImport(Element parent, FieldConflictHandler fieldConflictHandler) throws FormException;

	/**
	 * Each editor carries a message, an error flag, and the user's confirmation and note.
	 */
	public List<ValidationEditor> getValidationEditors() throws FormException;

	/**
	 * The page format is supplied by the caller, so pagination depends on it.
	 */
	public Pageable getPageable(PageFormat pf);

	/**
	 * The flag selects print or screen rendering. It may throw, like the other form-state calls.
	 */
	public void prepareForPrinting(boolean printing) throws FormException;

	/**
	 * Set the complete form enable or disabled. Before returning,
	 * implementations must generate a
	 * {@link FormListener#modified(boolean) modified(true)} notice.
	 */
	public void setFormEnabled(boolean enabled) throws FormException;

}
