/*
 * Sets up the password dialog used for validating a return package, with its own description
 * property and the shared submit width and height settings; init must run after properties is
 * assigned because it reads every value from it.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.StatsProperties;

import java.awt.Frame;

public class ValidateReturnPackageCryptService extends CryptServiceImpl
{
    private StatsProperties properties=null;
    
    public ValidateReturnPackageCryptService(Frame parent, StatsProperties properties)
    {
        super(parent);
        this.properties=properties;
        init();
    }//end constructor
    
    protected void init()
    {
        setDescription(properties.getProperty("validation.return.package.security.description","Please enter password"));
        // Integer.parseInt throws NumberFormatException if either size property holds a
        // non-numeric value.
        setDialogWidth(Integer.parseInt(properties.getProperty("submit.security.width","600")));
        setDialogHeight(Integer.parseInt(properties.getProperty("submit.security.height","400")));
    }    
}//end ValidateReturnPackageCryptService
