/*
 * Unpacks every files.jar found one level below the extractor directory into lib/download under
 * the install directory. For each entry it resolves the destination and skips any entry whose
 * canonical path falls outside that folder. It then creates parent directories, makes directory
 * entries as folders and streams file entries out through copyInputStream. An I/O error aborts the
 * install.
 */
package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ECIClientForm extends CustomCodeAction {

	/**
	 * Copies in 1024-byte chunks until read returns -1. It then closes the input and, in a nested
	 * finally, the output, so the output is closed even when closing the input throws.
	 */
	public static final void copyInputStream(InputStream in, OutputStream out)
	throws IOException
	{
		byte[] buffer = new byte[1024];
		int len;

		try {
			while((len = in.read(buffer)) >= 0)
				out.write(buffer, 0, len);
		}
		finally {
			try {
				in.close();
			}
			finally {
				out.close();
			}
		}
	}

	public void install(InstallerProxy installProxy) throws InstallException {
		String sourceDir = installProxy.substitute("$EXTRACTOR_DIR$").replace('\\','/');
		String targetDir = installProxy.substitute("$USER_INSTALL_DIR$").replace('\\','/') + "/lib/download";
		try {
			File[] fileList = new File(sourceDir).listFiles();
			for (int i = 0; i < fileList.length; i++){
				if (fileList[i].isDirectory()){
					String sourceFile = sourceDir + "/" + fileList[i].getName() + "/files.jar";
					System.err.println("Found Directory: " + sourceFile);
					if (new File(sourceFile).exists()){
						System.out.println("Extracting File");
						ZipFile zipFile = new ZipFile(sourceFile);
						try {
						Enumeration entries = zipFile.entries();
						while(entries.hasMoreElements()){
							ZipEntry entry = (ZipEntry)entries.nextElement();
							String targetFile = targetDir + "/" + entry.getName();
							// Canonical forms resolve .. segments and links; the trailing
							// separator stops a sibling such as download2 from matching the
							// download prefix.
							String canonicalDir = new File(targetDir).getCanonicalPath() + File.separator;
							if (!new File(targetFile).getCanonicalPath().startsWith(canonicalDir)){
								System.err.println("Skipping entry outside target directory: " + entry.getName());
								continue;
							}
							String fileName = new File(targetFile).getName();
							// Drops the file name and the slash before it, so
							// .../lib/download/a/b.txt gives .../lib/download/a.
							String targetPath = targetFile.substring(0,targetFile.length() - fileName.length() - 1);
							System.err.println("Targetpath: " + targetPath);
							File dirExists = new File(targetPath);
							if (!dirExists.exists()){
								System.err.println("Creating directory: " + targetPath);
								// mkdirs also creates any missing parent directories.
								new File(targetPath).mkdirs();
							}
							if (entry.isDirectory()){
								new File(targetFile).mkdirs();
								continue;
							}
							targetFile = targetDir + "/" + entry.getName();
							System.err.println("Extracting file: " + targetFile);
							copyInputStream(zipFile.getInputStream(entry),
									new BufferedOutputStream(new FileOutputStream(targetFile)));
						}
						}
						finally {
							// Closes the archive in a finally so the handle is released even when
							// an entry fails midway.
							zipFile.close();
						}
					}
				}
			}
		}
		catch (IOException ioe) {
			// An I/O error ends the install as fatal, so it is not reported complete with files missing.
			ioe.printStackTrace();
			throw new FatalInstallException(ioe.getMessage());
		}
	}


	public void uninstall(UninstallerProxy up) throws InstallException {
	}


	public String getInstallStatusMessage() {
		// Returns the same fixed status text as getUninstallStatusMessage.
		return "My Action";
	}


	public String getUninstallStatusMessage() {
		return "My Action";
	}
}
