/*
 * Reads the mapping engine release version once, during construction. The path is built from
 * StatsProperties values, and the file's first line becomes the version. Any failure to locate or
 * read the file is thrown from the constructor, so no instance exists without an attempted read.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsProperties;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * A bean that reads the mapping engine release version.
 */
public class MappingEngineBean {

    private String version = "";

    public MappingEngineBean() throws Exception {
        load();
    }

    private void load() throws Exception {

        StatsProperties.getInstance();
        // The path joins application.home (default "E:\\D2A"), the XBRL 2.1 base directory and the
        // release file name with "/" separators.
        String fileName = StatsProperties.get("application.home", "E:\\D2A")
                + "/" + StatsProperties.get("xbrl.xbrl21.base.dir") + "/"
                + StatsProperties.get("xbrl.xbrl21.mappingEngineRelease");
        File mapperManifest = new File(fileName);
        version = readFirstLineFromFile(mapperManifest);
    }

    /**
     * Returns only the first line without its terminator, or null when the file is empty, because
     * readLine returns null at end of stream.
     */
    static String readFirstLineFromFile(File f) throws Exception {
        FileInputStream fstream = new FileInputStream(f);
        try {
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            strLine = br.readLine();
            in.close();
            br.close();
            return strLine;
        } finally {
            fstream.close();
        }
    }

    public String getVersion() {
        return version;
    }

}
