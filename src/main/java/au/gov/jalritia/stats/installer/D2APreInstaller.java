package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

/**
 * Validation failures abort the install. Any other exception is printed and the install goes on.
 */
public class D2APreInstaller implements StatsInstaller 
{	
	/**
	 * Performs the following processes 
	 *  <ul>
	 *  <li>On upgrade, renames eci.properties and eciOptions.properties to their "_old" names
	 *  <li>Prints the installation mode, ABN and Email address
	 *  <li>Checks the input ABN and Email address during silent mode installation
	 *  </ul>
	 */
	public void install(InstallerProxy installProxy) throws InstallException {

		try{

			// Obtain the target home from the install proxy
			String targetDir = installProxy.substitute("$USER_INSTALL_DIR$").replace('\\','/');

			String upgradeVal = installProxy.substitute("$Upgrade$");
			// Only "Yes", after trimming, marks an upgrade. Null or any other value is treated as
			// a fresh install.
			boolean upgrade = (upgradeVal != null &&
							   upgradeVal.trim().equals("Yes"));
			if (upgrade) {
				//rename eci.properties
				fileRename(
					targetDir, "eci.properties", "eci_old.properties");				
				//rename eciOptions.properties
				fileRename(
						targetDir, "eciOptions.properties", "eciOptions_old.properties");				
			}

			// Get abn value from IA screens
			String userABN   =  installProxy.substitute("$CUSTOM_DIALOG_ABN$").trim();
			
			// Get email address from IA screens
			String userEmail = installProxy.substitute("$EMAIL_ADDRESS_VAR$").trim();
			
			// Get installer modes from IA screens
			String currentInstallMode = installProxy.substitute( "$INSTALLER_UI$" ).trim();
			
			// Get platform specific new line separtor
			final String newLine = System.getProperty("line.separator");
			
			System.out.println( newLine );
			System.out.println( "Current Installation Mode :::::::: " + currentInstallMode );
			System.out.println( newLine );
			System.out.println( "Installing with ABN:::::::: " + userABN );
			System.out.println( newLine );
			System.out.println( "Installing with Email:::::::: " + userEmail );
			System.out.println( newLine );
			
			// Validate ABN and Email address during silent mode installation
			if( "SILENT".equalsIgnoreCase( currentInstallMode ) ) {
				validate(userABN, userEmail);	
			}
			
		}catch(FatalInstallException fe){
			// A failed silent-mode check stops the install through abortInstallation rather than
			// by rethrowing.
			fe.printStackTrace();
			// Aborts installation with the validation failed message
			installProxy.abortInstallation( 2 );	
		}catch(Exception e){
			// Errors from substitution or renaming are swallowed here.
			e.printStackTrace();
			//do nothing
		}
	}
	
	/**
	 * Renames the file to new file name
	 * @param targetDir
	 * @param eciProperties
	 * @param eciOldProperties
	 */
	private void fileRename(String targetDir, String eciProperties,
			String eciOldProperties) {
		
		File otherFormats = new File(
				targetDir + File.separator,
				eciProperties);	
		// A file that does not exist is skipped without error.
		if(otherFormats.exists()){
			otherFormats.renameTo(
					new File(targetDir  + File.separator, eciOldProperties));
		}		
	}
	/**
	 * Both checks always run, so every message is printed before the single FatalInstallException.
	 */
	protected void validate(String userABN, String userEmail) throws InstallException
	{
		/**
		 * Defaults the installation Successful unless it fails validation
		 */
		boolean installOK = true;
		final String newLine = System.getProperty("line.separator");
		try{
			if(!isValidABN(userABN)){
				installOK = false;
				System.out.println("::Your input ABN is invalid::" + newLine);
				System.out.println("Please enter your 11 digit Australian Business Number (ABN) without any spaces between the digits.(eg. ABN 00 111 222 333 should be entered as 00111222333)"+newLine);
				System.out.println(newLine);
			}
	
			if(!isValidEmail(userEmail)){
				installOK = false;
				System.out.println("::Your input Email is invalid::" + newLine);
				System.out.println("Please enter your email address (eg. jane.citizen@mail.example)."+ newLine + "If you do not use email, please enter your name and company in the format of an email (eg. jane.citizen@company.example)");
				System.out.println(newLine);
			}
			
			//aborts the installation with the validation failed message
			if(!installOK){	

				throw new Exception("::: Installation Aborted ::::");
			}
		}
		catch(Exception e){

			throw new FatalInstallException(e.getMessage());
		}
	}
	
	/**
	 * Spaces are stripped, then the text must parse as a long and be exactly 11 chars. "00 111 222
	 * 333" becomes "00111222333", which passes. A leading sign is rejected, so "+0111222333"
	 * fails.
	 */
	private boolean isValidABN(String usrABN) {
		String userABN = removeSpaces(usrABN);
		try{
			Long.parseLong(userABN);
			if(!Character.isDigit(userABN.charAt(0)))
				return false;
		}catch(Exception e){
			return false;
		}
		if(userABN.length() == 11)
			return true;
		else
			return false;
		
	}
	/**
	 * Valid means exactly one '@' and no space; nothing else is checked, so "@" alone passes.
	 */
	private boolean isValidEmail(String usrEmail) {
		char[] ba = usrEmail.toCharArray();
		StringBuffer sb = new StringBuffer();
		int countAt = 0;
		int countSpace = 0;
		for(int i=0;i<ba.length;i++){
			if(ba[i] == '@')
				countAt++;
			else if(ba[i] == ' ')
				countSpace++;
			sb.append(ba[i]);
		}
		if(countAt == 1 & countSpace == 0)
			return true;
		else
			return false;
	}
	/**
	 * Only ' ' is removed. trim then drops other leading or trailing whitespace such as tabs.
	 */
	public String removeSpaces(String s) {
		  char[] ba = s.toCharArray();
		  StringBuffer sb = new StringBuffer(); 
		  for(int i=0;i<ba.length;i++)
		    if(ba[i]!=' ')
		      sb.append(ba[i]);
		  return sb.toString().trim();
		}


	public static void main(String[] args) {

	}

}
