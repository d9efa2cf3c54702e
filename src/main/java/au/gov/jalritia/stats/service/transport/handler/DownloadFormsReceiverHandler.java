/*
 * Reads a received stream entry by entry. Three entry names are control values, and every other
 * entry is written as a file under the configured form download directory. NUMBER_OF_FORMS is only
 * parsed and logged, FORM_D2A_VERSION sets a compatibility flag through compareVersions, and
 * D2A_URL is kept for the error. Each file name passes through resolveInside before anything is
 * written. The receiver is closed in a finally block, and only then is incompatibility reported,
 * so files already written stay on disk when that exception is raised.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.FormD2aNotCompatibleException;
import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class DownloadFormsReceiverHandler implements ReceiverHandler {

    private static final Logger logger = Logger.getLogger(DownloadFormsReceiverHandler.class);

    private final KeyAndCertificates keyAndCerts;
    private final ProgressListener progressListener;

    public DownloadFormsReceiverHandler(KeyAndCertificates keyAndCerts, ProgressListener progressListener) {
        this.keyAndCerts = keyAndCerts;
        this.progressListener = progressListener;
    }

    public void doReceive(Receiver receiver) throws Exception {
    	logger.debug("doReceive() called");

        // Base path for written files. Entry names are appended to it, so a name like "a/b.xml"
        // lands in a subdirectory that is created on demand below.
        String dir = StatsProperties.get("application.home") + "/" + StatsProperties.get("form.download.dir") + "/";
        String name;

        logger.debug("Meta-data: " + receiver.getMetaData());
        
        // Starts true, so a stream with no FORM_D2A_VERSION entry counts as compatible. d2aURL
        // stays null unless a D2A_URL entry arrives.
        boolean compatible = true;
        String d2aURL = null;

        try {
        // Loops until getNextEntry returns null. Each branch reads the data of the entry just
        // named, using the same trusted anchors as every other receiver call.
        while (null != (name = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors())))
        {
            if (name.equals("NUMBER_OF_FORMS"))
            {
				// A non-numeric value makes parseInt throw NumberFormatException, which ends the
				// loop through the finally close. The count itself is only logged.
				int numberOfForms = Integer.parseInt(receiver.getDataString(CryptUtilWrapper.getInstance().getTrustedAnchors(), "UTF-8"));
				logger.debug("doReceive(): " + numberOfForms + " forms received ");
            }
            else if (name.equals("FORM_D2A_VERSION"))
            {
                String sVersion = receiver.getDataString(CryptUtilWrapper.getInstance().getTrustedAnchors());
                // Components are compared numerically: "5.2.9" and "5.3.1" pass, while "5.3.2",
                // "5.4" and "5.10" fail. The last FORM_D2A_VERSION entry received decides the result.
                compatible = (compareVersions(sVersion, "5.3.1") <= 0);
            }
            else if (name.equals("D2A_URL"))
            {
                d2aURL = receiver.getDataString(CryptUtilWrapper.getInstance().getTrustedAnchors());
            }
            else {
                progressListener.setDescription("Installing " + name + "...");

                // Throws before any file is opened when the name resolves outside dir.
                File dst = resolveInside(dir, name);

                File dstDir = dst.getParentFile();
                // exists() is checked first because mkdirs() returns false for a directory that is
                // already there.
                if (!dstDir.exists() && !dstDir.mkdirs()) {
                    throw new EciClientException("Failed to create directory '" + dstDir.getAbsolutePath() + "'.");
                }

                // An existing file with the same name is overwritten. The nested finally blocks
                // close the input and then the output even when the copy fails.
                OutputStream out = new FileOutputStream(dst);
                try {
                    InputStream in = receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors());
                    try {
                        StatsUtil.copy(in, out);
                    } finally {
                        in.close();
                    }
                } finally {
                    out.close();
                }
            }
        }

        // Reached only when every entry was handled without an exception.
        progressListener.setDescription("Verifying APRA signature...");
        progressListener.setPercentComplete(10);
        } finally {
            // Runs on success and failure alike, and before the compatibility check below.
            receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
        }

        // The message comes from the d2a.form.error property, falling back to the built-in text.
        // d2aURL may still be null here.
        if ( !compatible )
        {
            throw new FormD2aNotCompatibleException(StatsProperties.getInstance()
                .getProperty("d2a.form.error",
                "The D2A you are currently using is not compatible with one or more forms you have downloaded.\n"), d2aURL);
        }

    }

    /**
     * Compares dotted versions component by component, padding the shorter one with "0", and
     * returns the first nonzero difference, else 0. Example: "5.3" against "5.3.1" compares 5 with
     * 5, then 3 with 3, then "0" with "1", giving a negative result. Components that are both all
     * digits compare as BigInteger, so their length is unlimited. Otherwise String.compareTo
     * decides, so "3a" against "3" is positive.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = (p.matches("\\d+") && q.matches("\\d+"))
                ? new java.math.BigInteger(p).compareTo(new java.math.BigInteger(q))
                : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns new File(dir + name) only if its canonical path starts with the canonical dir plus a
     * trailing separator; otherwise it throws EciClientException. Example: with dir
     * "/opt/app/forms/", "x/y.xml" passes, while "../y.xml" resolves to "/opt/app/y.xml" and is
     * rejected. The appended separator keeps "/opt/app/forms2/y.xml" from matching.
     */
    private static File resolveInside(String dir, String name) throws Exception {
        String basePath = new File(dir).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File dst = new File(dir + name);
        try {
            if (dst.getCanonicalPath().startsWith(basePath)) {
                return dst;
            }
        } catch (IOException e) {
            // A name that cannot be canonicalised is logged and then rejected like one that
            // resolves outside dir.
            logger.debug("Could not resolve entry '" + name + "'", e);
        }
        throw new EciClientException("Invalid entry name '" + name + "'.");
    }
}
