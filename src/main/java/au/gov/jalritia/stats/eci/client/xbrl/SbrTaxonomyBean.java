package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsProperties;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bean that reads the release of the installed SBR taxonomy.
 */
public class SbrTaxonomyBean {

    /**
     * A release number as the code prints it: major "." or "v" minor, then an optional "-" or "."
     * and revision, e.g. "3.1-2" or "3v1-2".
     */
    private static final Pattern RELEASE_NUMBER = Pattern
            .compile("(\\d+)\\s*[.vV]\\s*(\\d+)(?:\\s*[-.]\\s*(\\d+))?");

    private String info = "";

    private int majorNumber = 0;

    private int minorNumber = 0;

    private int revisionNumber = 0;

    /**
     * Throws if the release file cannot be opened or is empty, i.e. no taxonomy is installed.
     */
    public SbrTaxonomyBean() throws Exception {
        load();
    }

    private void load() throws Exception {

        StatsProperties.getInstance();
        // The path is application.home, the base dir and the release file, joined with "/".
        String fileName = StatsProperties.get("application.home", "E:\\D2A")
                + "/" + StatsProperties.get("xbrl.xbrl21.base.dir") + "/"
                + StatsProperties.get("xbrl.xbrl21.taxonomyRelease");
        File taxonomyManifest = new File(fileName);
        String line = MappingEngineBean.readFirstLineFromFile(taxonomyManifest);
        if (line == null || line.trim().length() == 0) {
            throw new Exception("No taxonomy release information in " + fileName);
        }
        info = line.trim();
        // A first line without a release number leaves the numbers at 0.
        int[] numbers = parseReleaseNumber(info);
        majorNumber = numbers[0];
        minorNumber = numbers[1];
        revisionNumber = numbers[2];
    }

    /**
     * The first release number in text as {major, minor, revision}; a missing revision, or a
     * text without a release number, gives 0s.
     */
    private static int[] parseReleaseNumber(String text) {
        int[] numbers = new int[] { 0, 0, 0 };
        if (text == null) {
            return numbers;
        }
        Matcher m = RELEASE_NUMBER.matcher(text);
        if (m.find()) {
            numbers[0] = Integer.parseInt(m.group(1));
            numbers[1] = Integer.parseInt(m.group(2));
            if (m.group(3) != null) {
                numbers[2] = Integer.parseInt(m.group(3));
            }
        }
        return numbers;
    }

    /**
     * True when the installed release is at least the minimum, compared as major, then minor,
     * then revision. A minimum without a release number (e.g. blank) asks for nothing.
     */
    public boolean isGoodEnough(String minimumTaxonomy) {
        int[] minimum = parseReleaseNumber(minimumTaxonomy);
        int[] installed = new int[] { majorNumber, minorNumber, revisionNumber };
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] != minimum[i]) {
                return installed[i] > minimum[i];
            }
        }
        return true;
    }

    /**
     * The first line of the release file, trimmed; never null.
     */
    public String getInfo() {
        return info;
    }

    public int getMajorNumber() {
        return majorNumber;
    }

    public int getMinorNumber() {
        return minorNumber;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

}
