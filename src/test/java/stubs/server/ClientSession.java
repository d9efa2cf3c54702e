package stubs.server;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.business.dv.processor.dom.DvDomProcessor;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindow;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.EciWindowModel;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.dynamicRule.RuleListRetrieverDefault;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.ValidationEditor;
import au.gov.jalritia.stats.service.ClientMessageException;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.SenderHandler;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormNameCodeVersion;
import au.gov.jalritia.stats.util.MetadataHelper;

import stubs.setup.TestInstallation;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The client's window model, with its controller, as the client's factory gives them, but without the
 * window: a return of the form list is opened as File > New opens it (the rule list fetched with the
 * fixture's keys), and values are entered as File > Import enters them, so that createDocument() gives
 * the document the client sends.
 */
class ClientSession extends EciWindowModel {

    /** After submit(): the receipt number, or the message of the server's ClientMessageException, and the MD5 sent. */
    String receipt;
    String refusal;
    byte[] digest;

    private static ClientSession current;
    private static EciWindowController controller;

    /** Opens the return of the stand-in's catalogue with that name (version 1) for the period. */
    static ClientSession open(String returnName, String period) throws Exception {
        ClientSession session = start();
        FormList.getInstance().refresh();
        session.open(FormList.getInstance().findPeriod(returnName, "1", period));
        return session;
    }

    /** A session with nothing open, for a return downloaded from the server. */
    static ClientSession start() throws Exception {
        if (controller == null) {
            controller = new EciWindowController() {
                // no window whose menus would follow the state
                public void enableActions(boolean isModified) {
                }
            };
            new EciFactory() {
                protected EciWindowModel getCurrentModel() {
                    return current;
                }

                protected EciWindow getCurrentWindow() {
                    return null;
                }

                protected EciWindowController getCurrentController() {
                    return controller;
                }
            };
        }
        current = new ClientSession();
        return current;
    }

    public EciWindowController getController() {
        return controller;
    }

    public void populateDynamicRulesForReturn(List<FormNameCodeVersion> forms) throws Exception {
        setLatestReturnRules(true);
        setReturnRules(new RuleListRetrieverDefault(forms, getXBRLPeriod(), getReturnId(), getReturnVersion(), getMyReturnPackageId(), 0,
                StandInFixture.keys).getDynamicRulesFromRuleList());
    }

    /**
     * Validation > Validate, then every warning of the form confirmed with the note, as in the validation
     * dialog.
     */
    void confirmWarnings(String formCode, String note) throws Exception {
        importDoc(new DvDomProcessor(createDocument()).evaluateRules(), null, "");
        for (Form form : getForms()) {
            if (form.getCode().equals(formCode)) {
                for (ValidationEditor editor : form.getValidationEditors()) {
                    if (!editor.getIsError()) {
                        editor.setIsConfirmed(true);
                        editor.setNote(note);
                    }
                }
            }
        }
    }

    /** What FileSubmitAction.transmit sends for this return, and what it reads of the answer. */
    void submit() throws Exception {
        submit(StandInFixture.keys);
    }

    /** Submits with those keys. */
    void submit(KeyAndCertificates keys) throws Exception {
        final String transactionID = UUID.randomUUID().toString();
        receipt = null;
        refusal = null;
        send(ServerParamOperation.OPERATION_SUBMIT, new AbstractSenderHandler() {
            public void doSend(Sender sender) throws Exception {
                sender.putMetaData("operation", ServerParamOperation.OPERATION_SUBMIT.toString());
                MetadataHelper.addTransactionMetadata(sender, transactionID);
                MetadataHelper.addVersionMetadata(sender, "5", "3.1");
                sender.putMetaData("ABN", EntityDetails.getInstance().getPrimaryABN());
                sender.putMetaData("SRC_FLAG", EntityDetails.getInstance().getSourceFlag());
                sender.sendData("ABN", EntityDetails.getInstance().getChildABN());
                sender.sendData("EMAIL", TestInstallation.EMAIL);
                OutputStream out = sender.sendData("DATA");
                digest = CryptMd5.calculateMD5(out, createDocument());
                sender.close();
            }
        }, new ReceiverHandler() {
            public void doReceive(Receiver receiver) throws Exception {
                String name;
                while ((name = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors())) != null) {
                    if (name.equals("DATA")) {
                        ObjectInputStream in = new ObjectInputStream(receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors()));
                        refusal = ((ClientMessageException) in.readObject()).getMessage();
                    } else if (name.equals("RECEIPT_NUMBER")) {
                        receipt = (String) receiver.getMetaData().get("RECEIPT_NUMBER");
                    }
                }
                receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
            }
        }, keys);
    }

    /**
     * Sends an operation as the package actions send it (signed and encrypted, any answer), with the
     * fixture's keys (from the keystore) and the options' signature protocol.
     */
    static void send(ServerParamOperation operation, SenderHandler sender, ReceiverHandler receiver) throws Exception {
        send(operation, sender, receiver, StandInFixture.keys);
    }

    private static void send(ServerParamOperation operation, SenderHandler sender, ReceiverHandler receiver, KeyAndCertificates keys)
            throws Exception {
        TransportFactory.getInstance().sendReceive(new URL(StatsProperties.get("d2a.servletUrl") + operation.getOperationParam()), sender, receiver,
                OptionsModel.getInstance(), 3, 4, keys.key, keys.signingCerts, keys.recipientsCert, keys.verifiedSigners,
                OptionsModel.getInstance().isAuskeyEnabled());
    }

    /** Enters a value in a field of a form; in a table column, in its first row. */
    void set(String formCode, String itemCode, String value) throws Exception {
        Document doc = createDocument();
        NodeList items = form(doc, formCode).getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            if (((Element) items.item(i)).getAttribute("code").equals(itemCode)) {
                items.item(i).setTextContent(value);
                break;
            }
        }
        importDoc(doc, null, "");
    }

    /** The value of a field of a form, as the client would send it. */
    String get(String formCode, String itemCode) throws Exception {
        NodeList items = form(createDocument(), formCode).getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            if (((Element) items.item(i)).getAttribute("code").equals(itemCode)) {
                return DomUtil.getText(items.item(i));
            }
        }
        return null;
    }

    private static Element form(Document doc, String formCode) {
        NodeList forms = doc.getElementsByTagName("form");
        for (int i = 0; i < forms.getLength(); i++) {
            if (((Element) forms.item(i)).getAttribute("code").equals(formCode)) {
                return (Element) forms.item(i);
            }
        }
        throw new IllegalArgumentException("No form " + formCode + " is open");
    }
}
