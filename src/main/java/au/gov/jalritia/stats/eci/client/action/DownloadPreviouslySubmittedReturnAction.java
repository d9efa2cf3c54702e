/*
 * Downloads a return the entity lodged earlier and opens it in the forms window. The user may pick
 * a child entity, then a signing key is loaded from the password store, the user's key store or
 * the Auskey helper. That key signs three server calls, all tagged with one transaction ID: one
 * lists the lodged returns, one fetches the chosen return's data, and one fetches any form jars
 * not already on disk. The request identifier is stamped at the start and checked again before
 * each dialog opens. A newer request or a closed progress dialog ends the run quietly.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowControllerForms;
import au.gov.jalritia.stats.eci.client.EntityChooser;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.eci.client.ReturnChooser;
import au.gov.jalritia.stats.eci.client.ReturnChooserTreeNode;
import au.gov.jalritia.stats.eci.client.ReturnList;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.DownloadFormsReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.DownloadFormsSenderHandler;
import au.gov.jalritia.stats.service.transport.handler.DownloadPreviouslySubmittedReturnReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.DownloadPreviouslySubmittedReturnSenderHandler;
import au.gov.jalritia.stats.service.transport.handler.GetFormsReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.GetFormsSenderHandler;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.FormNameCodeVersion;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs as a monitored action, so the work in monitoredAction shows progress and status text in the
 * progress dialog built by the constructor.
 */
public class DownloadPreviouslySubmittedReturnAction extends MonitorAction {

	private static final Logger logger = Logger.getLogger(DownloadPreviouslySubmittedReturnAction.class);

	/**
	 * Controller used only to turn the chosen return element into the form map and list sent with
	 * the data request.
	 */
	private EciWindowControllerForms formsController;

	private static final long serialVersionUID = 6253825736588400788L;

	public DownloadPreviouslySubmittedReturnAction(EciWindowControllerForms formsController) {

		// Label, parent window, progress title and progress dialog size all come from properties,
		// with defaults of 400 by 200. A non-numeric size property makes parseInt throw here.
		super(StatsProperties.get("downloadPreviouslySubmittedReturn.text", "Download Previously Submitted Return..."), EciFactory.getWindow(),
				StatsProperties.get("downloadPreviouslySubmittedReturn.progress.title", "Download Previously Submitted Return"),
				Integer.parseInt(StatsProperties.get("downloadPreviouslySubmittedReturn.progress.width", "400")),
				Integer.parseInt(StatsProperties.getInstance().getProperty("downloadPreviouslySubmittedReturn.progress.height", "200")));

		this.formsController = formsController;

		EciAction.addDescriptionAndIcon(this, 0, null, "downloadPreviouslySubmittedReturn.description", "downloadPreviouslySubmittedReturn.image");
	}

	@Override
	public void monitoredAction(ActionEvent actionEvent) throws Exception {

		// The request key ties each setDescription call to this run. The UUID is reused for all
		// three server requests and appears in the error log, so one transaction can be traced
		// across them.
		long requestKey = setNewRequestKey();
		String transactionID = UUID.randomUUID().toString();

		try {
            setDescription(requestKey, "Security check...");

            // Reset the request identifier
            EciWindowControllerForms.mostRecentRequestIdentifier.setTimeInMillis(System.currentTimeMillis());

			/**
			 * Users without certificates cannot perform this task, so show an
			 * error and cancel.
			 */
			if (PasswordStore.isNonDCUser()) {
				// The message comes from a property with a built-in default. The
				// CancelledException below then stops the action before any form is closed or any
				// key is touched.
				JOptionPane.showMessageDialog(EciFactory.getWindow(), StatsProperties.getInstance().getProperty("operation.requires.certificate", "Can not perform task because your installation does not use certificates"), "Error",
						JOptionPane.ERROR_MESSAGE);
				throw new CancelledException();
			}

			// Close down any forms

			EciFactory.getController().closeFormsAndUpdateUI();

			// Let the user choose a child entity if there is more than one

			EntityDetails ed = EntityDetails.getInstance();

			// The chooser is shown only when there is more than one child entity; with one or none
			// the current child entity is kept.
			TreeMap map = ed.getChildEntityMapByABN();

			if (map.size() > 1) {

				String oldABN = ed.getChildABN();

				EntityChooser ec = new EntityChooser(EciFactory.getWindow(), ed.getChildEntityMapByABN(), ed.getChildEntityMapByName(), ed.getChildABN(), ed.getChildEntityName());

				ec.showDialog();

				String selectedABN = ec.getChoice();

				// The child entity is reselected only when the user picked a different ABN, so
				// keeping the current choice causes no reload.
				if (!(selectedABN.equals(oldABN))) {

					ed.selectChildEntity(selectedABN);

				}

			}

			// Each completed step adds 100 / 6 = 16 to the progress. There are at most five
			// increments, so the bar peaks at 80 rather than 100 when the key prompt runs, and at
			// 48 when it does not.
			int progress = 0;
			int numberOfSteps = 6;
			int progressInc = 100 / numberOfSteps;
			KeyAndCertificates keyAndCerts = null;
			// The key comes from one of three sources. With Auskey enabled it comes from the
			// Auskey helper. With no stored key store password the user is prompted. Otherwise the
			// stored passwords and alias are used, reusing cached keys when the store holds them.
			if (!OptionsModel.getInstance().isAuskeyEnabled()) {
				PasswordStore ps = PasswordStore.getInstance();

				if (ps.getKeyStorePassword() == null) {

					int cryptParamDisplay = 3;

					String description = StatsProperties.getInstance().getProperty("downloadPreviouslySubmittedReturn.security.description", "Please select key name and enter password.");

					setDescription(requestKey, "Prompt for security parameters...");

					CryptParamDialog cryptParamDialog = new CryptParamDialog(getProgressDialog(), description, cryptParamDisplay);

					cryptParamDialog.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty("downloadPreviouslySubmittedReturn.security.width", "600")), Integer.parseInt(StatsProperties.getInstance().getProperty(
							"downloadPreviouslySubmittedReturn.security.height", "400")));

					setPercentComplete(progress += progressInc);

					setDescription(requestKey, "Load key store...");

					// A configured cipher.keystore.password property takes precedence over what
					// the user typed; the dialog entry is only the default.
					String keystorePassword = StatsProperties.getInstance().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());

					String keyPassword = cryptParamDialog.getKeyPassword();

					String alias = cryptParamDialog.getAlias();

					try {

						// check whether or not there is a mismatch with the
						// entered key password and the entered key store
						// password

						PasswordStore.checkKeyPasswordValidity(cryptParamDialog.isKeyPasswordSameAsKeystorePassword(), keyPassword, CryptUtilWrapper.getInstance().getKeyPassword(alias));

					} catch (EciClientException e) {

						throw e;

					}

					// This substitution comes after the validity check, so the check sees the key
					// password as the user entered it.
					if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword()) {

						keyPassword = keystorePassword;

					}

					// If the password or alias is wrong, loading fails here and the exception
					// reaches the outer catch, where it is logged and rethrown.
					keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, cryptParamDialog.getAlias(), keyPassword);

					setPercentComplete(progress += progressInc);

					// The passwords are stored so a later run takes the stored-password branch and
					// skips the prompt. setTimeSet records when they were stored.
					ps.setKeyStorePassword(keystorePassword);

					ps.setKeyPassword(keyPassword);

					// Only DC users keep the alias and loaded keys
					if (PasswordStore.isDCUser()) {
						ps.setKeyAlias(cryptParamDialog.getAlias());

						ps.setKeyAndCerts(keyAndCerts);
					}

					ps.setTimeSet(new Date());

				} else if (ps.getKeyAndCerts() == null) {

					// Passwords are stored but the loaded keys are not, as when the alias and keys
					// were not kept. The keys are reloaded from the stored key store password,
					// alias and key password.
					keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(ps.getKeyStorePassword(), ps.getKeyAlias(), ps.getKeyPassword());

				} else {

					keyAndCerts = ps.getKeyAndCerts();
				}

			} else {
				keyAndCerts = AuskeyPasswordHelper.getAuskeyKeyAndCerts();
			}

			// Fire a request to the server

			setDescription(requestKey, "Requesting list of previously submitted returns ...");

			// The list request is scoped by primary and child ABN. The receiver gets a clone of
			// the request identifier so that later resets of the shared Calendar do not change its
			// copy.
			DownloadPreviouslySubmittedReturnSenderHandler senderHandler = new DownloadPreviouslySubmittedReturnSenderHandler(EntityDetails.getInstance().getPrimaryABN(), EntityDetails.getInstance().getChildABN(), transactionID);

			DownloadPreviouslySubmittedReturnReceiverHandler receiverHandler = new DownloadPreviouslySubmittedReturnReceiverHandler((Calendar) EciWindowControllerForms.mostRecentRequestIdentifier.clone());

			// The URL is the d2a.servletUrl property with the list-package operation parameter
			// appended.
			URL url = new URL(StatsProperties.getInstance().getPropertyEx("d2a.servletUrl") + ServerParamOperation.OPERATION_LIST_RET_PKG.getOperationParam());

			// Every transport call in this method passes the same key and certificate fields, so
			// all three requests are signed with the key chosen above.
			TransportFactory.getInstance().sendReceive(url, senderHandler, receiverHandler, OptionsModel.getInstance(), 3, 3, keyAndCerts.key, keyAndCerts.signingCerts, keyAndCerts.recipientsCert, keyAndCerts.verifiedSigners, OptionsModel.getInstance().isAuskeyEnabled());

			setPercentComplete(progress += progressInc);

			// Check to see if any previously submitted returns for the user

			if (receiverHandler.getMyPreviouslySubmittedReturns().isEmpty()) {

				// An empty list is reported as information, and the action then ends as a cancel
				// rather than as an error.
				JOptionPane.showMessageDialog(EciFactory.getWindow(), StatsProperties.getInstance().getProperty("downloadPreviouslySubmittedReturn.noReturns.description", "No returns were found."), "Information", JOptionPane.INFORMATION_MESSAGE);

				throw new CancelledException();

			}

			// prompt for the one they want to download

			setDescription(requestKey, "Prompting for item to download...");

			// Writes the returned list document to out.xml in pretty-printed form before the
			// chooser is built.
			ReturnList.xmlPrettyToFile(receiverHandler.getMyPreviouslySubmittedReturns().getSourceDoc(), "out.xml");

			ReturnChooser rc = new ReturnChooser(EciFactory.getWindow(), receiverHandler.getMyPreviouslySubmittedReturns(), keyAndCerts);

			rc.getOKButton().setText(StatsProperties.getInstance().getProperty("downloadPreviouslySubmittedReturn.form.chooser.open.label", "Download"));

			// Stops without a message if the progress dialog has gone or is hidden. It also stops
			// if the shared identifier no longer equals the one held by this run's receiver, so a
			// newer request takes over.
			if (getProgressDialog() == null ||
					!(getProgressDialog().isVisible()) ||
					!(receiverHandler.getMostRecentIdentifier().equals(EciWindowControllerForms.mostRecentRequestIdentifier))) {

				return;

			}

			rc.showDialog();

			ReturnChooserTreeNode choice = rc.getChoice();

			// The package revision number is read from the parent node of the chosen entry, using
			// the attribute name packageRevisonNum as spelled.
			String packageRevNum = ((ReturnChooserTreeNode) choice.getParent()).getElement().getAttribute("packageRevisonNum");

			// Fire a request to the server for download

			HashMap<String, String> formMap = new HashMap<String, String>();

			ArrayList<String> formMapList = new ArrayList<String>();

			Element element = choice.getElement();

			// getDataChoices fills the empty map and list from the chosen element; both are then
			// sent as the body of the data request.
			formsController.getDataChoices(formMap, formMapList, element);

			setPercentComplete(progress += progressInc);

			// The data request is keyed by primary ABN and package revision number only, not by
			// child ABN.
			GetFormsSenderHandler getFormsSenderHandler = new GetFormsSenderHandler(EntityDetails.getInstance().getPrimaryABN(), packageRevNum, formMapList, formMap, transactionID);

			GetFormsReceiverHandler getFormsReceiverHandler = new GetFormsReceiverHandler();

			url = new URL(StatsProperties.get("d2a.servletUrl") + ServerParamOperation.OPERATION_GET.getOperationParam());

			handleSubmission();

			setDescription(requestKey, "Downloading data...");

			TransportFactory.getInstance().sendReceive(url, getFormsSenderHandler, getFormsReceiverHandler, OptionsModel.getInstance(), 3, 3, keyAndCerts.key, keyAndCerts.signingCerts, keyAndCerts.recipientsCert, keyAndCerts.verifiedSigners,
					OptionsModel.getInstance().isAuskeyEnabled());

			setPercentComplete(progress += progressInc);

			// Check for forms that need to be downloaded

			Element root = getFormsReceiverHandler.getDoc().getDocumentElement();
			// Each form element names a code, a version and a Name. A non-numeric version makes
			// parseInt throw, and the whole download then ends through the outer catch.
			NodeList formList = root.getElementsByTagName("form");
			Set<FormNameCodeVersion> formSet = new HashSet<FormNameCodeVersion>();

			// Form jars are looked up under the application.home property plus the
			// form.download.dir property. The home path has a built-in default and the download
			// folder has none.
			String formDirectory = StatsProperties.get("application.home", "E:\\D2A") + "/" + StatsProperties.get("form.download.dir");

			// Remove forms which already exist from the list.

			for (int i = 0; i < formList.getLength(); i++) {

				Element form = (Element) formList.item(i);

				String formCode = form.getAttribute("code");
				int formVersion = Integer.parseInt(form.getAttribute("version"));
				String formName = form.getAttribute("Name");
				// For example, code F100 with version 2 maps to F100v2.jar in that folder. Only
				// forms whose jar is not found there are queued for download.
				String fileName = formDirectory + "/" + formCode + "v" + formVersion + ".jar";

				File formFile = new File(fileName);

				if (!(formFile.exists())) {

					FormNameCodeVersion ncv = new FormNameCodeVersion(formName, formCode, formVersion);

					formSet.add(ncv);

				}

			}

			// Downloads forms if details are available

			if (!(formSet.isEmpty())) {

				// The iterator is handed to the sender handler, which reads the queued forms from
				// it when building the request.
				Iterator<FormNameCodeVersion> it = formSet.iterator();

				setDescription(requestKey, "Downloading required forms...");

				// get the forms

				DownloadFormsSenderHandler downloadFormsSenderHandler = new DownloadFormsSenderHandler(EntityDetails.getInstance().getPrimaryABN(), EntityDetails.getInstance().getSourceFlag(), it, transactionID);

				URL formUrl = new URL(StatsProperties.getInstance().getPropertyEx("d2a.servletUrl") + ServerParamOperation.OPERATION_GET_FORMS.getOperationParam());

				// The receiver is given the key material and this action, which it can use to
				// report progress while saving the form files.
				TransportFactory.getInstance().sendReceive(formUrl, downloadFormsSenderHandler, new DownloadFormsReceiverHandler(keyAndCerts, this), OptionsModel.getInstance(), 3, 3, keyAndCerts.key, keyAndCerts.signingCerts,
						keyAndCerts.recipientsCert, keyAndCerts.verifiedSigners, OptionsModel.getInstance().isAuskeyEnabled());

			}

			// Repeats the staleness check after the downloads, so a superseded run never replaces
			// what is open in the window.
			if (getProgressDialog() == null ||
					!(getProgressDialog().isVisible()) ||
					!(receiverHandler.getMostRecentIdentifier().equals(EciWindowControllerForms.mostRecentRequestIdentifier))) {

				return;

			}

			// The downloaded document is opened first, and only then are its lodgement date,
			// receipt number and revision type copied onto the model.
			EciFactory.getModel().openSubmittedXML(getFormsReceiverHandler.getDoc());

			// If the request was successful, then store the package receipt
			EciFactory.getModel().setPackageLodgementDate(getFormsReceiverHandler.getPackageLodgementDate());
			EciFactory.getModel().setPackageReceiptNum(getFormsReceiverHandler.getPackageReceiptNum());
			EciFactory.getModel().setPackageRevisionType(getFormsReceiverHandler.getPackageRevisionType());

			EciFactory.getWindow().show(EciFactory.getModel().getOpenNode());

			// Forms are enabled before the checksum is taken, so the checksum is built from the
			// model document as it is now open.
			EciFactory.getController().setFormsEnabled(true);

			/* Create a checksum for the report that can later be checked to
			 * help determine if the report has been changed since it was initialised
			 */

			ReturnChecksumUtil.getInstance().setInitializedChecksum(EciFactory.getModel().createDocument());

			LogMgr.logDebug("initialized md5 as string: " + ReturnChecksumUtil.getInstance().getInitializedChecksum());

		} catch (OutOfMemoryError ome) {
			// Out-of-memory is passed to the halt helper instead of being rethrown.
			ClientUtil.outOfMemHalt(ome);
		} catch (Exception e) {

			// Every other exception, including the cancels thrown above, is logged with the
			// transaction ID and rethrown to the caller.
			logger.error("Error in transaction with ID " + transactionID, e);

			throw e;
		}

	}
}
