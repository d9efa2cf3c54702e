/*
 * Configures the credential prompt for package submission from properties, falling back to the
 * same defaults as the base class. The properties are stored before init runs because init reads
 * them; a non-numeric width or height makes parseInt throw.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.StatsProperties;

import java.awt.Frame;

public class FinalisePackageCryptService extends CryptServiceImpl {
    private StatsProperties properties = null;
    public FinalisePackageCryptService(Frame parent, StatsProperties properties) {
        super(parent);
        this.properties = properties;
        init();
    }
    @Override
    protected void init() {
        setDescription(properties.getProperty("submit.security.description", "Please enter password"));
        setDialogWidth(Integer.parseInt(properties.getProperty("submit.security.width", "600")));
        setDialogHeight(Integer.parseInt(properties.getProperty("submit.security.height", "400")));
    }
}
