/*
 * Saves every entry of a response stream as a file named by the entry. The files go below a
 * directory that includes the current child ABN from EntityDetails. Each name is checked by
 * resolveInside, missing parent directories are created, and data is copied with StatsUtil.copy.
 * The receiver is closed in a finally block whether or not a write fails.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Writes each received entry as a file under the child ABN's download directory.
 */
public class GetRuleListReceiverHandler implements ReceiverHandler {

    private static final Logger logger = Logger.getLogger(GetRuleListReceiverHandler.class);

    public void doReceive(Receiver receiver) throws Exception {
        logger.debug("doReceive() called");
        
        // The child ABN is read when doReceive runs, so changing it in EntityDetails between
        // requests changes the target directory.
        String dir = StatsProperties.get("application.home") + "/" + StatsProperties.get("form.download.dir") + "/" + EntityDetails.getInstance().getChildABN() + "/";

        String name;
        try {
        while (null != (name = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors()))) {
            logger.debug("name = " + name);
            // An entry whose name resolves outside dir ends the loop with EciClientException, and
            // files written for earlier entries remain.
            File dst = resolveInside(dir, name);

            File dstDir = dst.getParentFile();
            // exists() is checked first, since mkdirs() returns false when the directory is
            // already there.
            if (!dstDir.exists() && !dstDir.mkdirs()) {
                throw new EciClientException("Failed to create directory '" + dstDir.getAbsolutePath() + "'.");
            }

            // An existing file is overwritten. Input and output are each closed in their own
            // finally block.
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
        } finally {
            receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
        }
    }

    /**
     * The canonical path of dir plus name must start with the canonical dir and a separator.
     * Example: a child directory "/opt/app/forms/123/" accepts "rules/r.xml" but rejects
     * "../456/r.xml", which resolves into a sibling directory.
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
