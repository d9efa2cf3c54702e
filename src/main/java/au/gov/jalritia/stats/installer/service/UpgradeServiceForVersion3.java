package au.gov.jalritia.stats.installer.service;

import static au.gov.jalritia.stats.installer.constant.D2aConstants.*;

import au.gov.jalritia.stats.installer.helper.InstallerHelper;
import au.gov.jalritia.stats.installer.util.TextFileConfig;

import java.io.File;
import java.io.IOException;

/**
 * Upgrades a v3.x.x package, the one InstallerHelper.isVersion3 detects by its jre15 directory.
 */
public class UpgradeServiceForVersion3 extends UpgradeService {

	/**
	 * UpgradeService constructor.
	 * 
	 * @param targetDir
	 *            the target directory of D2Ax package
	 */
	public UpgradeServiceForVersion3(final String targetDir) {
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
		// v3 and v4 keep the servlet URL under form.submit.servletURL, while v5 uses
		// d2a.servletUrl.
		return oldProperties.getProperty(FORM_SUBMIT_SERVLETURL);
	}

	/**
	 * Remove version specific other unused files: obsolete jar files in lib,
	 * the /META-INF, /jre15 and /viewer directories, /seccomp.properties and
	 * formList.xml files under lib/download.
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 */
	@Override
	protected void removeOtherUnusedFiles(final String targetDir) {
		// libPath already ends with a separator, so jar names are appended directly. Every
		// deletion below is quiet, so a missing file or directory is skipped and a partly cleaned
		// package does not stop the run. These deletions run after all files are rewritten,
		// including removal of the jre15 directory that marked this version.
		final String libPath = targetDir + File.separator + LIB + File.separator;

		/* 1. Deletes AbsoluteLayout.jar */
		InstallerHelper.deleteDirOrFile(libPath + "AbsoluteLayout.jar");

		/* 2. Deletes activation.jar */
		InstallerHelper.deleteDirOrFile(libPath + "activation.jar");

		/* 3. Deletes bcmail-jdk15-133.jar */
		InstallerHelper.deleteDirOrFile(libPath + "bcmail-jdk15-133.jar");

		/* 4. Deletes cos.jar */
		InstallerHelper.deleteDirOrFile(libPath + "cos.jar");

		/* 5. Deletes d2a.jar */
		InstallerHelper.deleteDirOrFile(libPath + "d2a.jar");

		/* 6. Deletes d2aObf.jar */
		InstallerHelper.deleteDirOrFile(libPath + "d2aObf.jar");

		/* 7. Deletes d2aHelp.jar */
		InstallerHelper.deleteDirOrFile(libPath + "d2aHelp.jar");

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

		/* 19. Deletes xml.jar */
		InstallerHelper.deleteDirOrFile(libPath + "xml.jar");

		/* 20. Deletes /META-INF/ directory */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + "META-INF");

		/* 21. Deletes /jre15 directory */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + JRE15);

		/* 22. Deletes /viewer directory */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + "viewer");

		/* 23. Deletes /seccomp.properties file. */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + SECCOMP_PROPERTIES);

		/* 24. Deletes formList.xml files under lib/download. */
		InstallerHelper.deleteListFiles(libPath + File.separator + "download", "formList.xml");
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
		// Only three options are carried over from v3. A key present in the old file overwrites
		// the shipped value in the new eciOptions.properties; an absent key leaves the shipped
		// value.
		final TextFileConfig oldProperties = new TextFileConfig(targetDir + File.separator + OLD_ECI_OPTIONS_PROPERTIES);

		/* 1. AUTO_RECOVERY_INVERVAL */
		// @optional
		if (oldProperties.getProperty("option.auto.recovery.interval") != null) {
			newProperties.setProperty("option.auto.recovery.interval",
					oldProperties.getProperty("option.auto.recovery.interval"));
		}

		/* 2. PROXY_HOST */
		// @optional
		if (oldProperties.getProperty("option.proxy.host") != null) {
			newProperties.setProperty("option.proxy.host", oldProperties.getProperty("option.proxy.host"));
		}

		/* 3. PROXY_PORT */
		// @optional
		if (oldProperties.getProperty("option.proxy.port") != null) {
			newProperties.setProperty("option.proxy.port", oldProperties.getProperty("option.proxy.port"));
		}

		/* save eciOption.properties */
		newProperties.save();
	}

}
