package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.installer.util.JarUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a directory.
 */
public class UnZip {

    /**
     * Kept for the callers; the extraction runs in the caller's thread and shows no dialog of its
     * own, so it has no effect.
     */
    private boolean modal;

    /**
     * Kept for the callers, which all pass 1 (extract); extraction is the only mode.
     */
    private int mode;

    /**
     * 1 means everything extracted (files and the folders created for them) is removed when the
     * JVM exits.
     */
    private int isTemporary;

    public UnZip(boolean modal) {
        this.modal = modal;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIsTemporary(int isTemporary) {
        this.isTemporary = isTemporary;
    }

    /**
     * Extracts every entry of zip under dir, creating the folders needed. Existing files are
     * overwritten. An entry that would land outside dir stops the extraction.
     *
     * @return false if anything failed, true otherwise
     */
    public boolean unZip(String zip, String dir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            File base = new File(dir);
            makeDirs(base);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = JarUtil.resolveEntry(dir, entry.getName());
                if (entry.isDirectory()) {
                    makeDirs(target);
                    continue;
                }
                makeDirs(target.getParentFile());
                if (isTemporary == 1) {
                    target.deleteOnExit();
                }
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
            return true;
        } catch (Exception e) {
            System.err.println("Unable to unzip " + zip + " into " + dir + ": " + e.getMessage());
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Creates d and any missing parents. When temporary, each folder created here is registered
     * for removal at exit before anything inside it, so the JVM removes its contents first.
     */
    private void makeDirs(File d) throws IOException {
        if (d == null || d.isDirectory()) {
            return;
        }
        makeDirs(d.getAbsoluteFile().getParentFile());
        if (!d.mkdir() && !d.isDirectory()) {
            throw new IOException("Unable to create directory " + d.getPath());
        }
        if (isTemporary == 1) {
            d.deleteOnExit();
        }
    }

}
