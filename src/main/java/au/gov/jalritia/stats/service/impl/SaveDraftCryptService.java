/*
 * Sets up the password dialog used when saving a draft, reading its description text and size from
 * the given properties; init runs only after properties is assigned because every setting comes
 * from it.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.StatsProperties;

import java.awt.Frame;

public class SaveDraftCryptService extends CryptServiceImpl
{
    private StatsProperties properties=null;
    
    public SaveDraftCryptService(Frame parent, StatsProperties properties)
    {
        super(parent);
        this.properties=properties;
        init();
    }//end constructor
    
    protected void init()
    {
        setDescription(properties.getProperty("submit.draft.security.description","Please enter password"));
        // Width and height go through Integer.parseInt, so a non-numeric property value throws
        // NumberFormatException while the service is being built.
        setDialogWidth(Integer.parseInt(properties.getProperty("submit.security.width","600")));
        setDialogHeight(Integer.parseInt(properties.getProperty("submit.security.height","400")));
    }    
}//end SaveDraftCryptService
