package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.installer.helper.InstallerHelper;
import au.gov.jalritia.stats.installer.util.Config;
import au.gov.jalritia.stats.installer.util.TextFileConfig;
import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;

/**
 * Runs after the D2A files are in place. It edits eci.properties in memory, copies the environment
 * key store, and only then saves.
 */
public class D2AAPRAInstaller implements StatsInstaller {

	
	private static String ECIPROPERTIES = "eci.properties";
	private static String ENVIRONMENT_PROPERTIES = "environment.properties";
	private static String IA_VARAIABLES_PROPERTIES = "iaVariables.properties";
	private static String NODC = "0" ;
	private static String SEC_KEY = "crypto.usage.level";
	private static String ENTITY_ID  = "entity.id";
	private static String ENVIRONMENT = "environment";
	private static String ECI_NEW_P12 = "eci-new.p12";

	/**
	 * 
	 * this class will 
	 * <ul>
	 *   <li>update the encrypted entity id (ABN) in the properties file, depending on the security setting.</li>
	 *   <li>substitute eci.properties using the corresponding properties in {inst.root.dir}/environment/{inst.environment}/environment.properties</li>
	 *   <li>update {inst.root.dir}/eci-new.p12 (which contains the credentials to the encryption and signature certificates and their private keys)
	 *   	<ul>
	 *   		<li>replace {inst.root.dir}/eci-new.p12 with {inst.root.dir}/environment/{inst.environment}/eci-new.p12</li>
	 *   	</ul>
	 *   <li>use the variables defined in the IA Text Variables by {inst.root.dir}/iaVariables.properties to substitute the settings in the properties file</li>
	 *   <li>clean up files:
	 *    <ul>
	 *       <li>{inst.root.dir}/iaVariables.properties</li>
	 *       <li>{inst.root.dir}/environment</li>
	 *       <li>unused apra jars.</li>
	 *   </ul>
	 *   </li>
	 * </ul>
	 */	
	public void install(InstallerProxy installProxy) throws InstallException{

		 // Backslashes become forward slashes before File.separator is used to add path parts.
		 String userInstallDirPath = installProxy.substitute("$USER_INSTALL_DIR$").replace('\\','/');
		 String userABN   =  installProxy.substitute("$CUSTOM_DIALOG_ABN$").trim();
		 String security = installProxy.substitute("$Selected_Security$");
		 // This name picks the folder under environment/. It is lower-cased, quotes and commas
		 // become spaces, and it is trimmed: "\"Prod\"," gives "prod".
		 String installEnv = installProxy.substitute("$installEnv$").toLowerCase().replace('"',' ').replace(',',' ').trim();

		 process(userInstallDirPath, userABN, security, installEnv, installProxy);
	}

	protected void process(String userInstallDirPath, String userABN, String selectedSecurity, String installEnv, InstallerProxy installProxy) throws InstallException{

		try {

			//create a config object with "{INSTALL_DIR_} + eci.properties"
			TextFileConfig originalProperties = new TextFileConfig(userInstallDirPath + File.separator + ECIPROPERTIES);
			
	        //substitute entity.id and abn
			updateAbn(userABN, selectedSecurity, originalProperties);
			
			//substitute properties with value from iaVariables.properties
			updateIaProperties(userInstallDirPath, originalProperties, installProxy);
	
			//replace apra new key store
			updateKeyStore(userInstallDirPath, installEnv);
			
			//create a config for "{INSTALL_DIR_} + environment/{environment}/environment.properties"
			Config envProperties = new TextFileConfig(userInstallDirPath + File.separator + ENVIRONMENT + File.separator + installEnv + File.separator +  ENVIRONMENT_PROPERTIES);
			
			//update eci.properties with environment.properties
			originalProperties.merge(envProperties);
			// The save comes after the key store copy, so a failed copy throws before
			// eci.properties is written here.
			originalProperties.save();
			
	
			//update apra_d2a_lax file. eci_client.bat
			updateCommonFiles(userInstallDirPath, envProperties.getProperty("jar.file"));
			
			//clean up files
			cleanUp(userInstallDirPath, envProperties.getProperty("jar.file"));
			
		}
		catch(Exception e){
			e.printStackTrace();
			// Any failure, including I/O errors in the file steps, ends the install as fatal,
			// keeping only the message.
			throw new FatalInstallException(e.getMessage());
		}

	}

	private void updateCommonFiles(String userInstallDirPath,    String jarFile) throws IOException {

		//update apra_d2a_lax file
		InstallerHelper.updateD2aLax(userInstallDirPath, jarFile);
		
		//update eci_client
		InstallerHelper.updateEciClientBat(userInstallDirPath, jarFile);
	}

	/**
	 * Overwrites {install}/eci-new.p12 with the copy from environment/{installEnv}. A missing
	 * source file throws and aborts the install.
	 */
	private void updateKeyStore(String userInstallDirPath,    String installEnv) throws IOException {
		//replace {INSTALL_DIR_}/eci-new.p12 with {inst.root.dir}/environment/{inst.environment}/eci-new.p12"
		FileUtils.copyFileToDirectory(new File(userInstallDirPath + File.separator + ENVIRONMENT + File.separator + installEnv + File.separator + ECI_NEW_P12), new File(userInstallDirPath));
		System.out.println("Update " + ECI_NEW_P12 + " ... done.");
	}
	/**
	 * If entity.id already holds a value of 12 or more chars, it is decrypted and its first 11
	 * chars replace the typed ABN. The dialog's security choice wins, and when it is empty the
	 * crypto.usage.level from the file is used. With "0", "-d2a" is added before encryption, so 11
	 * digits become 15 chars. Taking 11 chars on decrypt gives back the ABN either way.
	 */
	private void updateAbn(String userABN, String selectedSecurity, TextFileConfig originalProperties) {
		String encryptedABN = originalProperties.getProperty(ENTITY_ID);
		if(encryptedABN != null && encryptedABN.length() >= 12){
			userABN = SymmetricCrypt.decrypt(encryptedABN).substring(0, 11);
		}
		String security = NODC;
		//check current NODC/DC mode
		String originalSecurity = originalProperties.getProperty(SEC_KEY);

		//check user input for NODC/DC mode selection
		security = (selectedSecurity == null || selectedSecurity.length() == 0) ? originalSecurity : selectedSecurity;
		// An empty ABN leaves entity.id as it is.
		if(!userABN.equals("") ){
			if(security.equals(NODC)){
				//user selects non DC, then append "-d2a" to the abn before encryption.
				userABN = SymmetricCrypt.encrypt(userABN + "-d2a");
			}
			else{
				userABN = SymmetricCrypt.encrypt(userABN);
			}
			originalProperties.setProperty(ENTITY_ID, userABN);
		}
		System.out.println("Update ABN: " + userABN + " ... done.");
	}
	/**
	 * jarFile is the jar.file value from environment.properties.
	 */
	private void cleanUp(String userInstallDirPath, String jarFile) throws IOException {

		//update apra_d2a_lax file
		updateCommonFiles(userInstallDirPath, jarFile);

		InstallerHelper.removeUnusedD2aJar(userInstallDirPath, jarFile);
		
		//delete iaVariables.properties and the environment folder
		InstallerHelper.deleteDirOrFile(userInstallDirPath +  File.separator + IA_VARAIABLES_PROPERTIES);
		// The environment folder goes last because the key store and environment.properties were
		// read from it.
		InstallerHelper.deleteDirOrFile(userInstallDirPath +  File.separator + ENVIRONMENT);
		
		System.out.println("Clean up ... done.");
	}

	/**
	 * Each key in iaVariables.properties holds an IA variable expression. Its substituted value is
	 * written under the same key, and blank results keep the existing value.
	 */
	private void updateIaProperties(String userInstallDirPath, Config destConfig, InstallerProxy installProxy) throws IOException {
		Config iaProperties = new TextFileConfig(userInstallDirPath + File.separator + IA_VARAIABLES_PROPERTIES);
		Enumeration keys = iaProperties.keys();
		while (keys.hasMoreElements()) {
			String iaKey = (String) keys.nextElement();
			String iaVariable = iaProperties.getProperty(iaKey);
			String value = installProxy.substitute(iaVariable);
			if(value != null && ! value.trim().equals("")){
				destConfig.setProperty(iaKey,value);
			}
		}
		System.out.println("Update IA properties ... done.");
	}

	public static void main(String[] args) throws Exception {
		D2AAPRAInstaller install = new D2AAPRAInstaller();
		install.install(null);
	}


}
