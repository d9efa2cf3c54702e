package au.gov.jalritia.stats.installer.service;

import static au.gov.jalritia.stats.installer.constant.D2aConstants.*;

import au.gov.jalritia.stats.installer.helper.InstallerHelper;
import au.gov.jalritia.stats.installer.util.TextFileConfig;

import java.io.File;
import java.io.IOException;

/**
 * Upgrades a v5.x.x package. This is the only version whose environment name is passed through,
 * though it reaches only the key store log line.
 */
public class UpgradeServiceForVersion5 extends UpgradeService {

	/**
	 * UpgradeService constructor.
	 * 
	 * @param targetDir
	 *            the target directory of D2Ax package
	 * @param environment
	 *            the environment
	 */
	public UpgradeServiceForVersion5(final String targetDir, final String environment) {
		super(targetDir, environment);
	}

	/**
	 * Get ServletUrl property from old properties file of D2Ax v3.x.x,
	 * v4.x.x/v5.x.x
	 * 
	 * @param oldProperties
	 *            A Old Properties.
	 * 
	 * @return the servlet url
	 */
	@Override
	protected String getServletUrl(TextFileConfig oldProperties) {
		// v5 stores the URL under d2a.servletUrl rather than form.submit.servletURL.
		return oldProperties.getProperty(D2A_SERVLETURL);
	}

	/**
	 * Remove version specific other unused: 1.Deletes /META-INF/ directory
	 * 2.Deletes /eciClientObf.bat file.
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 */
	@Override
	protected void removeOtherUnusedFiles(final String targetDir) {
		// Only two items are removed here. lib keeps its jars apart from the unused client jar
		// that the base class removes.
		final String libPath = targetDir + File.separator + LIB + File.separator;

		/* 1. Deletes /META-INF/ directory */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + "META-INF");

		/* 2. Deletes /eciClientObf.bat file. */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + "eciClientObf.bat");

	}

	/**
	 * Update eciOptions.properties file
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@Override
	protected void updateEciOptionsProperties(final String targetDir) throws IOException {

		/* Create a <File> eciOpions.properties */
		final TextFileConfig newProperties = new TextFileConfig(targetDir + File.separator + NEW_ECI_OPTIONS_PROPERTIES);
		// Six options are carried over, two more than v4. xbrl.enable.sbr.mode has no "option."
		// prefix and is copied under that same key. Keys absent from the old file leave the
		// shipped values.
		final TextFileConfig oldProperties = new TextFileConfig(targetDir + File.separator + OLD_ECI_OPTIONS_PROPERTIES);

		/* 1. PASSWORD_TIMEOUT_INTERVAL */
		// @optional
		if (oldProperties.getProperty("option.password.timeout.interval") != null) {
			newProperties.setProperty("option.password.timeout.interval",
					oldProperties.getProperty("option.password.timeout.interval"));
		}

		/* 2. AUTO_RECOVERY_INVERVAL */
		// @optional
		if (oldProperties.getProperty("option.auto.recovery.interval") != null) {
			newProperties.setProperty("option.auto.recovery.interval",
					oldProperties.getProperty("option.auto.recovery.interval"));
		}

		/* 3. PROXY_HOST */
		// @optional
		if (oldProperties.getProperty("option.proxy.host") != null) {
			newProperties.setProperty("option.proxy.host", oldProperties.getProperty("option.proxy.host"));
		}

		/* 4. PROXY_PORT */
		// @optional
		if (oldProperties.getProperty("option.proxy.port") != null) {
			newProperties.setProperty("option.proxy.port", oldProperties.getProperty("option.proxy.port"));
		}

		/* 5. AUSKEY_ENABLED */
		// @optional
		if (oldProperties.getProperty("option.auskey.enabled") != null) {
			newProperties.setProperty("option.auskey.enabled", oldProperties.getProperty("option.auskey.enabled"));
		}

		/* 6. XBRL_ENABLE_SBR_MODE */
		// @optional
		if (oldProperties.getProperty("xbrl.enable.sbr.mode") != null) {
			newProperties.setProperty("xbrl.enable.sbr.mode",
					oldProperties.getProperty("xbrl.enable.sbr.mode"));
		}
		/* save eciOption.properties */
		newProperties.save();
	}
}
