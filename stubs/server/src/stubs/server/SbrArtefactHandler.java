// Stands in for the regulator's SBR artefact server (the servlet behind sbr.servletUrl), which cannot be had here.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * GET {@value #CONTEXT}PATH serves sbr/PATH of the classpath (stubs/server/data/sbr): the association files
 * and RELEASE.MANIFEST.TXT. A PATH ending in .zip that is no file there is zipped on request from the folder
 * of that name without .zip: taxonomy/taxonomy.zip, mapper/mapper.zip and artifacts/INDUSTRY/FORMvVERSION.zip.
 */
public class SbrArtefactHandler implements HttpHandler {

    private static final Logger log = Logger.getLogger(SbrArtefactHandler.class);

    static final String CONTEXT = "/sbr/";

    private final File root;

    public SbrArtefactHandler() throws IOException {
        URL manifest = SbrArtefactHandler.class.getClassLoader().getResource("sbr/RELEASE.MANIFEST.TXT");
        if (manifest == null) {
            throw new IOException("The SBR artefacts (sbr/RELEASE.MANIFEST.TXT) are not on the classpath.");
        }
        root = new File(URI.create(manifest.toString())).getParentFile().getCanonicalFile();
    }

    public void handle(HttpExchange ex) throws IOException {
        // the client joins some parts with a doubled slash, e.g. sbr//RELEASE.MANIFEST.TXT
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length()).replaceAll("/+", "/").replaceFirst("^/", "");
        File file = new File(root, path).getCanonicalFile();
        byte[] body = null;
        if (file.getPath().startsWith(root.getPath() + File.separator)) {
            File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (path.endsWith(".zip") && folder.isDirectory()) {
                body = zip(folder);
            }
        }
        log.info("SBR artefact " + path + (body == null ? ": none" : ""));
        int status = 200;
        if (body == null) {
            status = 404;
            body = ("No SBR artefact named '" + path + "'.").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", status == 200 && path.endsWith(".zip") ? "application/zip" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The files under folder, by their paths below it. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        add(zip, folder, "");
        zip.close();
        return out.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
