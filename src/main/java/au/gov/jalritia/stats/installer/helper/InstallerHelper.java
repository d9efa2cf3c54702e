package au.gov.jalritia.stats.installer.helper;

import static au.gov.jalritia.stats.installer.constant.D2aConstants.*;

import au.gov.jalritia.stats.installer.util.TextFileConfig;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class InstallerHelper {

	/**
	 * The root directory of D2Ax package.
	 */
	private String targetDir;

	/**
	 * Checks v3.x.x.
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * 
	 * @return true, if is version3
	 */
	public static boolean isVersion3(final String targetDir) {
		// A jre15 directory under the package root marks a v3.x.x install. The v3 upgrade deletes
		// that directory, so this check is false afterwards.
		final File jreDir = new File(targetDir + File.separator + "jre15");

		return jreDir != null && jreDir.isDirectory();
	}

	/**
	 * Checks v4.x.x.
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * 
	 * @return true, if is version4
	 */
	public static boolean isVersion4(final String targetDir) {
		// A jre16 directory marks v4.x.x. The two checks are independent, so a root holding both
		// directories passes both.
		final File jreDir = new File(targetDir + File.separator + "jre16");

		return jreDir != null && jreDir.isDirectory();
	}

	public static String getEnvironment(String servletUrl) {
		// Lower-casing makes the host match case-insensitive.
		servletUrl = servletUrl.toLowerCase();
		if (servletUrl.indexOf("tstweb") > 0) {
			return TEST;
		} else if (servletUrl.indexOf("eduweb") > 0) {
			return EDUCATION;
		} else if (servletUrl.indexOf("frmweb") > 0) {
			return FORMS;
		} else if (servletUrl.indexOf("d2axm.jalritia.gov.au") > 0) {
			return MAINTENANCE;
		} else if (servletUrl.indexOf("d2ax.jalritia.gov.au") > 0) {
			return PRODUCTION;
		} else if (servletUrl.indexOf(LOCALHOST) > 0) {
			return LOCALHOST;
		} else {
			return DEVELOPMENT;
		}
	}

	/**
	 * delete directory and file.
	 * 
	 * @param filePath
	 *            the file path
	 */
	public static void deleteDirOrFile(final String filePath) {
		// deleteQuietly never throws. A missing path is ignored, and a directory is removed
		// together with its contents.
		FileUtils.deleteQuietly(new File(filePath));
	}

	/**
	 * Deletes directory element.
	 * 
	 * @param directory
	 *            the filePath
	 * @param fileName
	 *            the name of the file to delete
	 */
	public static void deleteListFiles(final String directory, final String fileName) {

		// files to be deleted
		final IOFileFilter fileFilter = FileFilterUtils.nameFileFilter(fileName);

		// TrueFileFilter as the directory filter makes the search recurse into every subdirectory,
		// so each file named fileName is deleted at any depth.
		Collection<File> listFiles = FileUtils.listFiles(new File(directory), fileFilter, TrueFileFilter.INSTANCE);

		if (listFiles != null && !listFiles.isEmpty()) {
			for (final File file : listFiles) {
				FileUtils.deleteQuietly(file);
			}
		}
	}

	/**
	 * Removes the unused d2a client jar from lax.class.path in D2A.lax.
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * @param jarFile
	 *            the jar file in use
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static void updateD2aLax(final String targetDir, final String jarFile) throws IOException {
		/* Config class handles key/value pair exclude blank line and comments. */
		final TextFileConfig d2aLax = new TextFileConfig(targetDir + File.separator + "D2A.lax");
		String laxClassPath = d2aLax.getProperty("lax.class.path");

		// Only an exact match on the plain jar name keeps that jar on the class path; null or any
		// other value drops the plain entry instead. replaceFirst takes a regular expression, so
		// the dots match any character, and only the first occurrence is removed.
		if (jarFile != null && jarFile.equals(EXTERNAL_JAR_WITH_DEPENDENCIES)) {
			/*
			 * remove obscured/unused jar file in lax.class.path
			 */
			laxClassPath = laxClassPath.replaceFirst("lib/" + EXTERNAL_JAR_WITH_DEPENDENCIES_OBF, "");
		} else {
			/*
			 * remove original/unused jar file in lax.class.path
			 */
			laxClassPath = laxClassPath.replaceFirst("lib/" + EXTERNAL_JAR_WITH_DEPENDENCIES, "");
		}

		d2aLax.setProperty("lax.class.path", laxClassPath);
		d2aLax.save();
	}

	/**
	 * Update eciClient.bat files
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 * @param jarFile
	 *            the jar file in use
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static void updateEciClientBat(final String targetDir, final String jarFile) throws IOException {
		// This follows the same rule as updateD2aLax: only the plain jar name leaves eciClient.bat
		// untouched. In every other case, null included, it is rewritten to the _OBF jar.
		/* Update eciClient.bat file - <File> */
		final File eciClient = new File(targetDir + File.separator + "eciClient.bat");
		// An install without eciClient.bat, as an upgrade may be, has nothing to rewrite.
		if ((jarFile == null || !jarFile.equals(EXTERNAL_JAR_WITH_DEPENDENCIES)) && eciClient.isFile()) {

			// The file is read and written back with the platform default charset.
			String commandLine = FileUtils.readFileToString(eciClient);
			// Running this again changes nothing. After replacement the text reads
			// "...dependencies-obf.jar", and the pattern no longer matches because "obf" is not
			// "jar".
			commandLine = commandLine.replaceFirst(EXTERNAL_JAR_WITH_DEPENDENCIES, EXTERNAL_JAR_WITH_DEPENDENCIES_OBF);
			FileUtils.writeStringToFile(eciClient, commandLine);

		}

	}

	/**
	 * Deletes Unused Jar/Files
	 * 
	 * @param targetDir
	 *            the root directory of D2Ax package
	 */
	public static void removeUnusedD2aJar(final String targetDir, final String jarFile) {
		// This follows the same rule as updateD2aLax, so the jar deleted here is the one dropped
		// from lax.class.path. Example: a null jar.file deletes the plain jar and keeps the _OBF
		// one.
		if (jarFile != null && jarFile.equals(EXTERNAL_JAR_WITH_DEPENDENCIES)) {
			deleteDirOrFile(targetDir + File.separator + LIB + File.separator + EXTERNAL_JAR_WITH_DEPENDENCIES_OBF);
		} else {
			deleteDirOrFile(targetDir + File.separator + LIB + File.separator + EXTERNAL_JAR_WITH_DEPENDENCIES);
		}
	}

}
