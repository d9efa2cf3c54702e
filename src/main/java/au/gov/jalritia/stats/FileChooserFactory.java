/*
 * Hands out a lazily created singleton that configures Swing file choosers for specific file
 * types. Each typed getter takes the shared chooser and resets it to single-file selection at the
 * last directory saved in D2APreferences. It then installs a FileExtensionFilter cached per type,
 * with its writable flag refreshed. The CSV getter instead builds a new chooser, which replaces
 * the shared one for later calls. Both chooser variants append the filter's default extension to a
 * selected name that lacks a dot, and save the current directory as the next starting location.
 */
package au.gov.jalritia.stats;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class FileChooserFactory {	
	
	private FileChooserFactory() {
		
	}
	
	/**
	 * The instance, its cached filters and its chooser are shared by all callers.
	 */
	public static FileChooserFactory getInstance() {
		if (ourInstance == null) 
			ourInstance = new FileChooserFactory();
	    return ourInstance;
	}

	private static FileChooserFactory ourInstance = null;

	public  JFileChooser getXMLFileChooser(boolean onlyAcceptWritableFiles) {
		JFileChooser chooser = getFileChooser();
		// The filter is created once and reused, so each call's writable flag overwrites the one
		// set by the previous call on the same object.
		if (myXMLFileExtensionFilter == null) {
			myXMLFileExtensionFilter = new FileExtensionFilter(XML_EXTENSION, XML_DESCRIPTION);
		}
		
		myXMLFileExtensionFilter.setWritable(onlyAcceptWritableFiles);
		chooser.setFileFilter(myXMLFileExtensionFilter);

		return chooser;
	}

	private static final String XML_EXTENSION = "xml";
	private static final String XML_DESCRIPTION = "XML files (.xml)";
	private FileExtensionFilter myXMLFileExtensionFilter = null;

    public  JFileChooser getMIMEFileChooser(boolean onlyAcceptWritableFiles) {
        JFileChooser chooser = getFileChooser();
        if (myMIMEFileExtensionFilter == null) {
            myMIMEFileExtensionFilter = new FileExtensionFilter(
                MIME_EXTENSION, MIME_DESCRIPTION);
        }

        myMIMEFileExtensionFilter.setWritable(onlyAcceptWritableFiles);
        chooser.setFileFilter(myMIMEFileExtensionFilter);

        return chooser;
    }

    private static final String MIME_EXTENSION = "mime";
    private static final String MIME_DESCRIPTION = "MIME files (.mime)";
    private FileExtensionFilter myMIMEFileExtensionFilter = null;
    
    public  JFileChooser getApraDatFileChooser(boolean onlyAcceptWritableFiles) {
        JFileChooser chooser = getFileChooser();
        if (myApraDatFileExtensionFilter == null) {
            myApraDatFileExtensionFilter = new FileExtensionFilter(
                APRADAT_EXTENSION, APRADAT_DESCRIPTION);
        }

        myApraDatFileExtensionFilter.setWritable(onlyAcceptWritableFiles);
        chooser.setFileFilter(myApraDatFileExtensionFilter);

        return chooser;
    }

    private static final String APRADAT_EXTENSION = "apradat";
    private static final String APRADAT_DESCRIPTION = "ApraDat files (.apradat)";
    private FileExtensionFilter myApraDatFileExtensionFilter = null;
    
    public  JFileChooser getJARFileChooser(boolean onlyAcceptWritableFiles) {
        JFileChooser chooser = getFileChooser();
        if (myJARFileExtensionFilter == null) {
            myJARFileExtensionFilter = new FileExtensionFilter(
                JAR_EXTENSION, JAR_DESCRIPTION);
        }

        myJARFileExtensionFilter.setWritable(onlyAcceptWritableFiles);
        chooser.setFileFilter(myJARFileExtensionFilter);

        return chooser;
    }

    private static final String JAR_EXTENSION = "jar";
    private static final String JAR_DESCRIPTION = "JAR files (.jar)";
    private FileExtensionFilter myJARFileExtensionFilter = null;
    
    public  JFileChooser getEXEFileChooser(boolean onlyAcceptWritableFiles) {
        JFileChooser chooser = getFileChooser();
        if (myEXEFileExtensionFilter == null) {
            myEXEFileExtensionFilter = new FileExtensionFilter(
                EXE_EXTENSION, EXE_DESCRIPTION);
        }

        myEXEFileExtensionFilter.setWritable(onlyAcceptWritableFiles);
        chooser.setFileFilter(myEXEFileExtensionFilter);

        return chooser;
    }

    private static final String EXE_EXTENSION = "exe";
    private static final String EXE_DESCRIPTION = "EXE files (.exe)";
    private FileExtensionFilter myEXEFileExtensionFilter = null;
    
    public  JFileChooser getPDFFileChooser(boolean onlyAcceptWritableFiles) {
        JFileChooser chooser = getFileChooser();
        if (myPDFFileExtensionFilter == null) {
            myPDFFileExtensionFilter = new FileExtensionFilter(
                PDF_EXTENSION, PDF_DESCRIPTION);
        }

        myPDFFileExtensionFilter.setWritable(onlyAcceptWritableFiles);
        chooser.setFileFilter(myPDFFileExtensionFilter);

        return chooser;
    }

    private static final String PDF_EXTENSION = "pdf";
    private static final String PDF_DESCRIPTION = "PDF files (.pdf)";
    private FileExtensionFilter myPDFFileExtensionFilter = null;      
    
    public  JFileChooser getCSVFileChooser(boolean onlyAcceptWritableFiles) {
        // Any chooser previously handed out stays with its caller, while the factory's shared
        // chooser becomes this new one.
        JFileChooser chooser = getCleanCSVFileChooser();
        if (myCSVFileExtensionFilter == null) {
            myCSVFileExtensionFilter = new FileExtensionFilter(
                CSV_EXTENSION, CSV_DESCRIPTION);
        }

        myCSVFileExtensionFilter.setWritable(onlyAcceptWritableFiles);
        chooser.setFileFilter(myCSVFileExtensionFilter);

        return chooser;
    }

    private static final String CSV_EXTENSION = "csv";
    private static final String CSV_DESCRIPTION = "CSV files (.csv)";
    private FileExtensionFilter myCSVFileExtensionFilter = null;   
    
    /**
	 * Returns the shared file chooser, opened at the last location stored in the preferences
	 * @return
	 */
	public JFileChooser getFileChooser() {
		if (myFileChooser == null) {
			myFileChooser = new JFileChooser() {
				// Overridden so the extension is added and the directory remembered whenever the
				// selection is read, not only when a dialog closes.
				public File getSelectedFile() {
					File file = super.getSelectedFile();
			
					try {
						// Typing "report" with the PDF filter active yields the canonical path
						// plus ".pdf"; names that already contain a dot, directories, and filters
						// that are not FileExtensionFilter are left as they are.
						if (   file != null
							&& ! file.isDirectory()
							&& file.getName().indexOf('.') == -1
							&& getFileFilter() instanceof FileExtensionFilter) {
							String path = file.getCanonicalPath() + '.' +
								((FileExtensionFilter)getFileFilter()).getDefaultExtension();
							file = new File(path);		
						}
						// Runs on every read of the selection, so the saved location follows the
						// directory the chooser is currently showing.
						D2APreferences.saveDialogLocation(getCurrentDirectory().getAbsolutePath());
					}
					catch (java.io.IOException e) {
					}
					catch (Exception e) {
					}

					// If resolving the canonical path or saving the preference throws, the
					// exception is swallowed and the file computed so far is returned; a failure
					// in the canonical path also skips saving the location.
					return file;
				}
			};
		}

		myFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Clears filters left by a previous caller, so only the one the typed getter sets
		// afterwards is offered, plus the accept-all entry when it is enabled.
		myFileChooser.resetChoosableFileFilters();
		myFileChooser.setMultiSelectionEnabled(false);
		
		// try to use the last location used by the user
		lastLocation = D2APreferences.getDialogLocation();
		// getDialogLocation falls back to "." when nothing has been saved, so first use opens at
		// the working directory.
		if (lastLocation!=null){
			myFileChooser.setCurrentDirectory(new File(lastLocation));
		}
		myFileChooser.cancelSelection();
		
		return myFileChooser;
	}
	
	/**
	 * Creates a new file chooser on every call, replacing the shared one
	 * @return
	 */
	public JFileChooser getCleanCSVFileChooser() {
		// Duplicates getFileChooser's selection handling; a change to one override needs a
		// matching change in the other.
		myFileChooser = new JFileChooser() {
			public File getSelectedFile() {
				File file = super.getSelectedFile();
		
				try {
					if (   file != null
						&& ! file.isDirectory()
						&& file.getName().indexOf('.') == -1
						&& getFileFilter() instanceof FileExtensionFilter) {
						String path = file.getCanonicalPath() + '.' +
							((FileExtensionFilter)getFileFilter()).getDefaultExtension();
						file = new File(path);		
					}
					D2APreferences.saveDialogLocation(getCurrentDirectory().getAbsolutePath());
				}
				catch (java.io.IOException e) {
				}
				catch (Exception e) {
				}

				return file;
			}
		};

		myFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		myFileChooser.resetChoosableFileFilters();
		myFileChooser.setMultiSelectionEnabled(false);
		
		// try to use the last location used by the user
		lastLocation = D2APreferences.getDialogLocation();
		if (lastLocation!=null){
			myFileChooser.setCurrentDirectory(new File(lastLocation));
		}
		myFileChooser.cancelSelection();
		
		return myFileChooser;
	}

	private String lastLocation;
	private JFileChooser myFileChooser = null;

	
}
