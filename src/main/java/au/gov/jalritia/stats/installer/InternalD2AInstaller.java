/*
 * Finishes an install by rewriting eci.properties in the install directory. It loads the file,
 * sets each key listed in iaVariables.properties to the value of the installer variable that key
 * names, merges environment/<env>/environment.properties, and saves once. It then deletes
 * iaVariables.properties and the environment folder; the deletions come last because the earlier
 * steps read both. Any exception along the way is printed and rethrown as FatalInstallException.
 */
package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.installer.helper.InstallerHelper;
import au.gov.jalritia.stats.installer.util.Config;
import au.gov.jalritia.stats.installer.util.TextFileConfig;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * this class will 
 * <ul>
 *   <li>use the variables defined in the IA Text Variables by {inst.root.dir}/iaVariables.properties to substitute the settings in the properties file</li>
 *   <li>substitute eci.properties using the corresponding properties in {inst.root.dir}/environment/{inst.environment}/environment.properties</li>
 *   <li>clean up files:
 *    <ul>
 *       <li>{inst.root.dir}/iaVariables.properties</li>
 *       <li>{inst.root.dir}/environment</li>
 *   </ul>
 *   </li>
 * </ul>
 */	
public class InternalD2AInstaller extends CustomCodeAction  {

	/**
	 * File and folder names resolved against the install directory; the environment folder holds
	 * one subfolder per environment name.
	 */
	private static String ECIPROPERTIES = "eci.properties";
	private static String ENVIRONMENT_PROPERTIES = "environment.properties";
	private static String IA_VARAIABLES_PROPERTIES = "iaVariables.properties";
	private static String ENVIRONMENT = "environment";

	public void install(InstallerProxy installProxy) throws InstallException{
	    String userInstallDirPath = installProxy.substitute("$USER_INSTALL_DIR$").replace('\\','/');
	    // Lowercased, with quotes and commas turned to spaces and the ends trimmed, so "Test",
	    // becomes test and selects environment/test.
	    String installEnv = installProxy.substitute("$installEnv$").toLowerCase().replace('"',' ').replace(',',' ').trim();
        System.out.println("userInstallDirPath : " + userInstallDirPath);
        System.out.println("installEnv : " + installEnv);
		process(userInstallDirPath, installEnv, installProxy);
	}

	protected void process(String userInstallDirPath,    String installEnv, InstallerProxy installProxy) throws InstallException{
		try{			
			//create a config object with "{INSTALL_DIR_} + eci.properties"
			TextFileConfig originalProperties = new TextFileConfig(userInstallDirPath + File.separator + ECIPROPERTIES);
	
			//substitute properties with value from iaVariables.properties
			updateIaProperties(userInstallDirPath, installProxy, originalProperties);
	
			//merge "{INSTALL_DIR_} + environment/{environment}/environment.properties" into eci.properties
			updateEnvProperties(userInstallDirPath,  installEnv, originalProperties);
			
			//save eci.properties
			originalProperties.save();
			
			//clean up files
			cleanUp(userInstallDirPath);
		} catch(Exception e){
			e.printStackTrace();
			throw new FatalInstallException(e.getMessage());
		}
	}

	private void cleanUp(String userInstallDirPath) throws IOException {		
		//delete iaVariables.properties
		InstallerHelper.deleteDirOrFile(userInstallDirPath +  File.separator + IA_VARAIABLES_PROPERTIES);
		
		//delete environment folder
		InstallerHelper.deleteDirOrFile(userInstallDirPath +  File.separator + ENVIRONMENT);
		
		System.out.println("Clean up ... DONE");
	}
	
	
	private void updateEnvProperties(String userInstallDirPath,
			String installEnv, TextFileConfig originalProperties) throws IOException {
		
		// Reads environment/<env>/environment.properties; how its keys combine with those already
		// in eci.properties is decided by TextFileConfig.merge.
		Config envProperties = new TextFileConfig(userInstallDirPath + File.separator + ENVIRONMENT + File.separator + installEnv + File.separator + ENVIRONMENT_PROPERTIES);
		originalProperties.merge(envProperties);
	}

	private void updateIaProperties(String userInstallDirPath, InstallerProxy installProxy, TextFileConfig originalProperties) throws IOException {
		Config iaProperties = new TextFileConfig(userInstallDirPath + File.separator + IA_VARAIABLES_PROPERTIES);
		setProperties(iaProperties, originalProperties, installProxy);
		System.out.println("get IA variables...DONE");
	}
	/**
	 * Each key in config names a property to set, and its value is an installer variable
	 * expression that substitute resolves against the proxy. A line a.key=$SOME_VAR$ sets a.key to
	 * what the user entered for SOME_VAR. Null or blank results are skipped, so the existing value
	 * in destConfig stays.
	 */
	private void setProperties(Config config, Config destConfig, InstallerProxy installProxy) {

		Enumeration keys = config.keys();
		while (keys.hasMoreElements()) {
			String iaKey = (String) keys.nextElement();
			String iaVariable = config.getProperty(iaKey);
			System.out.println("IA Key "+iaKey+" IA Value "+iaVariable);
			String value = installProxy.substitute(iaVariable);
			if(value != null && ! value.trim().equals("")){
				destConfig.setProperty(iaKey,value);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		InternalD2AInstaller install = new InternalD2AInstaller();
		install.install(null);
	}

	public String getInstallStatusMessage() {
		return null;
	}
	public String getUninstallStatusMessage() {
		return null;
	}
	public void uninstall(UninstallerProxy uninstallProxy)
			throws InstallException {
	}

}
