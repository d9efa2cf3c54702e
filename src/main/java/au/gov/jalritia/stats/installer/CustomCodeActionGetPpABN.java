/*
 * Finds a pre-populated ABN shipped with the installer and passes it to the ABN entry panel.
 * install scans the extraction directory for the first subdirectory whose name is 11 characters
 * long. processABNDir reads and decrypts the checksum file inside it, and the result goes into the
 * installer variable $CUSTOM_DIALOG_ABN$, which CustomCodePanelABN reads to pre-fill its field. If
 * no such directory exists, the installation is aborted.
 */
package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CustomCodeActionGetPpABN extends CustomCodeAction {

  public static final void copyInputStream(InputStream in, OutputStream out)
  throws IOException
  {
    byte[] buffer = new byte[1024];
    int len;

    // Copies in 1024-byte chunks until read returns -1 at end of stream; both streams are then
    // closed, so the caller cannot reuse them.
    while((len = in.read(buffer)) >= 0) {
      out.write(buffer, 0, len);
    }

    in.close();
    out.close();
  }

  public CustomCodeActionGetPpABN () {
    super();
  }

  public void install (InstallerProxy ip)
  throws InstallException
  {
    // Backslashes become forward slashes so that the paths processABNDir builds by joining with
    // '/' stay consistent.
    String sourceDir = ip.substitute("$EXTRACTOR_DIR$").replace('\\','/');

    System.out.println("cp " + System.getProperty("java.class.path"));

    File[] fileList = new File(sourceDir).listFiles();
    System.out.println("filelist size " + fileList.length);

    for(int i=0; i<fileList.length; i++) {
      System.out.println("proc " + fileList[i].getName());
      if(fileList[i].isDirectory() && fileList[i].getName().length() == 11) {
        ip.setVariable("$CUSTOM_DIALOG_ABN$", processABNDir(sourceDir,fileList[i]));
        // Only the first matching directory is used; returning here skips the abort below.
        return;
      }
    }
    System.out.println("no pre-populated ABN found");
    ip.abortInstallation(2);
  }

  public String processABNDir(String sourceDir, File dir)
  throws InstallException
  {
    String sourceFile = sourceDir + "/" + dir.getName() + "/checksum";
    System.err.println("Found checksum file: " + sourceFile);
    try {
      File checksumFile = new File(sourceFile);
      if(!checksumFile.exists()) throw new Exception("no checksum file found");
      System.out.println("Extracting ABN");
      FileInputStream ifs = new FileInputStream(checksumFile);
      // The whole file is read as one buffer sized by available(), made into a String with the
      // platform default charset and passed to SymmetricCrypt.decrypt; any failure, including a
      // missing file, becomes an InstallException.
      byte[] encABNBuf = new byte[ifs.available()];
      ifs.read(encABNBuf);
      ifs.close();
      String clearABN = new String(encABNBuf);
      clearABN = SymmetricCrypt.decrypt(clearABN);
      return(clearABN);
    } catch(Exception e) {
      System.err.println("processABNdir " + e.getMessage());
      throw new InstallException("processABNDir error - " + e.getMessage()) {};
    }
  }
  
  public void uninstall (UninstallerProxy up)
    throws InstallException
  {}

  /**
   * Returns a message to the install status dialog prior to running install().
   */
  public String getInstallStatusMessage() {
    return "Pre-populated ABN";
  }
  
  /**
   * Returns a message to the install status dialog prior to running uninstall().
   */
  public String getUninstallStatusMessage() {
    return "Pre-populated ABN";
  }

  public File[] listFiles(File f) {
    String as[] = f.list();
    if(as == null) {
      return null;
    }
    int i = as.length;
    File afile[] = new File[i];
    // Each File is built from the bare name, not joined to f, and null is returned when f.list()
    // returns null.
    for(int j = 0; j < i; j++)
      afile[j] = new File(as[j]);

    return afile;
  }


}
