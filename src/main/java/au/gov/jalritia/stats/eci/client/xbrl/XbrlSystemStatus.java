package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Class provides a consistent interface to an XBRL system, to determine
 * and test the SBR Artefact packaging, Text Mapper and Form Associations
 * components.
 * 
 *
 */
public final class XbrlSystemStatus {
  
	/** 
	 * Method returns the SBR Artifact Servers version details
	 * @return
	 */
	public static String getSbrArtifactServerReleaseInfo() {
	  SbrArtifactServerBean sasb = new SbrArtifactServerBean();
	  return sasb.getArtifactServerReleaseVersion();
	  
	  
	}
	
	/** 
	 * Method returns true if the Altova XML classes are available with the classloader
	 * @return boolean
	 */
	public static boolean hasAltovaXmlClassesAvailable() {
		try {
			AltovaXmlClassLoaderSingleton.getInstance();
			return (AltovaXmlClassLoaderSingleton.getAltovaXmlFactoryClass() != null);
        } catch (Exception e) {
        }
		return false;	
	}
	
	public static boolean hasSaxonClassesAvailable() {

		try {
			Class<?> proc = Class.forName("net.sf.saxon.s9api.Processor");
			return proc != null;
        } catch (ClassNotFoundException e) {
         }
        return false;
	}
	
	/**
	 * Get the installed Sbr artifact directory
	 * @return File
	 */
	public static File getArtifactDir() {
      File d = getAbsolutePath(StatsProperties.getInstance().getProperty("xbrl.xbrl21.artifacts.dir","lib\\SBR\\artifacts\\"));
      if (!d.exists()) {
    	  if(!d.mkdirs()){
    		  System.err.println("unable to create directory "+d.getAbsolutePath());
    	  }
      }
      
      return d;
	}
	
	/* 
	 * Get the list of Sbr artifacts.
	 * @return File[] List of files.
	 */
	public static File[] getArtifactList() {
		
	  return getSubDirectoryList(getArtifactDir(),".zip");
	  
	}
	
	/**
	 * Get the installed SBR associations directory.
	 *
	 * @return File
	 */
	public static File getAssociationsDir() {
	  File d = getAbsolutePath(StatsProperties.getInstance().getProperty("xbrl.xbrl21.associations.dir","lib\\SBR\\associations\\"));
	  if (!d.exists()){
		  if (!d.mkdirs()){
			  System.err.println("unable to create directory "+d.getAbsolutePath());
		  }
	  }
      
      return d;
	}
	
	/**
	 * Get the list of installed SBR associations.
	 *
	 * @return File[]
	 */
	public static File[] getAssociationsList() {
	  
      return getSubDirectoryList(getAssociationsDir(), ".xml");  
	}
	
	/**
	 * Get the installed SBR mapping files directory.
	 *
	 * @return File
	 */
	public static File getMappingsDir() {
	  File d = getAbsolutePath(StatsProperties.getInstance().getProperty("xbrl.xbrl21.mappings.dir","lib\\SBR\\mapper\\Mapping Files\\"));
	  if (!d.exists()){
		  if(!d.mkdirs()){
			  System.err.println("unable to create directory "+d.getAbsolutePath());
		  }
	  }
	  
      return d;
	}
	
	/**
	 * Get the list of installed SBR mapping files.
	 *
	 * @return File[]
	 */
	public static File[] getMappingsList() {

      return getSubDirectoryList(getMappingsDir(), ".xml");  
	}

	/**
	 * Get the installed SBR reportContent files directory.
	 *
	 * @return File
	 */
	public static File getReportContentDir() {
		File d = getAbsolutePath(StatsProperties.getInstance().getProperty("xbrl.xbrl21.reportContent.dir","lib\\SBR\\mapper\\ReportContent Files\\"));
		if (!d.exists()) {
		if (!d.mkdirs()) {
			System.err.println("unable to create directory "+d.getAbsolutePath());
		}
	}
	
	return d;
	}

	/**
	 * Get the list of installed SBR reportContent files.
	 *
	 * @return File[]
	 */
	public static File[] getReportContentList() {
    return getDirectoryList(getReportContentDir(), ".xml");
	}
	
	/**
	 * Get the installed SBR taxonomy directory.
	 *
	 * @return File
	 */
	public static File getTaxonomyDir() {
	  File d = getAbsolutePath(StatsProperties.getInstance().getProperty("xbrl.xbrl21.taxonomy.dir","lib\\SBR\\taxonomy\\"));
	  if (!d.exists()){
	    if(!d.mkdirs()){
	    	System.err.println("unable to create directory "+d.getAbsolutePath());
	    }
	  }
      
      return d;
	}
	
	/**
	 * Get the list of installed SBR taxonomies.
	 *
	 * @return File[]
	 */
	public static File[] getTaxonomyList() {
		
      return getDirectoryList(getTaxonomyDir(), ".xml");  
	}

	/**
	 * Get the installed SBR schema directory.
	 *
	 * @return File
	 */
	public static File getSbrDir() {
		File d = getAbsolutePath(StatsProperties.getInstance().getProperty("xbrl.xbrl21.sbr.dir","lib\\SBR\\taxonomy\\sbr_au\\"));
		if (!d.exists()){
		    if(!d.mkdirs()){
		    	System.err.println("unable to create directory "+d.getAbsolutePath());
		    }
		  }
	      
	     return d;
	}
	/**
	 * Get the list of installed SBR schema files.
	 *
	 * @return File[]
	 */
	public static File[] getSbrList() {
		
	      return getDirectoryList(getSbrDir(), ".xsd");  
	}

	/**
	 * Get the SBR downloads directory.
	 *
	 * @return File
	 */
	public static File getDownloadsDir() {
	  File d = getAbsolutePath(StatsProperties.getInstance().getProperty("xbrl.xbrl21.downloads.dir","lib\\SBR\\downloads\\"));
	  if (!d.exists()){
		    if(!d.mkdirs()){
		    	System.err.println("unable to create directory "+d.getAbsolutePath());
		    }
	  }
      
      return d;
	}
	
	public static String getApraTaxonomyRelease() {
		String taxonomyInfo = "";
		
		try {
			SbrTaxonomyBean stb = new SbrTaxonomyBean();
			taxonomyInfo = stb.getInfo();
		} catch (Exception e) {}
		return taxonomyInfo;
		
	}
	
	public static String getMappingEngineRelease() {
		String mappingVersion = "";
		
		try {
			MappingEngineBean meb = new MappingEngineBean();
			mappingVersion = meb.getVersion();
		} catch (Exception e) {}
		return mappingVersion;
		
	}

	
	/** 
	 * Get the list of installed SBR downloads.
	 *
	 * @return File[]
	 */
	public static File[] getDownloadsList() {
		
      return getDirectoryList(getDownloadsDir(), ".zip");  		
	}
	
	/**
	 * Get the absolute path for a relative path.
	 *
	 * @param dir
	 * @return
	 */
	private static File getAbsolutePath(String dir) {

      StatsProperties props = StatsProperties.getInstance();
      String applicationHomeDir = props.getProperty("application.home");
      return new File(applicationHomeDir + File.separator + dir);
	}
	
	/**
	 * List all FileObjects in a sub-directory that end with extension
	 * @param dir
	 * @param extension
	 * @return
	 */
	private static File[] getSubDirectoryList(File dir, final String extension) {
     
      if(dir != null)
      {
    		//Get the list of sub directories
    		ArrayList<File> subDirFiles = new ArrayList<File>();

    		File subDirList[] = dir.listFiles(new FileFilter() {

				@Override
                public boolean accept(File file) {
	            
                  return file.isDirectory();
				}
    			
    		});
    		
    		//Populate arraylist with the file entries in these subdirectories
    		for (File f: subDirList == null ? new File[0] : subDirList){
    		    File[] subDirectoryFiles = getDirectoryList(f,extension);
    		    if (subDirectoryFiles == null) continue;
    		    for (File singleFile: subDirectoryFiles){
    		       subDirFiles.add(singleFile);
    		    }
    		}
    		
    		//Convert back in array to return to method 
    		File result[] = new File[subDirFiles.size()];
    		result = subDirFiles.toArray(result);             
    		return result;
      }

      return null;
 }
	
	/**
	 * List all FileObjects in a directory that have the specified extension
	 * @param dir
	 * @param extension
	 * @return
	 */
	private static File[] getDirectoryList(File dir, final String extension) {
     
      if(dir != null)
      {
    		
          return dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {

                     return name.endsWith(extension);
                    }              
          });
      }
      return null;
    }
	
	
	/**
	 * Get the directory in which the downloaded form Jars are stored
	 * @return
	 */
	public static File getFormJarsDir() {
		StatsProperties props = StatsProperties.getInstance();
		File d = getAbsolutePath(props.getProperty("form.download.dir","lib/download"));
		if (!d.exists()){
	    	System.err.println("unable to locate directory "+d.getAbsolutePath());
	    }
		return d;
	}
	
	/**
	 * Get the list of form jars downloaded by the system
	 * @return File[] array
	 */
	public static File[] getFormJarList() {
      
      File jars[] = getDirectoryList (getFormJarsDir(), ".jar");
      return jars;	
		
	}
	
}
