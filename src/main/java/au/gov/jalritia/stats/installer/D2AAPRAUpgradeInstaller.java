/*
 * Runs the version-5 upgrade of an installed copy as an installer custom action. It resolves the
 * target directory and the normalised install environment, hands both to
 * UpgradeServiceForVersion5, and wraps any failure in a FatalInstallException so the installer
 * stops.
 */
package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.installer.service.UpgradeService;
import au.gov.jalritia.stats.installer.service.UpgradeServiceForVersion5;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class D2AAPRAUpgradeInstaller  extends CustomCodeAction implements StatsInstaller {

	/**
	 * Used as the target only when install gets a null proxy; setTargetDir fills it in, and it
	 * starts out empty.
	 */
	private String _targetDir = "";
	
    /**
     * overrides install in the IA created class CustomCodeAction
     * 
     */ 
	public void install(InstallerProxy installProxy) throws InstallException{
		try{
			//upgrade the target directory.
			String targetDir = getTarget(installProxy);
			System.out.print("InstallEnv1: " + installProxy.getValue("$installEnv$"));
			System.err.print("InstallEnv1: " + installProxy.getValue("$installEnv$"));
			// Lowercases, turns quotes and commas into spaces, then trims the ends, so a value of
			// "Prod", becomes prod.
			String installEnv = installProxy.substitute("$installEnv$").toLowerCase().replace('"',' ').replace(',',' ').trim();
			System.out.print("InstallEnv2: " + installProxy.getValue("$installEnv$"));
			System.err.print("InstallEnv2: " + installProxy.getValue("$installEnv$"));
			UpgradeService upgradeService = new UpgradeServiceForVersion5(targetDir, installEnv);
			upgradeService.upgrade();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new FatalInstallException(e.getMessage());
		}
	}

	public void setTargetDir(String dir) {
		_targetDir = dir;
	}

	/**
	 * Get target installation directory 
	 * 
	 * InstallProxy is real when D2A is installed through the installer. 
	 */
	private String getTarget(InstallerProxy installProxy) {
		String targetDir;
		if (installProxy == null) {
			targetDir = _targetDir;
		} else {
			// Backslashes become forward slashes, so C:\App\D2A reads C:/App/D2A.
			targetDir = 
				installProxy.substitute( "$USER_INSTALL_DIR$" )
									.replace('\\', '/');
		}
		return targetDir;
	}

	public static void main(String[] args) {
		
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void uninstall(UninstallerProxy uninstallProxy)
			throws InstallException {		
	}

}
