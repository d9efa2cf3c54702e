/*
 * String keys shared by an upgrade check and download exchange: three command names, an operation
 * key, and parameter keys for ABN, email, current and latest major/minor versions, a D2A file and
 * URL, and a form-compatible version.
 */
package au.gov.jalritia.stats.constant;

public interface UpgradeDownloaderConstants {

    /**
     * The combined command's value joins the other two names with an underscore, so all three
     * remain distinct strings.
     */
    public static final String	UPGRADE_CHECK_CMD				= "UPGRADE_CHECK";
    public static final String	UPGRADE_DOWNLOAD_CMD			= "UPGRADE_DOWNLOAD";
    public static final String	UPGRADE_CHECK_DOWNLOAD_CMD		= "UPGRADE_CHECK_DOWNLOAD";

    public static final String	UPGRADE_OPERATION				= "UPGRADE_OPERATION";

    public static final String	UPGRADE_PARA_ABN						= "ABN";
    public static final String	UPGRADE_PARA_EMAIL						= "EMAIL";

    public static final String	UPGRADE_PARA_MAJOR_VERSION				= "MA_VERSION";
    public static final String	UPGRADE_PARA_MINOR_VERSION				= "MI_VERSION";

    public static final String	UPGRADE_LATEST_PARA_MAJOR_VERSION		= "LATEST_MA_VERSION";
    public static final String	UPGRADE_LATEST_PARA_MINOR_VERSION		= "LATEST_MI_VERSION";

    public static final String	UPGRADE_PARA_D2A_FILE				= "D2A_FILE";
    public static final String	UPGRADE_PARA_D2A_URL				= "D2A_URL";

    public static final String	FORM_COMPATIBLE_VERSION				= "FORM_D2A_VERSION";
}
