package au.gov.jalritia.stats.installer.service;

import static au.gov.jalritia.stats.installer.constant.D2aConstants.*;

import au.gov.jalritia.stats.installer.helper.InstallerHelper;
import au.gov.jalritia.stats.installer.util.TextFileConfig;

import java.io.File;
import java.io.IOException;

/**
 * Upgrades a v4.x.x package, detected by its jre16 directory. Unlike v3 it deletes
 * commons-collections, commons-lang, xerces and eciClientObf.bat, leaves jre16 and viewer in
 * place, and carries over the password timeout option.
 */
public class UpgradeServiceForVersion4 extends UpgradeService {

	/**
	 * UpgradeService constructor.
	 * 
	 * @param targetDir
	 *            the target directory of D2Ax package
	 */
	public UpgradeServiceForVersion4(final String targetDir) {
		// The environment name is empty; it only appears in the key store log line.
		super(targetDir, "");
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
		// This is the same key v3 reads.
		return oldProperties.getProperty(FORM_SUBMIT_SERVLETURL);
	}

	/**
	 * Remove version specific other unused files: obsolete jar files in lib,
	 * the /META-INF directory, /eciClientObf.bat and formList.xml files under
	 * lib/download.
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 */
	@Override
	protected void removeOtherUnusedFiles(final String targetDir) {
		// Deletions are quiet, so missing entries are skipped. The unused client jar chosen by
		// jar.file is removed earlier by the base class, not here.
		final String libPath = targetDir + File.separator + LIB + File.separator;
		/* 1. Deletes AbsoluteLayout.jar */
		InstallerHelper.deleteDirOrFile(libPath + "AbsoluteLayout.jar");

		/* 2. Deletes activation.jar */
		InstallerHelper.deleteDirOrFile(libPath + "activation.jar");

		/* 3. Deletes bcmail-jdk15-133.jar */
		InstallerHelper.deleteDirOrFile(libPath + "bcmail-jdk15-133.jar");

		/* 4. Deletes commons-collections-3.2.jar */
		InstallerHelper.deleteDirOrFile(libPath + "commons-collections-3.2.jar");

		/* 5. Deletes commons-lang-2.3.jar */
		InstallerHelper.deleteDirOrFile(libPath + "commons-lang-2.3.jar");

		/* 6. Deletes d2a.jar */
		InstallerHelper.deleteDirOrFile(libPath + "d2a.jar");

		/* 7. Deletes d2aObf.jar */
		InstallerHelper.deleteDirOrFile(libPath + "d2aObf.jar");

		/* 8. Deletes SydavelCore.jar */
		InstallerHelper.deleteDirOrFile(libPath + "SydavelCore.jar");

		/* 9. Deletes dv.jar */
		InstallerHelper.deleteDirOrFile(libPath + "dv.jar");

		/* 10. Deletes forms.jar */
		InstallerHelper.deleteDirOrFile(libPath + "forms.jar");

		/* 11. Deletes images.jar */
		InstallerHelper.deleteDirOrFile(libPath + "images.jar");

		/* 12. Deletes itext-1.3.jar */
		InstallerHelper.deleteDirOrFile(libPath + "itext-1.3.jar");

		/* 13. Deletes jh.jar */
		InstallerHelper.deleteDirOrFile(libPath + "jh.jar");

		/* 14. Deletes mail.jar */
		InstallerHelper.deleteDirOrFile(libPath + "mail.jar");

		/* 15. Deletes resources.jar */
		InstallerHelper.deleteDirOrFile(libPath + "resources.jar");

		/* 16. Deletes rmServer.jar */
		InstallerHelper.deleteDirOrFile(libPath + "rmServer.jar");

		/* 17. Deletes stats.jar */
		InstallerHelper.deleteDirOrFile(libPath + "stats.jar");

		/* 18. Deletes xbrl.jar */
		InstallerHelper.deleteDirOrFile(libPath + "xbrl.jar");

		/* 19. Deletes xerces.jar */
		InstallerHelper.deleteDirOrFile(libPath + "xerces.jar");

		/* 20. Deletes xml.jar */
		InstallerHelper.deleteDirOrFile(libPath + "xml.jar");

		/* 21. Deletes /META-INF/ directory */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + "META-INF");

		/* 22. Deletes /eciClientObf.bat file. */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + "eciClientObf.bat");

		/* 23. Deletes formList.xml files under lib/download. */
		InstallerHelper.deleteListFiles(libPath + "download", "formList.xml");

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
		// Four options are carried over. A key missing from the old file leaves the shipped value
		// in the new file.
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

		/* save eciOption.properties */
		newProperties.save();

	}

}
