package au.gov.jalritia.stats.forms;

/**
 * A conflict between an imported field value and the current form value.
 */
public interface FieldConflict {

	/**
	 * Every accessor may throw FormException, so callers must handle it even for plain reads.
	 */
	public String getFormTab() throws FormException;

	public String getDescription() throws FormException;

	public Object getImportedValue() throws FormException;

	public Object getCurrentFormValue() throws FormException;

	/**
	 * This typically returns
	 * <code>!isBlank(getImportedValue()) && !isBlank(getCurrentFormValue()) && !getImportedValue().equals(getCurrentFormValue())</code>
	 */
	public boolean isConflict() throws FormException;

	/**
	 * This only records which side wins. Applying the chosen value is left to resolve().
	 */
	public void setResolution(boolean useImportedValue) throws FormException;

	public boolean isResolutionImportedValue() throws FormException;

	public void resolve() throws FormException;
}
