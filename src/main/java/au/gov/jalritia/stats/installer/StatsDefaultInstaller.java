/*
 * Implements StatsInstaller with an install step that does nothing; its main is empty too.
 */
package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

public class StatsDefaultInstaller implements StatsInstaller
{
	public void install(InstallerProxy installer) throws InstallException {
		// Does nothing
	}

	public static void main(String[] args)
	{
	}
}
