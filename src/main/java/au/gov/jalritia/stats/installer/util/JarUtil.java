/*
 * Extracts a jar or zip archive into a directory, either through unjar or from the command line
 * via main. Each entry's name is first checked by resolveEntry, which rejects any whose resolved
 * path falls outside the destination, before the entry's stream is copied to disk one byte per
 * read.
 */
package au.gov.jalritia.stats.installer.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarUtil {

	/**
	 * Extracts every entry under destFilePath in jar order. A directory entry is created one
	 * level at a time, a file's missing folders all at once, and existing files are overwritten.
	 */
	public void unjar(String srcFilePath, String destFilePath) throws Exception {
		File srcFile = new File(srcFilePath);
		File destFile = new File(destFilePath);
		JarFile jFile = new JarFile(srcFile);
		try {

		Enumeration entries = jFile.entries();
		JarEntry anEntry = null;
		byte[] buffer = new byte[1];

		while (entries.hasMoreElements()) {
			anEntry = (JarEntry) entries.nextElement();
			String fileName = anEntry.getName();
			// Checked before any file is written, so an entry such as ../x aborts the whole
			// extraction with an IOException; entries already written stay on disk.
			File target = resolveEntry(destFilePath, fileName);
			InputStream input = jFile.getInputStream(anEntry);
			BufferedOutputStream output = null;
			try {
				if (anEntry.isDirectory()) {
					File dir = target;
					if (!dir.exists()) {
						dir.mkdir();
					}
				} else {
					target.getParentFile().mkdirs();
					output = new BufferedOutputStream(new FileOutputStream(target));
					while (input.read(buffer) != -1) {
						output.write(buffer);
					}
				}
			} finally {
				// Nested finally blocks close the entry stream even when closing the output
				// throws.
				try {
					if (output != null) {
						output.close();
					}
				} finally {
					if (input != null) {
						input.close();
					}
				}
			}
		}

		} finally {
			jFile.close();
		}
	}

	public static File resolveEntry(String destFilePath, String fileName) throws IOException {
		File base = new File(destFilePath + "/").getCanonicalFile();
		File target = new File(destFilePath + "/" + fileName);
		File canonicalTarget = target.getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as /opt/application from passing as inside
		// /opt/app; for base /opt/app, entry ../x canonicalizes to /opt/x and throws.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!canonicalTarget.equals(base) && !canonicalTarget.getPath().startsWith(basePath)) {
			throw new IOException("Entry is outside the target directory: " + fileName);
		}
		return target;
	}

	public static void main(String[] args) throws Exception {
		String srcFilepath = args[0];
		String destFilePath = args[1];
		JarUtil j = new JarUtil();
		j.unjar(srcFilepath, destFilePath);

	}

}
