/*
 * Dispatches an installer step to a product-specific class. It looks up $PRODUCT_NAME$ plus a step
 * suffix in InstallerConfig, creates that class by reflection and runs it with the same proxy. A
 * static counter picks the suffix, so the first run in a JVM is pre-install and the next is
 * post-install.
 */
package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.installer.util.InstallerConfig;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class StatsInstallController extends CustomCodeAction {

	private static int INSTALL_STEP = 0;
	private static String[] STEPS = new String[] {"_PREINSTALL", "_POSTINSTALL"};
	
	
	public void install(InstallerProxy installProxy) throws InstallException{
		try{
			String installID = installProxy.substitute("$PRODUCT_NAME$");
			System.out.println("Product Name " + installID);
			InstallerConfig config = InstallerConfig.getInstance();
			// For product name D2A on the first call, the key read is D2A_PREINSTALL; a missing
			// key means no class runs.
			String installerClass = config.getProperty(installID + STEPS[INSTALL_STEP]);
			System.out.println("Class is " + installerClass);
			
			//check if an installer is configured for this step
			if(installerClass != null)
			{
				//invoke installer for the product
				StatsInstaller installer = (StatsInstaller)Class.forName(installerClass).newInstance();
				installer.install(installProxy);
			}
            // Advances even when no class is configured, but not when an exception is thrown.
            INSTALL_STEP++;
		}
		catch(Exception e){
			e.printStackTrace();
			throw new FatalInstallException(e.getMessage());
		}
		
	}


	public void uninstall(UninstallerProxy uninstallProxy)
			throws InstallException {
		

	}


	public String getInstallStatusMessage() {

		return null;
	}


	public String getUninstallStatusMessage() {
	
		return null;
	}

	public static void main(String[] args) throws Exception {
        StatsInstallController ic = new StatsInstallController();
        ic.install(null);
	}
}
