/*
 * Downloads blank forms and the entity list from the server for the primary ABN and its child
 * entities, then offers an upgrade installer when the server reports a newer version.
 * monitoredAction works out the credential type and obtains keys and certificates, prompting
 * through refreshKeyStorePassword or a dialog when needed. It then calls downloadForms once per
 * ABN, and each call reads the email and isEntityUpdate fields set earlier in the same run. All
 * requests in one run share a single transaction ID, and progress text and percentage go through
 * the inherited MonitorAction methods.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.FormD2aNotCompatibleException;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowControllerForms;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.eci.client.UpgradeDownloader;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.DownloadFormsReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.RequestBlankFormsSenderHandler;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class RequestBlankFormsAction extends MonitorAction {
    private static final Logger logger = Logger.getLogger(
            RequestBlankFormsAction.class);
    private static final String ERR_ABN_MISMATCH = "ABN for selected certificate (%s) does not match current or primary ABN";
    private static final String MSG_FORMS_COMPATIBLE = "Your forms are compatible with your version of D2A";
    private static final String MSG_FORMS_COMPLETED = "Completed downloading forms.";
    private static final String MSG_FORMS_DOWNLOAD = "Requesting form download for ABN %s (this takes a while)...";
    private static final String MSG_ENTITIES_COMPLETED = "Completed updating entity list.";
    private static final String MSG_ENTITIES_DOWNLOAD = "Requesting entity list for ABN %s (this takes a while)...";
    private static final String MSG_SECURITY_CHECK = "checking security credentials...";
    private static final String MSG_UPGRADE_DOWNLOAD = "Downloading the latest D2A upgrade installer to %s";

    /**
     * Receives the incompatible-forms exception that downloadForms catches, together with the
     * primary ABN and this action.
     */
    private EciWindowControllerForms formsController;
    /**
     * Return address sent with every request of a run; monitoredAction sets it per credential type
     * before any download, using an empty string when nothing else applies.
     */
    private String email = null;
    /**
     * True only when the triggering command matches the entity-update label; it is reset on each
     * run once credentials are resolved, and downloadForms passes it into every request it builds.
     */
    private boolean isEntityUpdate = false;
    /**
     * Menu text, progress dialog title and dialog size come from properties, with a 400 by 110
     * default size; a non-numeric size property makes Integer.parseInt throw here.
     */
    public RequestBlankFormsAction(EciWindowControllerForms formsController) {
        super(StatsProperties.get("file.requestBlnkForms.text",
                "Request All New Blank Forms..."), EciFactory.getWindow(),
                StatsProperties.getInstance().getProperty(
                "form.downloader.title",
                "Getting New Blank Forms"),
                Integer.parseInt(StatsProperties.get("form.downloader.width",
                "400")),
                Integer.parseInt(StatsProperties.get(
                "form.downloader.height", "110")));
        this.formsController = formsController;
        EciAction.addDescriptionAndIcon(this, 0, null,
                "file.requestBlankForms.description",
                "file.requestBlankForms.image");
    }

    /**
     * Chosen once per run in monitoredAction: NON_DC takes precedence over AUS_KEY, which takes
     * precedence over APRA_KEY.
     */
    enum CertificateType {
        APRA_KEY,
        AUS_KEY,
        NON_DC
    }

    @Override
    protected void monitoredAction(ActionEvent actionEvent) throws Exception {
        // One ID per run, passed into every download request and written to the error log if the
        // run fails, so all requests of a run can be matched.
        String transactionID = UUID.randomUUID().toString();
        try { 
        EciFactory.getController().closeFormsAndUpdateUI();
        // The following starts out initialized for a DC user
        int cryptoOptionSender = 3;
        int cryptoOptionReceiver = 3;
        int cryptParamDisplay = 3;
        String description = StatsProperties.getInstance().getProperty(
                "blank.forms.security.description",
                "Please enter password");

        // Get sender (Corp) Key password and store
        KeyAndCertificates keyAndCerts = null;
        CryptParamDialog d = null;
        String keystorePassword = null;
        String keyPassword = null;
        PasswordStore ps = PasswordStore.getInstance();
        EntityDetails entityDetails = EntityDetails.getInstance();
        setDescription(MSG_SECURITY_CHECK);
        CryptUtil cryptUtil = CryptUtilWrapper.getInstance();
        
        CertificateType certificateType;
        if(PasswordStore.isNonDCUser()){
        	certificateType = CertificateType.NON_DC;
        }else if(OptionsModel.getInstance().isAuskeyEnabled()){
        	certificateType = CertificateType.AUS_KEY;
        }else{
        	certificateType = CertificateType.APRA_KEY;
        }

        switch(certificateType) {
		case NON_DC:
            // Non-DC user
            cryptoOptionSender = 2;
            cryptoOptionReceiver = 1;

            cryptParamDisplay = 32;
            description =
                    StatsProperties.get(
                            "blank.forms.security.nokey.description",
                            "Please enter keystore password");
            // A password already entered for this session is reused; otherwise the dialog asks for
            // one, and the cipher.keystore.password property, when set, overrides what was typed
            // because the dialog value is only its default.
            if(PasswordStore.isNonDCNonSecuredActionSessionPasswordValid()) {
                keystorePassword = PasswordStore.getNonDcNonSecuredActionSessionPassword();
            }
            else {
                d = new CryptParamDialog(
                        EciFactory.getWindow(),
                        description, cryptParamDisplay);
                d.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty(
                                "download.security.width", "600")),
                        Integer.parseInt(StatsProperties.getInstance().getProperty(
                                "download.security.height", "400")));
                keystorePassword =
                        StatsProperties.getInstance().getProperty(
                                "cipher.keystore.password",
                                d.getKeyStorePassword());
                // This user entered password can be used only during this action
                PasswordStore.setNonDcNonSecuredActionSessionPassword(keystorePassword);
            }
            // No alias or key password is given for this user, and keyPassword is still null here,
            // so null is what gets stored below.
            keyAndCerts = cryptUtil.getKeyAndCertificates(keystorePassword, null, null);
            // preserve the keystore password, key password and
            // the key and certificates, for later use.
            ps.setKeyStorePassword(keystorePassword);
            ps.setKeyPassword(keyPassword);
            ps.setKeyAndCerts(keyAndCerts);
            ps.setTimeSet(new Date());

            // If the session is not secured, cleanup the
            // password immediately.
            if(!PasswordStore.getHasNonDcNonSecuredActionSessionPasswordBeenEntered()) {
                // When the session flag says no password was entered, the store is cleared through
                // clearInstance right after being filled.
                PasswordStore.clearInstance();
            }
            // A missing submit.email.from becomes an empty string, so the request never carries a
            // null email.
            email = StatsProperties.get("submit.email.from");
            if (email == null) {
                email = "";
            }
            break;

		case APRA_KEY:
            // The user uses a cert which is keystored as a file.
            // Is there a current password kept in the 'PasswordStore' instance?
            if (ps.getKeyStorePassword()==null) {
                // No, so ask the user for a password.
                keyAndCerts = refreshKeyStorePassword(description, cryptUtil, ps);
                // The email is looked up by the alias that refreshKeyStorePassword saved in the
                // store.
                email = cryptUtil.getEmail(ps.getKeyAlias());
            }
            else { // the password is stored, so reload the key and certs if they are missing
                // A stored password with no cached keys reloads them from the stored alias and
                // passwords without prompting the user.
                if(ps.getKeyAndCerts()==null) {
                    ps.setKeyAndCerts(cryptUtil.getKeyAndCertificates(ps.getKeyStorePassword(), ps.getKeyAlias(), ps.getKeyPassword())); 
                }
                keyAndCerts = ps.getKeyAndCerts();
                email = cryptUtil.getEmail(ps.getKeyAlias());
            }
            break;

		case AUS_KEY:
            // The user uses auskey.
            keyAndCerts = AuskeyPasswordHelper.getAuskeyKeyAndCerts();
            // A null result from the auskey helper ends the action quietly, with no download and
            // no refresh.
            if (keyAndCerts == null) {
                return;
            }
            email = "";
            break;
        
		default:
			throw new StatsException("Unexpected Credential Type");
        }

        // abn starts as the selected child entity and is replaced by the primary ABN only for the
        // update and request-all commands.
        String primaryABN = entityDetails.getPrimaryABN(); 
        String abn = entityDetails.getChildABN();
        isEntityUpdate = false;
        // A null event skips every download and goes straight to refreshing entity details and the
        // form list.
        if (actionEvent!=null) {
            // Need to ensure the entity list is refreshed as it could have changed
            String actionCommand = actionEvent.getActionCommand();
            // Update command: only the primary ABN is requested, and isEntityUpdate is true for
            // that request.
            isEntityUpdate = actionCommand.equals(StatsProperties.get("entity.chooser.update.label", "Update"));  
            if (isEntityUpdate) {  // ...that is, just request the entity list
                abn = primaryABN;
                getProgressDialog().setTitle(StatsProperties.get(
                        "EntityChooser.update.dialog.title", "Getting Entity List"));
                setPercentComplete(20);
                setDescription(String.format(MSG_ENTITIES_DOWNLOAD, abn));
                
                downloadForms(abn, keyAndCerts, cryptoOptionSender, cryptoOptionReceiver, transactionID);
                setDescription(MSG_ENTITIES_COMPLETED);
            } else {
                // The request-all command targets the primary ABN; any other command downloads for
                // the currently selected child ABN.
                if(actionCommand.equals(StatsProperties.get("file.requestBlnkForms.text", "Request All New Blank Forms..."))){
                    abn = primaryABN;
                }
                setDescription(String.format(MSG_FORMS_DOWNLOAD, abn));
                setPercentComplete(5);

                downloadForms(abn, keyAndCerts, cryptoOptionSender, cryptoOptionReceiver, transactionID);
                // Only a primary ABN download fans out to the children: the entity list is
                // refreshed after the primary download, then every ABN in the map other than the
                // primary is downloaded in sorted key order.
                if (abn.equals(primaryABN)) {

                    // update sub-entities
                    entityDetails.selectChildEntity(primaryABN);
                    entityDetails.refresh();
                    TreeMap<String, String> abnTree = entityDetails.getChildEntityMapByABN();
                    int treeSize = abnTree.size();
                    String[] childABNs = new String[treeSize];
                    abnTree.keySet().toArray(childABNs);
                    for (int i = 0; i < treeSize; i++) {
                        if (!primaryABN.equals(childABNs[i])) {
                            logger.debug(String.format("downloading child abn %s", childABNs[i]));
                            setDescription(String.format(MSG_FORMS_DOWNLOAD, childABNs[i]));
                            downloadForms(childABNs[i], keyAndCerts, cryptoOptionSender, cryptoOptionReceiver, transactionID);
                            // Integer arithmetic keeps progress between 10 and 70: with 4 entries,
                            // i = 1 gives 10 + 60/4 = 25 and i = 3 gives 10 + 180/4 = 55; the
                            // primary's own index is skipped and sets no progress.
                            setPercentComplete(10 + 60 * i / treeSize);
                        }
                    }
                } else { // we only downloaded the child forms
                    setPercentComplete(70);
                }
            }
        }

        // After all downloads, the primary entity is reselected and entity details and the form
        // list are refreshed; when the form list has a party return list, its entity name is saved
        // against the primary ABN.
        entityDetails.selectChildEntity(primaryABN);
        entityDetails.refresh();
        FormList.getInstance().refresh();
        if (FormList.getInstance().isExistsPartyReturnList()){
            String primaryEntityName = FormList.getInstance().getEntityName();
            entityDetails.setPrimaryEntity(primaryABN, primaryEntityName);
            entityDetails.savePrimaryEntity();
        }
        setDescription(MSG_FORMS_COMPLETED);

        UpgradeDownloader upgradeDownloader = new UpgradeDownloader(StatsProperties.getInstance());
        checkInterrupted();
        // The upgrade check uses the primary ABN. Yes is option index 0, which equals YES_OPTION:
        // it downloads the installer under user.dir, opens a .zip with the desktop handler or runs
        // any other file directly, then exits the JVM, so the final refresh is never reached. No,
        // or closing the dialog, falls to the default case.
        if(upgradeDownloader.hasNewerVersion(primaryABN, "5", "3.1"))
        {
        	Object[] options = { "Yes", "No" };
        	int option = JOptionPane.showOptionDialog(EciFactory.getWindow(),
        			StatsProperties.get("upgrade.downloader.upgradeAvailMsg"),"Confirmation",
        			JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
        			options, options[0]);
        	switch(option) {
        		case JOptionPane.YES_OPTION:
        			File tempFile = new File(System.getProperty("user.dir") + File.separator + StatsProperties.getInstance().getProperty("upgrade.downloader.upgrade.installer", "D2A_Upgrade.zip"));
                	logger.debug(tempFile.getAbsolutePath());
                	setDescription(String.format(MSG_UPGRADE_DOWNLOAD, tempFile.getAbsolutePath()));
                	setPercentComplete(80);
                	upgradeDownloader.downloadDirectly(tempFile);
                	setCompleted();
                	if (tempFile.getName().toLowerCase().endsWith(".zip")) {
                		Desktop.getDesktop().open(tempFile);
                	} else {
                		Runtime.getRuntime().exec(new String[] {tempFile.getAbsolutePath()});
                	}
                	System.exit(0);
                	break;
        		default:
        			break;
        	}
        }
        else {
        setDescription(MSG_FORMS_COMPATIBLE);
        }
        // Finally the entity list is refreshed and this run's ABN is reselected: the primary ABN
        // for update and request-all, otherwise the child selected when the action started.
        entityDetails.refresh();
        entityDetails.selectChildEntity(abn);
        FormList.getInstance().refresh();

        } 
        catch(Exception e) { // log the transaction ID, then rethrow so MonitorAction handles the failure
            // Every Exception is logged with the transaction ID and rethrown for MonitorAction to
            // report; an OutOfMemoryError goes to ClientUtil.outOfMemHalt instead.
            logger.error(String.format("Error in transaction with ID %s.", transactionID), e);
            throw e;
        }
        catch(OutOfMemoryError ome){
            ClientUtil.outOfMemHalt(ome);
        }
    }

    // Ask for the password to the DC Key (sender key)
    private KeyAndCertificates refreshKeyStorePassword(String description, CryptUtil cryptUtil, PasswordStore ps) throws StatsException, Exception {
	    // Prompts for keystore password, alias and key password, checks the key password, then
	    // loads the keys. It saves the passwords, keys, alias and time into ps only for a
	    // non-empty keystore password. DC users who should see the alias get display mode 1 and
	    // the alias prompt text instead of mode 3 and the given description.
	    int cryptParamDisplay = 3;
	    if(PasswordStore.isDCUserAndDisplayAlias()) {
	        cryptParamDisplay = 1;
	        description = StatsProperties.getInstance().getProperty("blank.forms.security.card.description", "Please select alias");
	    }
	    CryptParamDialog dlg = new CryptParamDialog(
	            EciFactory.getWindow(),
	            description, cryptParamDisplay);
	    setDescription("Prompting for key name...");
	    dlg.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty(
	            "download.security.width", "600")),
	            Integer.parseInt(StatsProperties.getInstance().getProperty(
	                    "download.security.height", "400")));
	    // The cipher.keystore.password property wins over what the user typed; the typed value is
	    // only its default.
	    String keystorePassword =
	            StatsProperties.getInstance().getProperty(
	                    "cipher.keystore.password",
	                    dlg.getKeyStorePassword());
	    String keyPassword = dlg.getKeyPassword();
	    // Check if the key password is the same as the keystore password or not
	    try{
	        // Compares the typed key password with the one cryptUtil holds for the chosen alias,
	        // taking the same-as-keystore choice into account.
	        PasswordStore.checkKeyPasswordValidity(dlg.isKeyPasswordSameAsKeystorePassword(), keyPassword, cryptUtil.getKeyPassword(dlg.getAlias()));
	    }
	    catch(EciClientException e){
	        throw e; // Throw exception and inform GUI that the password entered is incorrect
	    }
	    if(dlg.isKeyPasswordSameAsKeystorePassword()) { // Set the key password correctly
	        keyPassword = keystorePassword;
	    } 
	    KeyAndCertificates keyAndCerts =
	            cryptUtil.getKeyAndCertificates(keystorePassword,
	                    dlg.getAlias(), keyPassword);
	    // preserve the keystore password, key password and
	    // key alias, and the key and certificates, for later use.
	    if (keystorePassword == null || keystorePassword.length() <= 0) {
	        // If the password is empty or missing, don't change the password stored and just return the key and certs
	        return keyAndCerts;
	    }
	    // With these values stored, the next run takes the stored-password branch in
	    // monitoredAction and is not prompted.
	    ps.setKeyStorePassword(keystorePassword);
	    ps.setKeyPassword(keyPassword);
	    ps.setKeyAndCerts(keyAndCerts);
	    ps.setKeyAlias(dlg.getAlias());
	    ps.setTimeSet(new Date());
	    return keyAndCerts;
    }
    
	/**
	 * Sends one request for the given ABN and receives its forms. The sender is always built with
	 * the primary ABN too, plus the email and isEntityUpdate fields as they stand. keyAndCerts
	 * must be non-null because its fields are read directly. An incompatible-forms exception is
	 * handed to formsController and not rethrown, so the caller carries on with the next ABN.
	 */
	private void downloadForms(String requestABN, KeyAndCertificates keyAndCerts,
            int cryptoOptionSender, int cryptoOptionReceiver, String transactionID) throws Exception {
        String primaryABN = EntityDetails.getInstance().getPrimaryABN();
        String srcFlag = EntityDetails.getInstance().getSourceFlag();
        String returnEmail = email;
        RequestBlankFormsSenderHandler senderHandler = new RequestBlankFormsSenderHandler(primaryABN, requestABN, srcFlag, returnEmail, isEntityUpdate, transactionID);
        try{
	        // The target URL is the d2a.servletUrl property followed by the get-forms-and-list
	        // operation parameter; the receiver handler gets the keys and this action.
	        TransportFactory.getInstance().sendReceive(				
	                new URL(StatsProperties.getInstance().getPropertyEx("d2a.servletUrl")
	                        + ServerParamOperation.OPERATION_GET_FORMS_AND_LIST.getOperationParam()),
	                senderHandler,
	                new DownloadFormsReceiverHandler(keyAndCerts, this), 
	                OptionsModel.getInstance(),
	                cryptoOptionSender, cryptoOptionReceiver,		
	                keyAndCerts.key, keyAndCerts.signingCerts,
	                keyAndCerts.recipientsCert, 
	                keyAndCerts.verifiedSigners,
	                OptionsModel.getInstance().isAuskeyEnabled()
	        );
		}catch(FormD2aNotCompatibleException efe){
			//the forms we downloaded turn out to be not compatible with this d2a version.
			//prompt the user to upgrade the D2A version that they are using
			formsController.handleImcompatibleForm(primaryABN, efe,this);
		}
    }
}
