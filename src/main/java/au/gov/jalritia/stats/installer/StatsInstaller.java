package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

/**
 * Generic interface for stats installers. All the installer classes such
 * as preInstaller, postINstaller etc should implement this interface 
 */

public interface StatsInstaller
{
	/**
	 * Receives the live installer proxy and reports failure as an InstallException.
	 */
	public void install(InstallerProxy installer) 
		throws com.zerog.ia.api.pub.InstallException;
}
