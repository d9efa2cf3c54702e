/*
 * Downloads SBR taxonomy, mapping-engine, form-association and artifact archives from a server,
 * unpacks them under the application home, and reports progress through a ProgressDialog. Each
 * remote URL is the servlet base plus a configured path plus a file name, and each local path is
 * application.home plus a configured subdirectory, all read from StatsProperties. Every update
 * goes through download, which returns an HTTP-style status. Success means that status is below
 * 300 (or 299) and, where an archive is involved, that UnZip succeeded. The bulk methods walk
 * lists from XbrlSystemStatus and call the single-item methods; one failure makes the total false
 * without stopping the loop.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.service.transport.TransportFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionAndUpdateUtil {
	
	
	/** Path to the servlet front end for DEVELOPMENT (i.e. where to get Taxonomy and Mapper); overridden by -Dsbr.servletUrl */
	private static String SBR_SERVLET_URL_DEV = "http://sbr-dev.example/sbrArtifactServer/";
	/** Default application home directory */
	private static final String CURRENT_WORKING_DIRECTORY_DEFAULT ="E:/D2A";
	/**
	 * Fallback archive name used by updateMappingEngine when xbrl.apra.mapper.file is not set.
	 */
	private static final String DEFAULT_MAPPING_FILE = "mapper.zip";

private static final boolean DEBUG = false;

/**
 * method returns an SbrTaxonomyBean representing the details of the taxonomy
 * @return
 */
public static SbrTaxonomyBean getCurrentSbrTaxonomyBean(ProgressDialog progress) {
	SbrTaxonomyBean stb = null;
	try {
		// Any exception from the bean constructor is read as "no taxonomy installed". The method
		// then returns null and shows a message only if a dialog was passed.
		stb = new SbrTaxonomyBean();
	} catch (Exception e) { 
		if (progress!= null) progress.setDescription(" The local system does not have any SBR taxonomies installed. ");
	}
	return stb;
}

/**
 * Method downloads the new taxonomy. Progress is displayed by use of the
 * ProgressDialog argument.
 *   
 * @return
 */
public static boolean updateSbrTaxonomy(ProgressDialog progress) {

	 StatsProperties.getInstance();
	// With servlet base B, taxonomy path T and file F, the request goes to B + T + "/" + F. The
	// local copy is the download directory with F appended directly, and the archive is unpacked
	// into the taxonomy directory.
	String fullRemoteURL = StatsProperties.get("sbr.servletUrl", SBR_SERVLET_URL_DEV)+StatsProperties.get("xbrl.apra.taxonomy.url")+"/"+ StatsProperties.get("xbrl.apra.sbr.file");
	String fullLocalDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.download.dir");
	String fullLocalTaxonomyDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.taxonomy.dir");

		// Here progress is dereferenced without a check, so callers must pass a non-null dialog,
		// unlike getCurrentSbrTaxonomyBean.
		progress.setDescription("Downloading most recent Taxonomies");

	int result = download(fullRemoteURL, fullLocalDirectoryPath + StatsProperties.get("xbrl.apra.sbr.file"), fullLocalDirectoryPath);
	progress.setPercentComplete(50);
	// Any status below 300 counts as success, including the 201 that copyfile returns for a
	// local-drive source. Exceptions inside download come back as 400 and land in the failure
	// branch.
	if (result < 300) {
		progress.setDescription(" Download succeeded: HTTP " + result + ": " + fullRemoteURL);	
		progress.setDescription(" Unpacking Taxonomy Files");
		UnZip uz = new UnZip(false); // false indicates non-modal
		uz.setMode(1);
		uz.setIsTemporary(0);
		// Once the download has succeeded, the method's result is the unzip result alone.
		boolean unzipSucceeded = uz.unZip(fullLocalDirectoryPath + StatsProperties.get("xbrl.apra.sbr.file"), 
				fullLocalTaxonomyDirectoryPath + "/");
		return unzipSucceeded;
	}
	progress.setDescription("Download failed: HTTP " + result + ": " + fullRemoteURL);
	return false;

}

/**
 * Method downloads the named taxonomy
 * 
 * @param taxonomy
 * @return
 */
public static boolean updateSbrTaxonomy(String taxonomy, ProgressDialog progress) {

	// Uses the .zip URL key with the given taxonomy as the file name. The download and the unzip
	// both run regardless of the download status, and the combined check at the end decides the
	// result.
	String fullRemoteURL = StatsProperties.get("sbr.servletUrl", SBR_SERVLET_URL_DEV)+StatsProperties.get("xbrl.apra.taxonomy.url.zip")+"/"+ taxonomy;
	String fullLocalDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.download.dir") + "/";
	String fullLocalTaxonomyDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.taxonomy.dir") + "/";

	int result = download(fullRemoteURL, fullLocalDirectoryPath + taxonomy, fullLocalDirectoryPath);
	UnZip uz = new UnZip(false); // false indicates non-modal
	uz.setMode(1);
	uz.setIsTemporary(0);
	boolean unzipSucceeded = uz.unZip(fullLocalDirectoryPath + taxonomy, 
			fullLocalTaxonomyDirectoryPath + "/");


	// Both a status below 299 and a successful unzip are required for true.
	return result < 299 && unzipSucceeded;

}

public static boolean updateMappingEngine(ProgressDialog progress) {
	 StatsProperties.getInstance();
	String fullRemoteURL = StatsProperties.get("sbr.servletUrl", SBR_SERVLET_URL_DEV)+StatsProperties.get("xbrl.apra.mapper.url")+"/"+ StatsProperties.get("xbrl.apra.mapper.file");
	String fullLocalDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.download.dir");
	String fullDistributionDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.distribution.dir");

	progress.setDescription("Downloading most recent Mapping Engine");
	// The file name falls back to DEFAULT_MAPPING_FILE, and the same expression is repeated at the
	// unzip call so both refer to the same archive.
	int result = download(fullRemoteURL, fullLocalDirectoryPath + StatsProperties.get("xbrl.apra.mapper.file",DEFAULT_MAPPING_FILE), fullLocalDirectoryPath);
	progress.setPercentComplete(50);
	if (result < 300) {
		progress.setDescription(" Download succeeded: HTTP " + result + ": " + fullRemoteURL);	
		progress.setDescription(" Unpacking Mapping Engine");
		UnZip uz = new UnZip(false); // false indicates non-modal
		uz.setMode(1);
		uz.setIsTemporary(0);
		// The mapper is unpacked into the distribution directory, not the download directory.
		boolean unzipSucceeded = uz.unZip(fullLocalDirectoryPath + StatsProperties.get("xbrl.apra.mapper.file",DEFAULT_MAPPING_FILE), 
				fullDistributionDirectoryPath + "/");
		return unzipSucceeded;
	}
	progress.setDescription("Download failed: HTTP " + result + ": " + fullRemoteURL);
	return false;

}


public static MappingEngineBean getCurrentMappingEngineBean(ProgressDialog progress) {
	MappingEngineBean meb = null;
	try {
		meb = new MappingEngineBean();
	} catch (Exception e) { 
		if (progress!= null) progress.setDescription(" Problem finding the mapping engine. ");
	}
	return meb;
}

public static FormAssociationBean getCurrentFormAssociationBean(String form, String version, ProgressDialog progress) {
	FormAssociationBean fab = null;
	try {
		fab = new FormAssociationBean(form, version);
		// Any construction exception is swallowed and null is returned.
		return fab;
	} catch (Exception e) { 
	}
	return null;
}

public static boolean updateFormAssociationFile(String form, String version, ProgressDialog progress) {

	// For example, form "ARF_320_0" with version "3" gives fileName "arf_320_0v3.xml" and product
	// code "arf", the text before the first underscore, lower-cased. The URL then ends in
	// /arf/arf_320_0v3.xml. A form with no underscore makes substring throw.
	String fileName = form.toLowerCase() + "v" + version + ".xml";
	String fullRemoteURL = StatsProperties.get("sbr.servletUrl", SBR_SERVLET_URL_DEV)+StatsProperties.get("xbrl.apra.associations.url")+"/"+ form.substring(0, form.indexOf('_')).toLowerCase()+"/"+fileName;

	// remote path also contains product code in lower case as base directory
	String fullLocalDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.associations.dir")+ form.substring(0, form.indexOf('_')).toLowerCase();
	int result = download(fullRemoteURL, fullLocalDirectoryPath +"/"+ fileName, fullLocalDirectoryPath);
	// Each retry replaces only the last URL segment and keeps the product directory. The first
	// retry uses the lower-cased name and the second the upper-cased one, and each attempt saves
	// under the matching local name.
	if (result > 299) {
		// try as lowercase filename
		result = download(fullRemoteURL.substring(0, fullRemoteURL.lastIndexOf('/') + 1) + fileName.toLowerCase(), fullLocalDirectoryPath +"/"+ fileName.toLowerCase(), fullLocalDirectoryPath);
	}
	if (result > 299) {
		// try as uppercase filename
		result = download(fullRemoteURL.substring(0, fullRemoteURL.lastIndexOf('/') + 1) + fileName.toUpperCase(), fullLocalDirectoryPath +"/"+ fileName.toUpperCase(), fullLocalDirectoryPath);
	}
	if (result < 300) return true;
	return false;

}

/**
 * Method returns whether the named file can be found in the artifacts sub-directory of the 
 * installation directory tree.
 * 
 * @param fileName
 * @return
 */
public static boolean checkArtifactFileExists(String fileName) {
	
	// Only existence is tested; the file's content and version are not examined.
	String fullFileName = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/"+ StatsProperties.get("xbrl.xbrl21.artifacts.dir") +"/" + fileName;
	File f = new File(fullFileName);
	return f.exists();		
}

/**
 * Method downloads the named file to the artifacts sub-directory 
 * of the installation directory tree and unpacks it.
 * 
 * @param fileName
 * @return
 */
public static boolean updateArtifactFile(String fileName) {
	
	 String fullRemoteURL = StatsProperties.get("sbr.servletUrl", SBR_SERVLET_URL_DEV) + StatsProperties.get("xbrl.apra.artifacts.url") + "/" + fileName;
	 String fullLocalDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.artifacts.dir");
	 String fullLocalMappingsDirectoryPath =  StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.distribution.dir");

	 // Rejects names whose canonical location falls outside the artifacts directory, such as names
	 // that climb out through ".." segments.
	 if (!isInsideDirectory(fullLocalDirectoryPath, fullLocalDirectoryPath + fileName)) {
		 return false;
	 }

	 // Backslashes are normalised so the URL and the split agree. The directory created is the
	 // artifacts path plus the first segment of fileName, so "arf/a.zip" gives ".../arf". A name
	 // with no separator makes substring throw, which updateSingleArtifactFile turns into false.
	 int result = download(fullRemoteURL.replace('\\','/'), fullLocalDirectoryPath + fileName, fullLocalDirectoryPath + fileName.substring(0, fileName.replace('\\','/').indexOf('/')));
	 UnZip uz = new UnZip(false); // false indicates non-modal
	 uz.setMode(1);
	 uz.setIsTemporary(0);
	 // The archive is unpacked into the distribution directory, not beside the downloaded file.
	 boolean unzipSucceeded = uz.unZip(fullLocalDirectoryPath + fileName, fullLocalMappingsDirectoryPath);

	 return result < 299 && unzipSucceeded;
}

private static boolean isInsideDirectory(String baseDir, String filePath) {
	try {
		// Canonical paths resolve ".", ".." and symbolic links before the comparison, so only the
		// real location is tested.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// Appending the separator stops a sibling such as "artifacts2" from matching base
		// "artifacts". The base path itself also fails, because the target must extend past the
		// prefix.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	} catch (IOException e) {
		// If either path cannot be resolved, the target is treated as outside.
		return false;
	}
}

/**
 * Method downloads a file and returns an HTTP status code
 * 
 * @param fullRemoteURL
 * @param fullLocalFilePath
 * @param fullLocalDirectory
 * @return
 */
private static int download(String fullRemoteURL, String fullLocalFilePath, String fullLocalDirectory) {
	
	// A ':' as the second character marks a drive path such as "E:/..."; such sources are copied
	// instead of fetched. An http URL has 't' in that position.
	if( fullRemoteURL.charAt(1) != ':' ) {
		try {
			File file = new File(fullLocalFilePath);
			URL url = new URL(fullRemoteURL);
			if(file == null || url == null) return 400;
			File dir = new File(fullLocalDirectory);
			if (!dir.exists()) {
				// The mkdirs result is not checked. If creation fails, opening the output stream
				// throws and the call returns 400.
				dir.mkdirs();
			}
			
			// proxy settings come from OptionsModel via TransportFactory.setProxy()
			HttpURLConnection conn = null;
			TransportFactory.setProxy(OptionsModel.getInstance());
			
			int read = -1;
			byte[] buffer = new byte[1024];
			conn = (HttpURLConnection)url.openConnection();
			
			if (conn == null) {
				return 400;
			}

			// For an HTTP error status, HttpURLConnection throws from getInputStream. Such
			// failures reach the catch and return 400 rather than the server's own code.
			BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
			try {
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((read = input.read(buffer, 0, 1024)) != -1) {
						fout.write(buffer, 0, read);
					}
				} finally {
					fout.close();
				}
			} finally {
				input.close();
			}

			// The status is read only after the body has been copied to end of stream, so any
			// returned code follows a completed write.
			return conn.getResponseCode();
		}
		catch(Exception e) {
			return 400;
		}
	}
	else{
		// Source is a local drive path, just copy the file
		return copyfile(fullRemoteURL,fullLocalFilePath);
	}
}

/**
 * Return codes mirror HTTP: 201 after a full copy, 404 when the source or destination cannot be
 * opened, and 400 for other I/O errors.
 */
private static int copyfile(String srFile,String dtFile){
	  try{
	    File f1 = new File(srFile);
	    File f2 = new File(dtFile);
	    InputStream in = new FileInputStream(f1);
	    try {
	      OutputStream out = new FileOutputStream(f2);
	      try {
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0){
	          out.write(buf, 0, len);
	        }
	      } finally {
	        out.close();
	      }
	    } finally {
	      in.close();
	    }
	    return 201;
	  }
	  catch(FileNotFoundException ex){
	    System.out.println(ex.getMessage() + " in the specified directory.");
	    return 404;
	  }
	  catch(IOException e){
	    System.out.println(e.getMessage());    
	    return 400;
	  }
	}

/**
 * Method updates all installed association files.
 * 
 * @param progress
 * @return
 */
public static boolean updateAllAssociationFiles(ProgressDialog progress) {
	
	final String JAR_EXT = ".jar";
	final String VERSION_SEP = "v";
	File[] jarList = XbrlSystemStatus.getFormJarList();
	// Having no jars is not a failure: the user is told how to obtain forms, and true is returned.
	if (jarList == null || jarList.length == 0) {
		progress.setDescription("Select Tools>Request All New Blank Forms to prepare for SBR use.");
		return true;
	}
	
	boolean totalResult = true;

	progress.setDescription("  Refreshing Association Files");
	for (File jar : jarList) {
		// Null entries and non-jar entries are skipped and do not affect the result.
		if (jar != null && jar.getPath().endsWith(JAR_EXT)) {
			// For example, "ARF_320_0v3.jar" is lower-cased to "arf_320_0v3", then split at the
			// last "v" into form "arf_320_0" and version "3". This parsing runs outside the try
			// below.
			String name = jar.getName().toLowerCase();
			String combinedName = name.substring(0,name.indexOf(JAR_EXT)); 
			String formName = combinedName.substring(0, combinedName.lastIndexOf(VERSION_SEP));
			String version = combinedName.substring(combinedName.lastIndexOf(VERSION_SEP)+1, combinedName.length());
			try {
				boolean result = VersionAndUpdateUtil.updateFormAssociationFile(formName, version, progress);
				if (result == true) {
					progress.setDescription("   " + combinedName);
					} else {
						totalResult = false;
				}
			} catch (Exception e) {
				// A throw from updateFormAssociationFile, such as for a form with no underscore,
				// clears totalResult, but the loop goes on with the remaining jars.
				totalResult = false;
			}
		}
		
	}
	
	return totalResult; // return whether all associations files downloaded successfully
}

/**
 * Method updates all installed artifact files
 * 
 * @param progress
 * @return
 */
public static boolean updateAllArtifactFiles(ProgressDialog progress) {
	
	// Lists .xml files one subdirectory level below the associations directory.
	File[] associationList = XbrlSystemStatus.getAssociationsList();
	
	boolean totalResult = true;

	progress.setDescription("  Refreshing Artifact Files");
	boolean result;
	// Every association is attempted; a failure only clears totalResult.
	for (File association : associationList) {
		result = updateSingleArtifactFile(progress,  association);
		if (! result) totalResult = false;
	}
	
	return totalResult; // return whether all artifact files downloaded successfully
}

/**
 * Method updates a single artifact file
 * 
 * @param progress
 * @param association
 * @return
 */
public static boolean updateSingleArtifactFile(ProgressDialog progress,
		File association) {
	
	// A null association counts as success because there is nothing to update. Any parse or
	// download exception yields false.
	if (association != null) {
		try {
			// Parses the association file so that getArtifactFile can supply the archive name
			// passed to updateArtifactFile.
			FormAssociationBean fab = new FormAssociationBean(association);
			
			boolean result = VersionAndUpdateUtil.updateArtifactFile(fab.getArtifactFile());
			if (result == true) {
				progress.setDescription("  " + fab.getArtifactFile());
			} else {
				progress.setDescription("   Unavailable artifact file " + fab.getArtifactFile());
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	return true;
}

/**
 * Method updates a single artifact file.
 * 
 * @param progress
 * @param fab
 * @return
 */
public static boolean updateSingleArtifactFile(ProgressDialog progress,
		FormAssociationBean fab) {
	
	// Same flow as the File overload, minus the parse, for a bean the caller already holds.
	if (fab != null) {
		try {
			
			boolean result = VersionAndUpdateUtil.updateArtifactFile(fab.getArtifactFile());
			if (result == true) {
				progress.setDescription("  " + fab.getArtifactFile());
			} else {
				progress.setDescription("   Unavailable artifact file " + fab.getArtifactFile());
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	return true;
}



/**
 * Method cleans and delete all sub-directories in SBR Directory
 * and then recreates the temp folder.
 * 
 * 
 * @param progress
 */
public static void cleanSBRDirectory(ProgressDialog progress){
	try{
	  String fullLocalDirectoryPath = StatsProperties.get("application.home", CURRENT_WORKING_DIRECTORY_DEFAULT) + "/" + StatsProperties.get("xbrl.xbrl21.download.dir");
	  File fullLocalDirectoryFilePath = new File(fullLocalDirectoryPath);
	  // The parent of the download directory is treated as the SBR root. Everything under it,
	  // including the root itself, is removed.
	  File sbrFilePath =  fullLocalDirectoryFilePath.getParentFile();
      // The canonical path is captured before deletion and later used to rebuild the temp folder.
      String sbrFilePathStr = sbrFilePath.getCanonicalPath();
      // Delete all subdirectories in SBR Folder
      if (deleteDirectory(sbrFilePath)){
    	  progress.setDescription("Cleaning up the SBR directory");
      }else{
    	  progress.setDescription("Cleaning up the SBR directory unsuccessful still proceeding..");
      }
      //Recreate the temp directory
      File sbrFilePathNew = new File(sbrFilePathStr+File.separator+"temp");
      // The temp directory is recreated even when the deletion only partly succeeded.
      sbrFilePathNew.mkdirs();
    }catch(IOException e){
        // Only getCanonicalPath throws here, so in that case nothing has been deleted or created.
        e.printStackTrace();
      }
}
	/**
	 * Deletes all files and sub directories under dir, then dir itself.
	 * Returns true if dir itself was deleted.
	 * @param dir
	 * @return
	 */
    public static boolean deleteDirectory(File dir) {
	    // A missing path or a plain file returns false without deleting anything.
	    if (dir.exists() && dir.isDirectory()) {
	        String[] files = dir.list();
	        int len = files.length;
	        for (int i = 0; i < len; i++) {
	            File f = new File(dir, files[i]);
	            if (f.isDirectory()) {
	                // Child results are ignored. If a child cannot be removed, dir stays
	                // non-empty, the final delete fails and false is returned.
	                deleteDirectory(f);
	            } else {
	                f.delete();
	            }
	        }
	        // The directory is now empty so delete it
	        return dir.delete();
	    } else {
	        return false;
	    }
	}
	

}
