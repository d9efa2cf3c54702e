/*
 * Starts the D2A client in one of three ways, chosen by the first command-line argument: the
 * interactive window, batch import, or batch printing of trustee certificates. main parses the
 * arguments into static fields, checks them, then calls the startup method for that mode. Each
 * startup path goes through doBaseStartup, which sets up locale and look and feel, builds the
 * factory (filling the static model, controller and window), shows the window and recovers the
 * newest auto-save file. Both batch modes run their work on a background thread while a modal
 * progress dialog blocks the caller, then end the JVM. The three getters hand those shared static
 * instances to EciFactory.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.DateISO8601;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds its model, controller and window in static fields, so all instances and the static startup
 * code share the ones made by the most recent constructor call.
 */
public class ExternalD2aEciFactory extends EciFactory {
	private static final Logger logger = Logger.getLogger( ExternalD2aEciFactory.class);
	/**
	 * Null until the constructor runs, and the constructor only runs inside doBaseStartup.
	 */
	private static EciWindowController controller;
	private static EciWindowModel model;
	private static EciWindow window;
	private static final String aliasParam = "-alias";
	/**
	 * Set by processCommandLine when the first argument is the batch import flag. It is never true
	 * at the same time as batchPrintTrusteeCerts.
	 */
	private static boolean batchImport = false;
	private static final String batchImportParam = "-batchimport";
	private static final String batchPrintTrusteeCertParam = "-printTrusteeCerts";
	private static boolean batchPrintTrusteeCerts = false;
	private static final String dateFromParam = "-printDateStart";
	private static final String dateToParam = "-printDateEnd";
	private static String directoryName = null;
	private static final String directoryParam = "-directory";
	private static boolean doNotSubmit = false;
	private static final String doNotSubmitParam = "-doNotSubmit";
	/**
	 * Filled by batchImportStartup, either from a directory listing or as a one-element array
	 * holding the single file.
	 */
	private static File[] fileList = null;
	private static String fileName = null;
	private static final String fileParam = "-file";
	private static final String helpParam = "-help";
	private static boolean keepOutput = false;
	private static final String keepOutputParam = "-keepoutput";
	private static String keyAlias = null;
	private static final String keyPassParam = "-keypass";
	private static String keyPassword = null;
	private static String keystorePassword = null;
	/**
	 * The batch worker thread; the worker's finally block sets it back to null.
	 */
	private static Thread myThread;
	/**
	 * The defaults for both print dates are set in main and replaced by any -printDateStart or
	 * -printDateEnd values.
	 */
	private static java.util.Date printDateEnd;
	private static java.util.Date printDateStart;
	private static ProgressDialog progress = null;
	private static final String storePassParam = "-storepass";
	static boolean waitingCancelled = true;

	static JDialog waitingDialog = null;

	/**
	 * The properties URL must be set before StatsProperties.getInstance is called. The factory
	 * must be constructed before window.pack, because the constructor is what assigns the static
	 * window. The splash is brought to the front again because showing the main window can cover
	 * it.
	 */
	private static void doBaseStartup(boolean showSplashScreen) throws Exception {
		// set default locale to Australian English so that date format, currency etc uses Australian standards
		Locale.setDefault(new Locale("en", "AU"));
		StatsProperties.setPropertiesURL("eci.properties");
		StatsProperties props = StatsProperties.getInstance();
		try {
			UIManager.setLookAndFeel(props.getPropertyEx("application.laf"));

		} catch (Exception e) {
			// A look and feel that is missing or unsupported is only logged, so startup continues
			// with the platform default.
			LogMgr.log("The look and feel specified in eci.properties is not supported on this platform.\nD2A will continue by using the default for this java installation.", e);
		}
		SplashScreen ss = null;
		if (showSplashScreen) {
			ss = new SplashScreen(null, false, null);
			ss.showDialog(Integer.parseInt(props.getProperty("splashScreen.width", "320")),
					Integer.parseInt(props.getProperty("splashScreen.height", "245")));
		}
		new ExternalD2aEciFactory();
		window.pack();

		StatsUtil.setLocation(window, 10);
		window.setVisible(true);
		if (showSplashScreen) {
			if (ss.isVisible()) {
				ss.toFront();
			}
		}
		doRecoverLastCrash();
	}

	/**
	 * Tries the auto-save files from newest to oldest and opens the first one that loads. Temp
	 * files are then removed and auto-save restarted, even when there was nothing to recover.
	 */
	private static void doRecoverLastCrash() {
		File[] tmpFiles = model.listTempFiles();
		File recover = null;
		// Keyed by modification time. Files that share a timestamp collapse into one map entry, so
		// only the last one put is ever tried.
		HashMap fMap = new HashMap();
		if ((tmpFiles != null) && (tmpFiles.length > 0)) {
			long[] dates = new long[tmpFiles.length];
			for (int i = 0; i < tmpFiles.length; i++) {
				dates[i] = tmpFiles[i].lastModified();
				fMap.put(dates[i], tmpFiles[i]);
			}
			// The sort is ascending and the loop walks it backwards. For example, times 100, 300,
			// 200 sort to 100, 200, 300, so the file stamped 300 is tried first, then 200.
			java.util.Arrays.sort(dates);
			boolean recoverDone = false;
			for (int i = tmpFiles.length - 1; (i >= 0) && !recoverDone; i--) {
				recover = (File) fMap.get(dates[i]);
				if (recover != null) {
					try {
						LogMgr.logDebug("Attempt to recover " + recover.getAbsolutePath());
						FormChooserTreeNode choice = model.open(recover.getAbsoluteFile());
						// Clearing the file after opening it means a later save will not write
						// over the temp file it was recovered from.
						model.setFile(null);
						window.show(choice);
						recoverDone = true;
					} catch (OutOfMemoryError ome) {
						ClientUtil.outOfMemHalt(ome);
					} catch (Exception e) {
						// A failed file is set aside so it is not retried on the next start: an
						// empty file is deleted, any other is renamed with a trailing "~".
						if (recover.length() == 0) {
							recover.delete();
						} else {
							recover.renameTo(new File(recover.getAbsolutePath() + "~"));
						}
						e.printStackTrace();
					}
				}

			}
			if (!recoverDone) {
				LogMgr.logError("D2A failed to recover auto save files");
			}
		}
		model.removeTempFiles();
		model.autoSave();
	}

	/**
	 * Expects exactly one of directoryName and fileName to be set, as doBatchImport checks. If the
	 * input cannot be found or read, it shows a warning and returns before any window is built,
	 * and main then returns normally.
	 */
	private static void batchImportStartup() throws Exception {
		if (directoryName != null) {
			File f = new File(directoryName);
			if (!f.exists() || !f.isDirectory()) {
				showWarning(null, "Directory " + f.getPath() + " not found");
				return;
			}
			fileList = f.listFiles(new FilenameFilter() {
				// Accepts only regular entries whose names end in ".xml", matched
				// case-sensitively. Subdirectories are skipped, and so is any entry whose
				// canonical path cannot be resolved.
				public boolean accept(File dir, String name) {
					try {
						String fileName = dir.getCanonicalPath() + File.separator + name;
						File fAccept = new File(fileName);
						return !fAccept.isDirectory() && name.endsWith(".xml");
					} catch (IOException ioe) {
						return false;
					}
				}
			});
			// listFiles returns null when the directory cannot be read, which is different from an
			// empty array for a readable directory with no XML files.
			if (fileList == null) {
				showWarning(null, "Directory " + f.getPath() + " could not be read");
				return;
			}
			// fileList contains files in directory
		} else {
			File f = new File(fileName);
			if (!f.exists() || f.isDirectory()) {
				showWarning(null, "File " + f.getPath() + " not found");
				return;
			}
			fileList = new File[1];
			fileList[0] = f;
		}
		// No splash screen in batch mode.
		doBaseStartup(false);
		StatsProperties props = StatsProperties.getInstance();
		progress = new ProgressDialog(window, true, null);
		int width = Integer.parseInt(props.getProperty("xbrl.batch20.Import.width", "400"));
		int height = Integer.parseInt(props.getProperty("xbrl.batch20.Import.height", "110"));
		progress.setTitle(props.getProperty("xbrl.batch20.Import.title", "Batch XBRL 2.0 Import"));
		progress.setDescription("Starting Batch Import");

		ExternalD2aEciFactory.myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogMgr.logDebug("Starting batch import");
					if (model.batchImport(progress, fileList, keystorePassword, keyAlias, keyPassword, false, keepOutput,
							doNotSubmit)) {
						LogMgr.logDebug("Batch Import completed.");
					} else {
						showWarning(ExternalD2aEciFactory.window, "Batch Import completed (WITH ERRORS)");
					}
				} catch (Exception e) {
					LogMgr.logError("Error in batch import", e);
					showWarning(ExternalD2aEciFactory.window, "An error occurred in batch import");
				} finally {
					myThread = null;
					progress.close();
				}
			}
		});
		// The worker closes the progress dialog in its finally block, which releases the modal
		// showDialog below whether the import succeeded, failed or threw.
		myThread.start();
		try {
			progress.showDialog(width, height);
		} catch (CancelledException ce) {
		}
		System.exit(0);
	}

	/**
	 * Any exception from argument checks or startup, including the deliberate ones thrown after a
	 * help dialog, is logged here and ends the process with status 1.
	 */
	public static void main(String[] args) {
		logger.info("Start: Total memory size is : " + Runtime.getRuntime().totalMemory() + "; Max memory size is : "
				+ Runtime.getRuntime().maxMemory());
		// By default the print window runs from getDateFromNow(-1000) to getDateFromNow(1000),
		// unless the command line supplies dates.
		printDateStart = DateISO8601.getDateFromNow(-1000).getTime();
		printDateEnd = DateISO8601.getDateFromNow(1000).getTime();
		try {
			processCommandLine(args);
			if (batchImport) {
				doBatchImport();
			} else if (batchPrintTrusteeCerts) {
				doBatchPrintTrustee();
			} else {
				doBaseStartup(true);
			}
		} catch (Exception e) {
			LogMgr.log("Can't start application.", e);
			System.exit(1);
		}
	}

	private static void doBatchPrintTrustee() throws Exception {
		// Equal start and end dates are allowed; only a start strictly after the end is rejected.
		if (printDateStart.after(printDateEnd)) {
			showHelp(null, "Print start date cannot be after print end date");
			throw new Exception();
		}

		printTrusteeCertsStartup();

	}

	private static void doBatchImport() throws Exception {
		// Exactly one of -file and -directory must be given. Both missing and both present are
		// rejected in the same way.
		if (((fileName == null) && (directoryName == null)) || ((fileName != null) && (directoryName != null))) {
			showHelp(null, "One of file or directory name must be specified for batch import.");
			throw new Exception();
		}
		// The key password falls back to the keystore password, but only when a keystore password
		// and an alias were both given without -keypass.
		if ((keystorePassword != null) && (keyAlias != null) && (keyPassword == null)) {
			keyPassword = keystorePassword;
		}
		batchImportStartup();
	}

	/**
	 * The first argument picks the mode. Options are read only from index 1, so they count only
	 * after a mode flag. With no arguments neither flag is set, and main starts the interactive
	 * window. Matching is case-insensitive, and if an option is repeated the later value wins.
	 */
	private static void processCommandLine(String[] args) throws Exception {
		if (args.length > 0) {
			if (args[0].equalsIgnoreCase(helpParam)) {
				showHelp(null, null);
				throw new Exception();
			} else if (args[0].equalsIgnoreCase(batchImportParam)) {
				batchImport = true;
			} else if (args[0].equalsIgnoreCase(batchPrintTrusteeCertParam)) {
				batchPrintTrusteeCerts = true;
			} else {
				showHelp(null, "Invalid command line option: " + args[0]);
				throw new Exception();
			}
		}

		for (int i = 1; i < args.length; i++) {
			if (batchImport) {
				// Each option that takes a value checks that a next argument exists, then uses i++
				// to skip past that value.
				if (args[i].equalsIgnoreCase(aliasParam)) {
					if (i + 1 >= args.length) {
						showHelp(null, "Alias not specified");
						throw new Exception();
					}
					keyAlias = args[i + 1];
					i++;
				} else if (args[i].equalsIgnoreCase(keyPassParam)) {
					if (i + 1 >= args.length) {
						showHelp(null, "Key password not specified");
						throw new Exception();
					}
					keyPassword = args[i + 1];
					i++;
				} else if (args[i].equalsIgnoreCase(storePassParam)) {
					if (i + 1 >= args.length) {
						showHelp(null, "Keystore password not specified");
						throw new Exception();
					}
					keystorePassword = args[i + 1];
					i++;
				} else if (args[i].equalsIgnoreCase(keepOutputParam)) {
					// The value is optional. "-keepoutput false -file a.xml" sets false and
					// consumes "false". "-keepoutput -file a.xml" sets true and leaves "-file" for
					// the next pass of the loop.
					if (i + 1 < args.length) {
						if (args[i + 1].equalsIgnoreCase("true")) {
							keepOutput = true;
							i++;
						} else if (args[i + 1].equalsIgnoreCase("false")) {
							keepOutput = false;
							i++;
						} else {
							keepOutput = true;
						}
					} else {
						keepOutput = true;
					}
				} else if (args[i].equalsIgnoreCase(doNotSubmitParam)) {
					// Parsed the same way as -keepoutput: an explicit true or false is consumed,
					// and anything else means true and is not consumed.
					if (i + 1 < args.length) {
						if (args[i + 1].equalsIgnoreCase("true")) {
							doNotSubmit = true;
							i++;
						} else if (args[i + 1].equalsIgnoreCase("false")) {
							doNotSubmit = false;
							i++;
						} else {
							doNotSubmit = true;
						}
					} else {
						doNotSubmit = true;
					}
				} else if (args[i].equalsIgnoreCase(fileParam)) {
					if (i + 1 >= args.length) {
						showHelp(null, "File name not specified");
						throw new Exception();
					}
					fileName = args[i + 1];
					i++;
				} else if (args[i].equalsIgnoreCase(directoryParam)) {
					if (i + 1 >= args.length) {
						showHelp(null, "Directory name not specified");
						throw new Exception();
					}
					directoryName = args[i + 1];
					i++;
				} else {
					showHelp(null, "Invalid batch import option: " + args[i]);
					throw new Exception();
				}
			} else if (batchPrintTrusteeCerts) {
				if (args[i].equalsIgnoreCase(dateFromParam)) {
					if (i + 1 >= args.length) {
						showHelp(null, "Print date FROM not specified");
						throw new Exception();
					}
					String val = args[i + 1];
					java.util.Date d = StatsUtil.convertDate(val);
					// A null result from StatsUtil.convertDate is taken to mean an unparseable
					// date.
					if (d == null) {
						showHelp(null, "Print date FROM was not specified or was in an invalid format");
						throw new Exception();
					} else {
						printDateStart = d;
					}
					i++;
				} else if (args[i].equalsIgnoreCase(dateToParam)) {
					if (i + 1 >= args.length) {
						showHelp(null, "Print date TO not specified");
						throw new Exception();
					}
					String val = args[i + 1];
					java.util.Date d = StatsUtil.convertDate(val);
					if (d == null) {
						showHelp(null, "Print date TO was not specified or was in an invalid format");
						throw new Exception();
					} else {
						printDateEnd = d;
					}
					i++;
				} else {
					showHelp(null, "Invalid print batch trustee certs option: " + args[i]);
					throw new Exception();
				}
			} else {
				showHelp(null, "Invalid option: " + args[i]);
				throw new Exception();
			}
		}
	}

	/**
	 * Follows the same pattern as the batch import: a base startup without splash, a modal
	 * progress dialog, a worker thread that closes it, then exit with status 0.
	 */
	private static void printTrusteeCertsStartup() throws Exception {
		doBaseStartup(false);
		StatsProperties props = StatsProperties.getInstance();
		progress = new ProgressDialog(window, true, null);
		int width = Integer.parseInt(props.getProperty("batchPrintCerts.progress.width", "400"));
		int height = Integer.parseInt(props.getProperty("batchPrintCerts.progress.height", "110"));
		progress.setTitle(props.getProperty("batchPrintCerts.title", "Batch Print Trustee Certs"));
		progress.setDescription("Starting Batch Trustee Certificate Print");

		ExternalD2aEciFactory.myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (model.batchPrintCerts(progress, printDateStart, printDateEnd)) {
						LogMgr.logDebug("Batch Print Trustee Certs completed.");
					} else {
						showWarning(ExternalD2aEciFactory.window, "Batch Print Trustee Certificates completed (WITH ERRORS)");
					}
				} catch (Exception e) {
					LogMgr.logError("Error in batch print trustee certificates", e);
					showWarning(ExternalD2aEciFactory.window, "An error occurred in batch print trustee certificates");
				} finally {
					myThread = null;
					progress.close();
				}
			}
		});
		myThread.start();
		try {
			progress.showDialog(width, height);
		} catch (CancelledException ce) {
		}
		System.exit(0);
	}

	/**
	 * A given message is shown above the usage text, separated by a blank line. The usage spells
	 * options in mixed case, which still works because parsing ignores case.
	 */
	private static void showHelp(Component parent, String msg) {
		String dialogText = "";
		if (msg != null) {
			dialogText = msg + "\n\n";
		}

		dialogText += "D2A usage:\n";
		dialogText += "<no args>      normal execution\n";
		dialogText += "\n";
		dialogText += "-batchImport [-file <import file> | -directory <import directory>] [-keepOutput] [-doNotSubmit]\n";
		dialogText += "[-storePass <keystore password>] [-alias <key alias>] [-keyPass <key password>]\n";
		dialogText += "\n";
		dialogText += "-printTrusteeCerts [-printDateStart <yyyy-mm-dd hh:mm:ss>] [-printDateEnd <yyyy-mm-dd hh:mm:ss>]\n";
		dialogText += "\n";
		dialogText += "-help";
		JOptionPane.showMessageDialog(parent, dialogText);
	}

	private static void showWarning(Component parent, String msg) {
		JOptionPane.showMessageDialog(parent, msg, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Each construction replaces the shared static model, controller and window. The Bouncy Castle
	 * provider is registered here before any of them are built; a repeated registration adds no
	 * second copy.
	 */
	public ExternalD2aEciFactory() throws Exception {
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		model = new EciWindowModel();
		controller = new EciWindowController();
		window = new EciWindow();
		window.setupWindow();
	}

	@Override
	protected EciWindowController getCurrentController() {
		return controller;
	}

	@Override
	protected EciWindowModel getCurrentModel() {
		return model;
	}

	@Override
	protected EciWindow getCurrentWindow() {
		return window;
	}

}
