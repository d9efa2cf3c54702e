/*
 * Accepts files for a Swing file chooser by extension, always letting directories through so the
 * user can navigate. The extension given to the constructor becomes the default that
 * FileChooserFactory appends to bare names. The writable flag switches the check from readable
 * files to writable files.
 */
package au.gov.jalritia.stats;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

public class FileExtensionFilter extends FileFilter {
	public FileExtensionFilter(String extension, String description) {
		addExtension(extension);
		setDescription(description);
		
		myDefaultExtension = extension;
	}

	public void setWritable(boolean onlyAcceptWritableFiles) {
		myOnlyAcceptWritableFiles = onlyAcceptWritableFiles;
	}

	public void addExtension(String ext) {
		myExtensions.add(ext);
	}
	
	public String getDefaultExtension() { return myDefaultExtension; }

	public void removeExtension(String ext) {
		myExtensions.remove(ext);
	}

	public void removeAllExtensions() {
		myExtensions.clear();
	}

	@Override
	public boolean accept(File f) {
		return  f.isDirectory()
			||  (   extensionMatches(f.getName())
				 && (myOnlyAcceptWritableFiles ?
					 f.canWrite() : f.canRead()));
	}

	public void setDescription(String description) {
		myDescription = description;
	}
	
	public String getDescription() {
		return myDescription;
	}

    // a name without a dot has the empty extension
    private boolean extensionMatches(String fileName) {
	    // The last dot decides, so "data.tar.gz" has the extension "gz"; matching is
	    // case-sensitive, so "FILE.PDF" does not match "pdf".
	    int dot = fileName.lastIndexOf('.');
	
	    String ext = dot == -1 ? "" : fileName.substring(dot + 1);
	
	    return myExtensions.contains(ext);
    }

	private boolean myOnlyAcceptWritableFiles = false;
	private Set myExtensions = new HashSet();
	private String myDescription = "Choose file with specific extension";
	private final String myDefaultExtension;
}
