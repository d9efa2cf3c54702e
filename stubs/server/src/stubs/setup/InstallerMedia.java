/* Stand-in for the build of the installer media: completes a media folder laid out as
 * stubs/server/data/installer-media with the files that are not kept as text there. Each ABN folder's
 * files/ folder becomes its files.jar; product/ (what the installer installs) gets the client's own
 * eci.properties and eciOptions.properties, and each product/environment/<env>/ the keystore the
 * client ships with, eci-new.p12: the test CA and the stand-in server's certificate of the run
 * folder's TestPki, under the password cipher.keystore.initial.password. Files already there are kept. */
package stubs.setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;

public class InstallerMedia {

    private static final String[] SETTINGS = { "eci.properties", "eciOptions.properties" };

    public static void complete(File media, File runDir) throws Exception {
        File product = new File(media, "product");
        for (String name : SETTINGS) {
            File target = new File(product, name);
            if (!target.exists()) {
                TestInstallation.copyResource(name, target);
            }
        }

        for (File dir : media.listFiles()) {
            File files = new File(dir, "files");
            File jar = new File(dir, "files.jar");
            if (files.isDirectory() && !jar.exists()) {
                writeJar(files, jar);
            }
        }

        File[] environments = new File(product, "environment").listFiles();
        if (environments != null) {
            for (File environment : environments) {
                File keystore = new File(environment, "eci-new.p12");
                if (!keystore.exists()) {
                    writeKeystore(TestPki.open(new File(runDir, "pki")), keystore,
                            password(new File(product, "eci.properties")));
                }
            }
        }
    }

    /**
     * Only file entries, each folder's files before its subfolders': ECIClientForm creates one folder
     * level per entry and cannot extract a folder entry.
     */
    private static void writeJar(File files, File jar) throws Exception {
        List<String> names = new ArrayList<String>();
        list(files, "", names);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        try {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                FileUtils.copyFile(new File(files, name), out);
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    private static void list(File dir, String prefix, List<String> names) {
        File[] entries = dir.listFiles();
        Arrays.sort(entries);
        for (File file : entries) {
            if (file.isFile()) {
                names.add(prefix + file.getName());
            }
        }
        for (File file : entries) {
            if (file.isDirectory()) {
                list(file, prefix + file.getName() + "/", names);
            }
        }
    }

    private static String password(File settings) throws Exception {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(settings);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties.getProperty("cipher.keystore.initial.password");
    }

    private static void writeKeystore(TestPki pki, File keystore, String password) throws Exception {
        KeyStore ks = TestPki.newKeyStore();
        ks.setCertificateEntry("ca", pki.getCaCertificate());
        ks.setCertificateEntry("server", pki.getServerCertificate());
        TestPki.store(ks, keystore, password);
    }
}
