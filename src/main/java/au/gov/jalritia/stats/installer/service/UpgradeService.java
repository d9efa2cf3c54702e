package au.gov.jalritia.stats.installer.service;

import static au.gov.jalritia.stats.installer.constant.D2aConstants.*;

import au.gov.jalritia.stats.installer.helper.InstallerHelper;
import au.gov.jalritia.stats.installer.util.Config;
import au.gov.jalritia.stats.installer.util.TextFileConfig;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Upgrades an installed package in place. upgrade() fixes the step order, and subclasses supply
 * the servlet URL key, the eciOptions.properties carry-over and the version-specific deletions.
 * getServletUrl must be overridden, because the null returned by default reaches
 * InstallerHelper.getEnvironment and throws there.
 */
public abstract class UpgradeService {

	/**
	 * The directory contains environment configuration files.
	 */
	private static String ENVIRONMENT = "environment";

	/**
	 * New eci.p12 file - default and recommended eci.p12
	 */
	private static String ECI_NEW_P12 = "eci-new.p12";

	/**
	 * The root directory of D2Ax package.
	 */
	private String targetDir = null;

	/**
	 * UpgradeService constructor.
	 * 
	 * @param targetDir
	 *            the target directory of D2Ax package
	 * @param environment
	 *            the environment
	 */
	public UpgradeService(final String targetDir, final String environment) {
		this.targetDir = targetDir;
		this.environment = environment;
	}

	/**
	 * It is mandatory property.
	 */
	private String environment;

	/**
	 * Start upgrade process.
	 */
	public void upgrade() throws IOException {

		/*
		 * Config class handles key/value pair exclude blank line and comments. Create
		 * <File> of eci.properties
		 */
		final TextFileConfig newProperties = new TextFileConfig(targetDir + File.separator + NEW_ECI_PROPERTIES);
		// Order matters here. Every step reads either eci_old.properties or the environment
		// directory, and both are deleted only in step 9, so the deletions must stay last. An
		// IOException in an earlier step stops the run before anything is deleted, which leaves
		// the old files in place. jar.file, read in step 3 from the chosen environment's file,
		// decides which client jar steps 6, 7 and 9 keep.
		final TextFileConfig oldProperties = new TextFileConfig(targetDir + File.separator + OLD_ECI_PROPERTIES);

		/*
		 * 1. Update the new eci.properties from old eci.properties. properties.
		 */
		updateNewPropertiesWithOldData(oldProperties, newProperties);

		/*
		 * 2. Get common properties from environment.propties. Update common properties
		 * into new eci.properties.
		 */
		final Config envProperties = getEnvironmentProperties(targetDir, getServletUrl(oldProperties));

		/* 3. Preserve the dynamic jar file. */
		final String jarFile = envProperties.getProperty(JAR_FILE);

		/* 4. Merge common properties into new eci.properties. */
		newProperties.merge(envProperties);

		/* save eci.properties */
		newProperties.save();

		/* 5. Update eciOptions.properties file */
		updateEciOptionsProperties(targetDir);

		/* 6. Update D2A.lax file */
		InstallerHelper.updateD2aLax(targetDir, jarFile);

		/* 7. Update eciClient.bat file */
		InstallerHelper.updateEciClientBat(targetDir, jarFile);

		// 8. Update keystore file
		updateKeyStore(targetDir, environment, getServletUrl(oldProperties));

		/* 9. Remove common unused files/jar */
		removeCommonUnusedFiles(targetDir, jarFile);

		/* 10. Remove other unused files/jar */
		removeOtherUnusedFiles(targetDir);
	}

	/**
	 * Update eciOptions.properties file
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected void updateEciOptionsProperties(final String targetDir) throws IOException {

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
	protected String getServletUrl(TextFileConfig oldProperties) {
		// The base class has no key to read, and every subclass overrides this.
		return null;
	}

	/**
	 * Update the new eci.properties from old eci.properties. properties.
	 *
	 * @param oldProperties
	 *            the old properties
	 * @param newProperties
	 *            the new properties
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected void updateNewPropertiesWithOldData(final TextFileConfig oldProperties,
			final TextFileConfig newProperties) throws IOException {

		// Only these eleven keys are carried over from the old file. Every other key keeps the
		// value shipped in the new eci.properties until the environment merge in upgrade().
		newProperties.setProperty("application.home", oldProperties.getProperty("application.home"));
		newProperties.setProperty("entity.id", oldProperties.getProperty("entity.id"));

		newProperties.setProperty("crypto.usage.level",
				oldProperties.getProperty("crypto.usage.level"));

		newProperties.setProperty("certificate.request.email.from",
				oldProperties.getProperty("certificate.request.email.from"));
		newProperties.setProperty("certificate.request.email.to",
				oldProperties.getProperty("certificate.request.email.to"));

		newProperties.setProperty("form.request.email.from",
				oldProperties.getProperty("form.request.email.from"));
		newProperties.setProperty("form.request.email.to",
				oldProperties.getProperty("form.request.email.to"));

		newProperties.setProperty("submit.email.from",
				oldProperties.getProperty("submit.email.from"));
		newProperties.setProperty("submit.email.to", oldProperties.getProperty("submit.email.to"));

		newProperties.setProperty("upgrade.downloader.from",
				oldProperties.getProperty("upgrade.downloader.from"));
		newProperties.setProperty("upgrade.downloader.to", oldProperties.getProperty("upgrade.downloader.to"));

		/* save eci.properties */
		newProperties.save();
	}

	/**
	 * 2. Get Environment environment.properties file from targetDir/environment/
	 * {development|test|education|forms|maintenance|production |localhost}
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * @param servletUrl
	 *            the servlet url
	 * @return the common properties
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private Config getEnvironmentProperties(final String targetDir, final String servletUrl) throws IOException {
		// Example: a servlet URL containing "eduweb" reads
		// targetDir/environment/education/environment.properties.
		return new TextFileConfig(targetDir + File.separator + ENVIRONMENT + File.separator
				+ InstallerHelper.getEnvironment(servletUrl) + File.separator + ENVIRONMENT_PROPERTIES);
	}

	/**
	 * Removes the common unused files. 1.Deletes /eci_old.properties 2.Deletes
	 * /eciOptions_old.properties 3.Deletes /environment directory and files
	 * 4.Deletes D2aMapi.exe 5.Deletes seccomp.properties file. 6.Deletes the
	 * unused d2a client jar file
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * @param jarFile
	 *            the jar file
	 */
	private void removeCommonUnusedFiles(final String targetDir, final String jarFile) {
		/* 1. Deletes /eci_old.properties - <File> */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + OLD_ECI_PROPERTIES);

		/* 2. Deletes /eciOptions_old.properties - <File> */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + OLD_ECI_OPTIONS_PROPERTIES);

		/* 3. Deletes /environment folder - <Directory> */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + ENVIRONMENT);

		/* 4. Deletes D2aMapi.exe - <File> */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + D2A_MAPI);

		/* 5. Deletes seccomp.properties file. */
		InstallerHelper.deleteDirOrFile(targetDir + File.separator + SECCOMP_PROPERTIES);

		/* 6. Deletes the unused d2a client jar file. */
		InstallerHelper.removeUnusedD2aJar(targetDir, jarFile);

	}

	/**
	 * Remove version specific other unused file jar.
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 */
	protected void removeOtherUnusedFiles(final String targetDir) {
		// do nothing
	}

	/**
	 * Copies eci-new.p12 from the environment directory to the package root
	 * directory.
	 * 
	 * @param userInstallDirPath
	 *            the package root path
	 * 
	 * @param installEnv
	 *            the installEnv
	 * 
	 * @param servletUrl
	 *            the servlet url
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void updateKeyStore(final String userInstallDirPath, final String installEnv, final String servletUrl)
			throws IOException {

		// installEnv is used only in this message, and v3 and v4 pass an empty string. print adds
		// no line break.
		System.out.print("InstallEnv3: " + installEnv);
		System.err.print("InstallEnv3: " + installEnv);

		// This must run before step 9 deletes the environment directory. copyFileToDirectory
		// overwrites an existing eci-new.p12 in the root. It throws IOException if the source is
		// missing, which ends the upgrade before any deletion.
		FileUtils.copyFileToDirectory(new File(
				userInstallDirPath + File.separator + ENVIRONMENT + File.separator
						+ InstallerHelper.getEnvironment(servletUrl) + File.separator + ECI_NEW_P12),
				new File(userInstallDirPath));
		System.out.println("Update eci-new.p12 ... done.");
	}
}
