/*
 * Re-declares the base rule accessors unchanged and adds getFormVersion, so a rule of this kind
 * reports a form version besides its own version.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.constant.Criticality;

/**
 * Package level interface for validation rules that also expose a form version.
 */
public interface PackageValidationRule extends ValidationRule {
    @Override
    public long getRuleId();

    @Override
    public String getRuleName();

    @Override
    public String getFormCode();

    @Override
    public int getVersion();

    @Override
    public String getRuleText();

    @Override
    public Criticality getCriticality();

    @Override
    public String getValidationErrorText();

    @Override
    public String getTableCode();

    @Override
    public Boolean getCheckAtClient();

    @Override
    public String getApplicationLevel();

    @Override
    public boolean isPublished();

    @Override
    public boolean isTableRule();

    /**
     * A separate value from getVersion; nothing in this interface ties the two together.
     */
    public int getFormVersion();
}
