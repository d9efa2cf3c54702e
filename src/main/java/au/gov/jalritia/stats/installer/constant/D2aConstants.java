/*
 * Holds the shared strings the upgrade code imports statically: environment names chosen by
 * matching the servlet URL, property keys it reads, and file or directory names it builds paths
 * from or deletes.
 */
package au.gov.jalritia.stats.installer.constant;

public class D2aConstants {

	/**
	 * Fallback that getEnvironment returns when no known marker appears in the URL; each
	 * environment name is also a subdirectory of environment.
	 */
	public static final String DEVELOPMENT = "development";

	public static final String EDUCATION = "education";

	public static final String FORMS = "forms";

	public static final String MAINTENANCE = "maintenance";

	public static final String PRODUCTION = "production";

	public static final String TEST = "test";

	public static final String LOCALHOST = "localhost";

	public static final String JAR_FILE = "jar.file";

	public static final String LIB = "lib";

	public static final String JRE15 = "jre15";

	public static final String JRE16 = "jre16";

	public static final String ENVIRONMENT = "environment";

	public static final String ENVIRONMENT_PROPERTIES = "environment.properties";

	public static final String FORM_SUBMIT_SERVLETURL = "form.submit.servletURL";

	/**
	 * The v5 upgrade reads the servlet URL under this key; v3 and v4 use form.submit.servletURL.
	 */
	public static final String D2A_SERVLETURL = "d2a.servletUrl";

	public static final String EXTERNAL_JAR_WITH_DEPENDENCIES_OBF = "d2a-client-external-jar-with-dependencies-obf.jar";

	/**
	 * Only this plain name as jar.file keeps it; any other value, null included, keeps the obf jar
	 * and removes this one.
	 */
	public static final String EXTERNAL_JAR_WITH_DEPENDENCIES = "d2a-client-external-jar-with-dependencies.jar";

	public static final String NEW_ECI_PROPERTIES = "eci.properties";

	public static final String OLD_ECI_PROPERTIES = "eci_old.properties";

	public static final String NEW_ECI_OPTIONS_PROPERTIES = "eciOptions.properties";

	public static final String OLD_ECI_OPTIONS_PROPERTIES = "eciOptions_old.properties";

	public static final String D2A_MAPI = "D2aMapi.exe";

	public static final String SECCOMP_PROPERTIES = "seccomp.properties";

	public static final String MODE_SILENT = "SILENT";
}
