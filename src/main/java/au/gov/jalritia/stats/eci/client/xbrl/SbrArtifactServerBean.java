/*
 * Fetches the artifact server's release manifest over HTTP when constructed and keeps its text as
 * the version string. The URL joins the servlet base URL with the manifest file name, each read
 * from properties with built-in defaults. download appends the body to the shared version buffer
 * and returns a status code. The constructor replaces the buffer with an unavailability message
 * when that code is above 299.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.service.transport.TransportFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A bean that reads the release version of the SBR artifact server.
 */
public class SbrArtifactServerBean {

    private static String SBR_SERVLET_URL_DEV = "http://artifact-server.example/sbrArtifactServer/";

    private static String SBR_ARTIFACT_SERVER_MANIFEST_FILENAME = "RELEASE.MANIFEST.TXT";

    private StringBuffer version = new StringBuffer();

    private static boolean DEBUG = false;

    public String getArtifactServerReleaseVersion() {
        return version.toString();
    }

    /**
     * Even a failed download leaves a readable version string, because the error message replaces
     * whatever was read.
     */
    public SbrArtifactServerBean() {

        // Retrieve the version file from artifact server instance.
        final String fullRemoteURL = StatsProperties.get("sbr.servletUrl", SBR_SERVLET_URL_DEV)
                + '/'
                + StatsProperties.get("xbrl.apra.artifactServerRelease.file",
                        SBR_ARTIFACT_SERVER_MANIFEST_FILENAME);

        // Read the file contents into the version
        int result = download(fullRemoteURL);

        // Check result code
        if (result > 299) {
            // For example, a result of 400 gives the text "SBR Artifact Server is not available
            // (HTTP: 400)", with two spaces from the joined literals.
            version = new StringBuffer("SBR Artifact Server is not available "
                    + " (HTTP: " + result + ")");
        }

    }

    /**
     * Returns the response code, or 400 for any URL it will not or cannot fetch. An HTTP error
     * status makes getInputStream throw, and the catch reports that as 400 rather than the
     * server's code.
     */
    private int download(String fullRemoteURL) {

        // A drive letter means a local path, not a URL
        if (fullRemoteURL.charAt(1) == ':') 
            return HttpURLConnection.HTTP_BAD_REQUEST;

        try {
            URL url = new URL(fullRemoteURL);
            if (url == null)
                return HttpURLConnection.HTTP_BAD_REQUEST;

            HttpURLConnection conn = null;

            // Runs before openConnection, so whatever TransportFactory.setProxy configures from
            // the options is in place for this connection.
            TransportFactory.setProxy(OptionsModel.getInstance());

            int read = -1;

            byte[] buffer = new byte[1024];

            conn = (HttpURLConnection) url.openConnection();

            if (conn == null)
                return HttpURLConnection.HTTP_BAD_REQUEST;

            try {
                // Get response using input stream reader
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                    String inputLine;
                    // Lines are appended with no separator, so a body of "1.2" and "build 7" on
                    // two lines becomes "1.2build 7".
                    while ((inputLine = in.readLine()) != null)
                        version.append(inputLine);
                } finally {
                    in.close();
                }

                // Result code
                return conn.getResponseCode();
            } finally {
                // Disconnecting in finally releases the connection even when reading throws.
                conn.disconnect();
            }
        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
            return HttpURLConnection.HTTP_BAD_REQUEST;
        }
    }

}
