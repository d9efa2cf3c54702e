/*
 * Checks whether a D2A upgrade is available for the entity's primary ABN and, if the user agrees,
 * downloads the installer into the working directory, starts it and exits the application. Open
 * forms are closed before the check. An UpgradeDownloader built from StatsProperties handles both
 * the version check and the download. The controller given to the constructor supplies the help
 * button shown in the confirmation dialog.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.UpgradeDownloader;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 *
 * An action called by {@link EciWindowController} to
 * check D2A for upgrade.
 *
 */
public class CheckUpgradeAction extends MonitorAction
{
    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(CheckUpgradeAction.class);

    /**
     * The controller instance, to get children window components
     */
    private EciWindowController eciWindowController;
    

    /**
     * Constructor.
     *
     * @param controller the controller instance, to get children
     *        window components
     */
    public CheckUpgradeAction(EciWindowController controller)
    {
        // Menu text, progress dialog title and size come from StatsProperties with defaults; a
        // non-integer size property makes Integer.parseInt throw.
        super(
            StatsProperties.get("file.checkUpgrade.text", "Check for D2A upgrade..."),
            EciFactory.getWindow(),
            StatsProperties.getInstance().getProperty("upgrade.downloader.title", "Checking upgrade for D2A"),
            Integer.parseInt(StatsProperties.get("upgrade.downloader.width", "400")),
            Integer.parseInt(StatsProperties.get("upgrade.downloader.height", "110")));

        eciWindowController = controller;
    }

    /** {@inheritDoc} */
    @Override
    public void monitoredAction(ActionEvent actionEvent) throws Exception
    {
        setDescription("prepare request details...");
        // Forms are closed up front because the Yes branch ends in System.exit, which leaves no
        // later point to close them.
        EciFactory.getController().closeFormsAndUpdateUI();
        String primaryABN = EntityDetails.getInstance().getPrimaryABN();
        setPercentComplete(30);

        //Get the instance of the UpgradeDownloader 
        UpgradeDownloader upgradeDownloader = new UpgradeDownloader(StatsProperties.getInstance());

        setDescription("checking upgrade details...");

        // A true result offers the upgrade; false only shows the "upgrade unavailable" message.
        if (upgradeDownloader.hasLatestVersion(primaryABN,
                                                    "5", 
                                                       "3.1")) {
            // The third option is a help button component; showOptionDialog returns the index of
            // the chosen option, so 0 means Yes.
            Object[] options =
                { "Yes", "No", eciWindowController.createHelpButton("ConfirmationSaveChanges") };

            checkInterrupted(); // abort if user pressed the cancel button

            int option =
                JOptionPane.showOptionDialog(EciFactory.getWindow(), StatsProperties
                    .get("upgrade.downloader.upgradeAvailMsg"), "Confirmation", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, // message icon type
                    null, // custom icon
                    options, options[0]); //default selected option;

            checkInterrupted(); // abort if user pressed the cancel button
            
            // Only "Yes" has a case; choosing No or closing the dialog (which returns -1) does
            // nothing.
            switch (option)
            {
                case 0: // "Yes"
                    //Target file for the downloaded installer   
                    File tempFile = new File(System.getProperty("user.dir") + File.separator + StatsProperties.getInstance().getProperty("upgrade.downloader.upgrade.installer", "D2A_Upgrade.zip"));
                    logger.debug(tempFile.getAbsolutePath());
                    setDescription("Downloading latest D2A upgrade installer to " + tempFile.getAbsolutePath());
                    setPercentComplete(60);
                    upgradeDownloader.downloadDirectly(tempFile);
                    String [] args = new String[] {tempFile.getAbsolutePath()};
                    setDescription("");
                    setDescription("Executing the D2A upgrade : " + args[0]);
                    // A zip is handed to the desktop's associated application through
                    // Desktop.open; any other file is run as a command with its path as the only
                    // argument.
                    if (tempFile.getName().toLowerCase().endsWith(".zip")) {
                        Desktop.getDesktop().open(tempFile);
                    } else {
                        Runtime.getRuntime().exec(args);
                    }
                    // The application exits straight after launching the installer, so the break
                    // below is never reached.
                    System.exit(0);
                    break;
            }
        } else {
            JOptionPane.showMessageDialog(EciFactory.getWindow(), StatsProperties.get("upgrade.downloader.upgradeUnAvailMsg"));
        }
    }
}
