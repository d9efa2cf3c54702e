/*
 * Holds the state of the return open in the client window. That state is the return's header
 * values (entity, return id, name and version, period, package ids), the loaded Form objects keyed
 * by their tree nodes, and the dynamic validation rules fetched for the return. Each way of
 * opening follows the same order: read header values, gather the form list, fetch rules, clear the
 * previous return with closeForms, apply the header again, build a small return-to-period tree,
 * then load each form through openForm, which registers it and applies its rules. createDocument
 * writes the open forms back out as a "return" document, and an auto-save timer writes temp files
 * while forms are modified. XBRL import and batch work go to a lazily created
 * EciWindowModelXBRL20.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleForm;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.dynamicRule.DynamicRuleLoader;
import au.gov.jalritia.stats.eci.client.dynamicRule.DynamicRuleLoaderDefault;
import au.gov.jalritia.stats.eci.client.dynamicRule.RuleListRetriever;
import au.gov.jalritia.stats.eci.client.dynamicRule.RuleListRetrieverDefault;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormClassLoader;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.FormFactory;
import au.gov.jalritia.stats.forms.FormReturnId;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormNameCodeVersion;
import au.gov.jalritia.stats.util.helper.CryptHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EciWindowModel {

    /**
     * Taken from the "checksum_txt" attribute of an opened return element and cleared by
     * closeForms.
     */
    private String checksumTxt = "";

    /**
     * Sticky flag: isModified() sets it when any form reports a change, and only save(File) and
     * closeForms reset it to false.
     */
    private boolean isModified = false;

    private String lodgementDate = "";

    private String myABN = "";

    private String myEntityName = "";

    protected File myFile = null;

    /**
     * Maps each node of the open tree to the Form loaded for it. It is kept in step with myForms
     * by addFormList and replaced together with it by resetFormList.
     */
    private Map<FormChooserTreeNode, Form> myFormMap = null;

    /**
     * Forms in the order they were opened. createDocument iterates this list, so it also sets the
     * order of form elements in the saved XML.
     */
    private List<Form> myForms = null;

    private String myInternalPackageLodgementNote = "";

    private String myLegacyId = "";

    /**
     * Root of the private return node with its one period child that holds the opened forms. It is
     * null when no return is open, and createReturnHeader and isTrusteeCertificateRequired both
     * read it.
     */
    private FormChooserTreeNode myOpenNode = null;

    private String myPackageId = "";

    private String myPackageLodgementDate;

    private String myPackageReceiptNum;

    private String myPackageRevisionType;

    private String myReturnId;

    private String myReturnLevelNote = "";

    private String myReturnName = "";

    private String myReturnPackageId = "";

    private String myReturnVersion = "";

    private String myXBRLPeriod = "";

    /**
     * Built by setOpenedReturn(Element) by joining retSubId and retRevisionNum, e.g. "12" and "3"
     * give "123".
     */
    private String retRecNum = "";

    /**
     * Rule sets for the open return. Only populateDynamicRulesForReturn and setReturnRules assign
     * it, and openForm reads it for every form it opens.
     */
    private List<DynamicValidationRuleForm> returnRules;

    /**
     * True when the rules came from the server; set to false when populateDynamicRulesForReturn
     * falls back to the local rule list. reloadForSubmission refuses to go on when it is false.
     */
    private boolean isLatestReturnRules;

    /**
     * The single auto-save timer. autoSave cancels it before scheduling a new one, so repeated
     * calls never leave two timers running.
     */
    private Timer timer = null;

    private boolean sBREnabled = false;

    private boolean testModeEnabled = false;

    /**
     * Created on first use by getXBRL20 and then reused for every XBRL import call.
     */
    private EciWindowModelXBRL20 xbrl20 = null;

    /**
     * Starts with an empty map and list, so form iteration and lookups work before any return is
     * opened.
     */
    public EciWindowModel() {
        resetFormList();
    }

    /**
     * Updates both collections together. The error path in openFormsFromDocument relies on this,
     * using the map's removed value to drop the same form from the list.
     */
    private void addFormList(FormChooserTreeNode formNode, Form form) {
        myFormMap.put(formNode, form);
        myForms.add(form);
    }

    private EciWindowModelXBRL20 getXBRL20() {
        if (xbrl20 == null) {
            xbrl20 = new EciWindowModelXBRL20();
        }
        return xbrl20;
    }

    /**
     * The auto-save interval is read in minutes from the options. Any running timer is cancelled
     * first. A value of 0 or below leaves auto-save off, and a non-numeric value cancels the timer
     * and logs an error.
     */
    protected void autoSave() {
        String interval = null;
        try {
            interval = OptionsModel.getInstance().getAutoSaveInterval();
            int period = Integer.parseInt(interval);
            if (timer != null) {
                timer.cancel();
                LogMgr.logDebug("autoSave timer cancelled.");
            }
            if (period > 0) {
                timer = new Timer();
                // The first run is immediate (delay 0) and then repeats every period minutes in
                // milliseconds, e.g. an interval of "10" gives 10 * 1000 * 60 = 600000 ms.
                timer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        LogMgr.logDebug("autoSave wake up: " + Calendar.getInstance().getTime());
                        // A temp copy is written only while forms are modified. The flag is kept
                        // true afterwards, so the user's own file still counts as unsaved.
                        if (isModified()) {
                            saveTempFile();
                            isModified = true;
                        }
                    }
                }, 0, period * 1000 * 60);
                LogMgr.logDebug("AutoSave set to " + period + " mins.");
            }
        } catch (NumberFormatException nfe) {
            if (timer != null) {
                timer.cancel();
            }
            LogMgr.logError("'" + interval + "' is not a valid Auto Save Interval.  " + "Auto Save is deactivated.");
        } catch (Exception e) {
            LogMgr.logError("Can't activate auto recovery.", e);
        }
    }

    /**
     * Passes straight through to the XBRL helper, which holds the batch logic.
     */
    public boolean batchImport(ProgressDialog progress, File[] fileList, String keystorePassword, String keyAlias, String keyPassword, boolean showDialog, boolean keepOutput, boolean dontSubmit) throws Exception {
        return getXBRL20().batchImport(progress, fileList, keystorePassword, keyAlias, keyPassword, showDialog, keepOutput, dontSubmit);
    }

    /**
     * Static call: the printed certificates depend only on the date range and progress dialog, not
     * on the open return.
     */
    public boolean batchPrintCerts(ProgressDialog progress, Date printDateStart, Date printDateEnd) throws Exception {
        return TrusteeCertificates.batchPrintCerts(progress, printDateStart, printDateEnd);
    }

    /**
     * Clears everything tied to the open return: forms, tree, file, dirty flag, note, receipt
     * number, lodgement date, checksum and return package id. ABN, entity name, return id, name,
     * version and period are left in place, which is why the open paths call setOpenedReturn again
     * after this.
     */
    public void closeForms() {
        resetFormList();
        myOpenNode = null;
        myFile = null;
        isModified = false;
        setReturnLevelNote("");
        setRetRecNum("");
        setLodgementDate("");
        setChecksumTxt("");
        setMyReturnPackageId("");
        getController().enableActions(false);
    }

    /**
     * Needs an open node, because createReturnHeader reads getOpenNode(). Each form writes its own
     * content under the root in myForms order.
     */
    public Document createDocument() throws Exception {
        Document doc = DomUtil.createDocument(null, "return", null);
        Element root = createReturnHeader(doc);
        Iterator<Form> i = getFormsIterator();
        while (i.hasNext()) {
            Form form = i.next();
            form.save(root);
        }
        return doc;
    }

    /**
     * Same header as createDocument, but only the form the window is showing is saved into it.
     */
    public Document createDocumentForCurrentForm() throws Exception {
        Document doc = DomUtil.createDocument(null, "return", null);
        Element root = createReturnHeader(doc);
        Form form = EciFactory.getWindow().getCurrentlyDisplayedForm();
        form.save(root);
        return doc;
    }

    /**
     * Header values come from the DOM ancestors of the open node's element, not from the tree
     * nodes. For a "period" element the return is its parent and the package id is on its
     * grandparent. For a "return" element the package id is on its parent. Any other tag leaves
     * these four values empty.
     */
    private Element createReturnHeader(Document doc) {
        Element root = doc.getDocumentElement();
        Element rtnEle = getOpenNode().getElement();
        String returnId = "";
        String name = "";
        String version = "";
        String packageId = "";
        if (rtnEle.getTagName().equals("period")) {
            returnId = ((Element) rtnEle.getParentNode()).getAttribute("returnId");
            name = ((Element) rtnEle.getParentNode()).getAttribute("name");
            version = ((Element) rtnEle.getParentNode()).getAttribute("version");
            packageId = ((Element) rtnEle.getParentNode().getParentNode()).getAttribute("packageId");
        } else if (rtnEle.getTagName().equals("return")) {
            returnId = rtnEle.getAttribute("returnId");
            name = rtnEle.getAttribute("name");
            version = rtnEle.getAttribute("version");
            packageId = ((Element) rtnEle.getParentNode()).getAttribute("packageId");
        }
        root.setAttribute("returnId", returnId);
        root.setAttribute("name", name);
        root.setAttribute("version", version);
        // Period, entity and entity name come from the model fields, not from the element, so they
        // reflect whatever setOpenedReturn last stored.
        root.setAttribute("period", getXBRLPeriod());
        root.setAttribute("entity", getABN());
        root.setAttribute("entityName", getEntityName());
        root.setAttribute("packageId", packageId);
        if (getReturnLevelNote().length() > 0) {
            Element note = doc.createElement("comment");
            // Newlines are stored as the literal text "&#10;". The load methods turn that text
            // back into "\n" when they read the comment element.
            note.appendChild(doc.createTextNode(StringUtils.replace(getReturnLevelNote(), "\n", "&#10;")));
            root.appendChild(note);
        }
        return root;
    }

    /**
     * Builds only a package header. partyID and period come from FormList for the open node,
     * packageId comes from the model, and no form content is added.
     */
    public Document createPackageReturnDocument() throws MalformedURLException, RemoteException, StatsException, NotBoundException, Exception {
        Document doc = DomUtil.createDocument(null, "returnPackage", null);
        FormChooserTreeNode node = getOpenNode();
        String partyId = FormList.getInstance().getPartyID();
        String period = FormList.getInstance().getPeriodByReturn(node);
        doc.getDocumentElement().setAttribute("partyID", partyId);
        doc.getDocumentElement().setAttribute("packageId", myReturnPackageId);
        doc.getDocumentElement().setAttribute("period", period);
        return doc;
    }

    public String getABN() {
        return myABN;
    }

    public String getChecksumTxt() {
        return checksumTxt;
    }

    /**
     * Looked up through the window on every call instead of being stored here.
     */
    public EciWindowController getController() {
        return EciFactory.getWindow().getController();
    }

    public String getEntityName() {
        return myEntityName;
    }

    protected File getFile() {
        return myFile;
    }

    /**
     * Throws instead of returning null, so callers can use the result directly.
     */
    public Form getForm(FormChooserTreeNode formNode) throws EciClientException {
        Form form = myFormMap.get(formNode);
        if (form == null) {
            throw new EciClientException("Form not found: " + formNode);
        }
        return form;
    }

    /**
     * Returns the model's own map, so changes made through it change the model.
     */
    public Map<FormChooserTreeNode, Form> getFormMap() {
        return myFormMap;
    }

    /**
     * Returns the model's own list; resetFormList replaces it, so a reference held across
     * closeForms keeps the old forms.
     */
    public List<Form> getForms() {
        return myForms;
    }

    public Iterator<Form> getFormsIterator() {
        return myForms.iterator();
    }

    public String getInternalPackageLodgementNote() {
        return myInternalPackageLodgementNote;
    }

    public String getLegacyId() {
        return myLegacyId;
    }

    public String getLodgementDate() {
        return lodgementDate;
    }

    public String getMyPackageId() {
        return myPackageId;
    }

    public String getMyReturnPackageId() {
        return myReturnPackageId;
    }

    public FormChooserTreeNode getOpenNode() {
        return myOpenNode;
    }

    public String getPackageLodgementDate() {
        return myPackageLodgementDate;
    }

    public String getPackageReceiptNum() {
        return myPackageReceiptNum;
    }

    public String getPackageRevisionType() {
        return myPackageRevisionType;
    }

    public String getRetRecNum() {
        return retRecNum;
    }

    public String getReturnId() {
        return myReturnId;
    }

    /**
     * A null note becomes "", so callers such as createReturnHeader can call length() without
     * checking.
     */
    public String getReturnLevelNote() {
        if (myReturnLevelNote == null) {
            return "";
        }
        return myReturnLevelNote;
    }

    public String getReturnName() {
        return myReturnName;
    }

    public String getReturnVersion() {
        return myReturnVersion;
    }

    public String getXBRLPeriod() {
        return myXBRLPeriod;
    }

    public boolean hasFile() {
        return myFile != null;
    }

    /**
     * Package-level shortcut that marks imported data with the source "other".
     */
    void importDoc(Document doc, FieldConflictHandler importConflictHandler) throws Exception {
        importDoc(doc, importConflictHandler, "other");
    }

    /**
     * Merges data into forms that are already open and never opens new ones. Each imported form is
     * matched by code plus reporting consolidation ID, and a form with no match is skipped without
     * a message. The root must be "return", and all form elements are taken as siblings of the
     * first "form" found below it.
     */
    public void importDoc(Document doc, FieldConflictHandler importConflictHandler, String sourceString) throws Exception {
        Element returnEle = doc.getDocumentElement();
        validateDocument(returnEle);
        Element formEle = DomUtil.getFirstDecendentWithTag(returnEle, "form");
        NodeList formNodes = formEle.getParentNode().getChildNodes();
        for (int i = 0; i < formNodes.getLength(); i++) {
            Node n = formNodes.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            formEle = (Element) n;
            if (!formEle.getTagName().equals("form")) {
                continue;
            }
            String formCode = formEle.getAttribute("code");
            Element groupEle = DomUtil.getFirstDecendentWithTag(formEle, "group");
            String reportingConsolidationID = groupEle.getAttribute("reportingConsolidationID");
            // Source precedence: a non-empty sourceString wins, then the form's d2aImportSource
            // attribute, then "other". For example, sourceString "" with an empty attribute gives
            // "other", and "D2A XML" with attribute "abc" gives "D2A XML".
            String source = formEle.getAttribute("d2aImportSource");
            if (source == null || source.length() == 0) {
                source = "other";
            }
            if (sourceString != null && sourceString.length() > 0) {
                source = sourceString;
            }
            Form form = null;
            Iterator<Form> fi = getFormsIterator();
            while (fi.hasNext()) {
                Form f = fi.next();
                if (f.getCode().equals(formCode) && f.getReportingConsolidationID().equals(reportingConsolidationID)) {
                    form = f;
                    break;
                }
            }
            if (form != null) {
                FormItem formItem = FormItem.getFormItem(form);
                formItem.softSetSource(source);
                form.load(formEle, importConflictHandler);
                // Only a load without a conflict handler has the form's current scale factor
                // applied again.
                if (importConflictHandler == null) {
                    form.setScaleFactor(form.getScaleFactor());
                }
            }
        }
    }

    /**
     * The stream is closed in finally, even when parsing fails. Imported data is tagged with the
     * source "D2A XML".
     */
    public void importFile(File file, FieldConflictHandler importConflictHandler) throws Exception {
        InputStream in = new FileInputStream(file);
        Document doc;
        try {
            doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
        } finally {
            in.close();
        }
        importDoc(doc, importConflictHandler, "D2A XML");
    }

    /**
     * Same as the two-argument version, except that the caller chooses the source label.
     */
    public void importFile(File file, FieldConflictHandler importConflictHandler, String sourceString) throws Exception {
        InputStream in = new FileInputStream(file);
        Document doc;
        try {
            doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
        } finally {
            in.close();
        }
        importDoc(doc, importConflictHandler, sourceString);
    }

    /**
     * Once any form reports a change, the field stays true even if the forms later report no
     * change. Only save(File) or closeForms clear it.
     */
    protected boolean isModified() {
        Iterator<Form> i = getFormsIterator();
        while (i.hasNext()) {
            Form form = i.next();
            if (form.isModified()) {
                isModified = true;
                break;
            }
        }
        return isModified;
    }

    /**
     * For a period node, that period's element is checked. For a return node, the first period
     * below it whose displayPeriod equals the current XBRL period is checked. Only "Y" or "y" in
     * trusteeCertificateRequired gives true, and a missing attribute reads as "" and gives false.
     */
    public boolean isTrusteeCertificateRequired() {
        Element element = null;
        if (this.myOpenNode == null) {
            return false;
        }
        if (this.myOpenNode.isPeriod()) {
            element = this.myOpenNode.getElement();
        } else if (this.myOpenNode.isReturn()) {
            String sSelectedPeriod = getXBRLPeriod();
            NodeList nlPeriods = this.myOpenNode.getElement().getElementsByTagName("period");
            for (int i = 0; i < nlPeriods.getLength(); i++) {
                Element ePeriod = (Element) nlPeriods.item(i);
                if (ePeriod.getAttribute("displayPeriod") != null && ePeriod.getAttribute("displayPeriod").equals(sSelectedPeriod)) {
                    element = ePeriod;
                    break;
                }
            }
        }
        if (element != null) {
            String value = element.getAttribute("trusteeCertificateRequired");
            if (value == null) {
                return false;
            }
            if (value.equalsIgnoreCase("Y")) {
                return true;
            }
            return false;
        } else {
            // Also reached when a return has no period whose displayPeriod matches the current
            // period.
            LogMgr.logDebug("isTrusteeCertificateRequired: Open node is not a period or a return " + this.myOpenNode.toString());
            return false;
        }
    }

    /**
     * Matches files in java.io.tmpdir whose names start with D2A, SBR or SIMPLE and end with .tmp,
     * ignoring case. For example, "d2a123.TMP" matches but "D2A123.tmp~" does not. Returns null on
     * any exception, or when listFiles returns null because the directory can't be read as a
     * directory.
     */
    protected File[] listTempFiles() {
        try {
            String tmpdir = System.getProperty("java.io.tmpdir");
            LogMgr.getFileLogger().debug("Temp dir=" + tmpdir);
            File[] tmpFiles = new File(tmpdir).listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (((!name.toUpperCase().startsWith("D2A")) && (!name.toUpperCase().startsWith("SBR")) && (!name.toUpperCase().startsWith("SIMPLE"))) || (!name.toLowerCase().endsWith(".tmp"))) {
                        return false;
                    }
                    return true;
                }
            });
            return tmpFiles;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * myFile is set after open(doc) returns because closeForms inside the open clears it. That
     * lets save() later write back to this file. Rules are downloaded as part of the open.
     */
    public FormChooserTreeNode open(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        Document doc;
        try {
            doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
        } finally {
            in.close();
        }
        FormChooserTreeNode ret = open(doc);
        myFile = file;
        return ret;
    }

    /**
     * Opens with a rule download and marks form data with the source "other".
     */
    public FormChooserTreeNode open(Document doc) throws Exception {
        return open(doc, true, "other");
    }

    /**
     * Opens with a rule download, tagging form data with the caller's source label.
     */
    public FormChooserTreeNode open(Document doc, String sourceString) throws Exception {
        return open(doc, true, sourceString);
    }

    /**
     * Child 0 is the single period node. If every form in the data failed to load there, the open
     * is rejected instead of showing an empty return.
     */
    private void validateOpenedReturn(FormChooserTreeNode openedReturn) throws EciClientException {
        FormChooserTreeNode openedPeriod = (FormChooserTreeNode) openedReturn.getChildAt(0);
        if (openedPeriod.getChildCount() == 0) {
            throw new EciClientException("The data cannot be loaded because it contains no forms that match your list\n" + "of valid forms.");
        }
    }

    /**
     * Looks up the period in FormList by the name, version and period read from the document
     * header. That header must already be stored by setOpenedReturn(Element).
     */
    private FormChooserTreeNode findPeriod() throws Exception, StatsException, MalformedURLException, RemoteException, NotBoundException, EciClientException {
        FormChooserTreeNode periodNode = FormList.getInstance().findPeriod(getReturnName(), getReturnVersion(), getXBRLPeriod());
        if (periodNode == null) {
            throw new EciClientException("Error opening " + getReturnName() + " for " + getXBRLPeriod() + ". " + "Please refresh/request all new blank forms and check the ABN.\n" + "If the problem persists, please call the D2A Helpdesk.");
        }
        return periodNode;
    }

    /**
     * Uses the source "other" for forms that carry no d2aImportSource attribute.
     */
    private void openFormsFromDocument(Element returnEle, FormChooserTreeNode periodNode, FormChooserTreeNode openedReturn) throws StatsException {
        openFormsFromDocument(returnEle, periodNode, openedReturn, "other");
    }

    /**
     * The root's "comment" element sets the return-level note, and each "form" element is matched
     * against the period's list of valid forms. A form that can't be matched or loaded is logged
     * and skipped, so one bad form does not stop the others.
     */
    private void openFormsFromDocument(Element returnEle, FormChooserTreeNode periodNode, FormChooserTreeNode openedReturn, String sourceString) throws StatsException {
        Element formEle = DomUtil.getFirstDecendentWithTag(returnEle, "form");
        NodeList formNodes = formEle.getParentNode().getChildNodes();
        for (int i = 0; i < formNodes.getLength(); i++) {
            Node n = formNodes.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element ele = (Element) n;
            if (ele.getTagName().equals("comment")) {
                // A comment element among the forms holds the return-level note. "&#10;" text is
                // turned back into newlines, the reverse of createReturnHeader().
                setReturnLevelNote(StringUtils.replace(DomUtil.getText(ele), "&#10;", "\n"));
            } else if (ele.getTagName().equals("form")) {
                String formCode = ele.getAttribute("code");
                String formVersion = ele.getAttribute("version");
                Element groupEle = DomUtil.getFirstDecendentWithTag(ele, "group");
                String formReportingConsolidationID = groupEle.getAttribute("reportingConsolidationID");
                // Matches on code, version and consolidation ID first. If that fails, the lookup
                // below drops the version and logs the mismatch. If both fail, the exception sends
                // the form to the skip path.
                FormChooserTreeNode formNode = FormList.findForm(periodNode, formCode, formVersion, formReportingConsolidationID);
                String source = ele.getAttribute("d2aImportSource");
                if (source == null || source.length() == 0) {
                    source = "other";
                }
                if (sourceString != null && sourceString.length() > 0) {
                    source = sourceString;
                }
                FormChooserTreeNode addedForm = null;
                try {
                    if (formNode == null) {
                        formNode = FormList.findForm(periodNode, formCode, formReportingConsolidationID);
                        if (formNode == null) {
                            throw new EciClientException("The form was not found in your list of valid forms.");
                        } else {
                            LogMgr.log("Form version is different from the version originally used.  Further validation maybe required.");
                        }
                    }
                    // openForm reads scale factor, precision and reporting details from the form
                    // list's element, not from the document. The document element only supplies
                    // the data loaded next.
                    addedForm = new FormChooserTreeNode(formNode.getElement());
                    Form form = openForm(addedForm, source);
                    form.load(ele, null);
                    // The node joins the open period only after loading succeeds, so a failed form
                    // leaves no node in the tree.
                    FormChooserTreeNode openedPeriod = (FormChooserTreeNode) myOpenNode.getChildAt(0);
                    openedPeriod.add(addedForm);
                } catch (Exception e) {
                    // A form that openForm registered is dropped too, so it is not saved or counted.
                    myForms.remove(myFormMap.remove(addedForm));
                    // Reached for any failure in this form. When the failure comes before a node
                    // is created, addedForm is null and both removals find nothing.
                    LogMgr.log("Some data cannot be loaded and will be ignored because there is a mismatch\n" + "between this data and your forms. The ignored data is for form code " + formCode + "v" + formVersion + "\n" + "for reporting consolidation " + groupEle.getAttribute("reportingConsolidation") + " (ID = " + formReportingConsolidationID + ")\n" + "in return " + getReturnName() + " v" + getReturnVersion() + " for the period ending " + getXBRLPeriod() + ".\n" + "You could try downloading new forms.", e);
                }
            }
        }
    }

    /**
     * The first form's submission type is kept, and each later form with a different type is
     * logged and forced to match it. For example, actual, budget, actual leaves all three as
     * actual. Returns that type, or null when no forms are open.
     */
    private String setSubmissionType() throws FormException {
        String submissionType = null;
        Iterator<Form> i = getFormsIterator();
        while (i.hasNext()) {
            Form form = i.next();
            String s = form.getSubmissionType();
            if (submissionType == null) {
                submissionType = s;
            } else if (!submissionType.equals(s)) {
                LogMgr.log("Warning: Previous forms in this file contained " + submissionType + " data.\n" + form.getName() + " claims to contain " + s + " data.\n" + "As it is invalid for a return to contain such a mixture, " + "this data will be treated as " + submissionType + ".", null);
                form.setSubmissionType(submissionType);
            }
        }
        return submissionType;
    }

    /**
     * Only the root tag name is checked; the content is checked later while forms load.
     */
    private void validateDocument(Element returnElement) throws EciClientException {
        if (!returnElement.getTagName().equals("return")) {
            throw new EciClientException("Invalid file. Expected root element 'return', but got '" + returnElement.getTagName() + "'.");
        }
    }

    /**
     * Copies the header from a saved or submitted return element. A missing attribute is stored as
     * "".
     */
    private void setOpenedReturn(Element returnElement) {
        setABN(returnElement.getAttribute("entity"));
        setEntityName(returnElement.getAttribute("entityName"));
        setReturnId(returnElement.getAttribute("returnId"));
        setReturnName(returnElement.getAttribute("name"));
        setReturnVersion(returnElement.getAttribute("version"));
        setXBRLPeriod(returnElement.getAttribute("period"));
        setMyReturnPackageId(returnElement.getAttribute("packageId"));
        setRetRecNum(returnElement.getAttribute("retSubId") + returnElement.getAttribute("retRevisionNum"));
        setLodgementDate(returnElement.getAttribute("lodgementDate"));
        setChecksumTxt(returnElement.getAttribute("checksum_txt"));
    }

    /**
     * Order matters. Header values are needed to fetch the rules. closeForms then clears state,
     * including the return package id, so the header is applied again before the new tree is built
     * and the forms are opened.
     */
    public Form open(FormChooserTreeNode selection) throws Exception {
        validateSelection(selection);
        FormChooserTreeNode selectedReturn = getSelectedReturn(selection);
        setOpenedReturn(selectedReturn);
        List<FormNameCodeVersion> forms = getFormsForReturn(selectedReturn);
        populateDynamicRulesForReturn(forms);
        closeForms();
        setOpenedReturn(selectedReturn);
        setOpenNode(createTreeForOpenedReturn(selectedReturn));
        return openReturn(selection, getOpenNode());
    }

    /**
     * Accepts form, period and return nodes, and throws for any other kind of node.
     */
    protected void validateSelection(FormChooserTreeNode selection) throws EciClientException {
        if (selection.isPeriod() || selection.isReturn())
            ;
        else if (selection.isForm()) {
            ;
        } else {
            throw new EciClientException("Selected node was not a form, period or return.");
        }
    }

    /**
     * A form selection is replaced by its parent in the chooser tree; period and return selections
     * pass through unchanged.
     */
    protected FormChooserTreeNode getSelectedReturn(FormChooserTreeNode selection) {
        FormChooserTreeNode selectedReturn = selection;
        if (selection.isForm()) {
            selectedReturn = (FormChooserTreeNode) selection.getParent();
        }
        return selectedReturn;
    }

    /**
     * For a period node, its own element gives the period and its tree parent gives the return.
     * For a return node it is the other way round, and the package id comes from the tree
     * grandparent. For a period, the package id is left as "". ABN and entity name always come
     * from FormList.
     */
    protected void setOpenedReturn(FormChooserTreeNode selectedReturn) throws Exception {
        Element periodElement = null;
        Element returnElement = null;
        String packageId = "";
        if (selectedReturn.isPeriod()) {
            periodElement = selectedReturn.getElement();
            returnElement = ((FormChooserTreeNode) selectedReturn.getParent()).getElement();
        } else if (selectedReturn.isReturn()) {
            periodElement = ((FormChooserTreeNode) selectedReturn.getParent()).getElement();
            returnElement = selectedReturn.getElement();
            packageId = ((FormChooserTreeNode) selectedReturn.getParent().getParent()).getElement().getAttribute("packageId");
        }
        setABN(FormList.getInstance().getAbn());
        setEntityName(FormList.getInstance().getEntityName());
        if (returnElement != null) {
            setReturnId(returnElement.getAttribute("returnId"));
            setReturnName(returnElement.getAttribute("name"));
            setReturnVersion(returnElement.getAttribute("version"));
        }
        if (periodElement != null) {
            setXBRLPeriod(periodElement.getAttribute("period"));
        }
        setMyReturnPackageId(packageId);
    }

    /**
     * A period or return opens all of its child forms. A single form is added to the open period
     * and opened alone.
     */
    protected Form openReturn(FormChooserTreeNode selection, FormChooserTreeNode selectedReturn) throws Exception {
        Form form = null;
        if (selection.isPeriod() || selection.isReturn()) {
            form = openPeriod(selection, selectedReturn);
        } else if (selection.isForm()) {
            FormChooserTreeNode selectedForm = addFormToOpenedReturn(selection, selectedReturn);
            form = openForm(selectedForm);
        }
        return form;
    }

    /**
     * Builds new return and period nodes wrapping the selected elements, so the open tree is
     * separate from the chooser tree. Returns null for any node that is neither a period nor a
     * return.
     */
    protected FormChooserTreeNode createTreeForOpenedReturn(FormChooserTreeNode selection) {
        FormChooserTreeNode selectedReturn = null;
        FormChooserTreeNode selectedPeriod = null;
        if (selection.isPeriod()) {
            selectedReturn = (FormChooserTreeNode) selection.getParent();
            selectedPeriod = selection;
        } else if (selection.isReturn()) {
            selectedReturn = selection;
            selectedPeriod = (FormChooserTreeNode) selection.getParent();
        }
        if (selectedReturn != null && selectedPeriod != null) {
            FormChooserTreeNode openedReturn = new FormChooserTreeNode(selectedReturn.getElement());
            FormChooserTreeNode openedPeriod = new FormChooserTreeNode(selectedPeriod.getElement());
            openedReturn.add(openedPeriod);
            return openedReturn;
        }
        return null;
    }

    /**
     * Wraps the return and period elements of the list document made by
     * createDocumentForOpenedReturn.
     */
    private FormChooserTreeNode createTreeForOpenedReturn(Element openedDocument) {
        Element openedReturnElement = DomUtil.getFirstChildElement(openedDocument, "return");
        Element openedPeriodElement = DomUtil.getFirstChildElement(openedDocument, "period");
        FormChooserTreeNode openedReturn = new FormChooserTreeNode(openedReturnElement);
        FormChooserTreeNode openedPeriod = new FormChooserTreeNode(openedPeriodElement);
        openedReturn.add(openedPeriod);
        return openedReturn;
    }

    /**
     * The key usage level selects the keys passed to the retriever. The latest flag is set to true
     * first, so a false value from an earlier return does not carry over. When the server call
     * fails, the local rule list is used and the flag is set to false; if that also fails, the
     * exception reaches the caller and returnRules keeps its old value.
     */
    public void populateDynamicRulesForReturn(List<FormNameCodeVersion> forms) throws Exception {
        int keyUsageLevel = PasswordStore.getKeyUsageLevel();
        KeyAndCertificates keyAndCerts = CryptHelper.getKeyAndCertificates(keyUsageLevel, EciFactory.getWindow());
        setLatestReturnRules(true);
        RuleListRetriever ruleListRetriever = new RuleListRetrieverDefault(forms, getXBRLPeriod(), getReturnId(), getReturnVersion(), getMyReturnPackageId(), keyUsageLevel, keyAndCerts);
        List<DynamicValidationRuleForm> rules = Collections.emptyList();
        try {
            rules = ruleListRetriever.getDynamicRulesFromRuleList();
        } catch (Exception e) {
            LogMgr.getFileLogger().warn("unable to update rule list from server", e);
            setLatestReturnRules(false);
            rules = ruleListRetriever.getDynamicRulesFromLocalRuleList();
        }
        setReturnRules(rules);
    }

    /**
     * Only the form code and consolidation ID are filled in. If the group lookup fails, the ID
     * stays "" and Long.parseLong throws NumberFormatException.
     */
    private List<FormNameCodeVersion> getFormsForReturn(Element returnElement) {
        List<FormNameCodeVersion> forms = new ArrayList<FormNameCodeVersion>();
        NodeList formElements = DomUtil.getAllChildElements(returnElement, "form");
        for (int i = 0; i < formElements.getLength(); i++) {
            Element formElement = DomUtil.getElementFromNodeList(formElements, i);
            String reportingConsolidationId = "";
            try {
                Element groupElement = DomUtil.getFirstDecendentWithTag(formElement, "group");
                reportingConsolidationId = groupElement.getAttribute("reportingConsolidationID");
            } catch (StatsException e) {
                LogMgr.getFileLogger().error("Exception occurred retrieving the reporting consolidation id");
            }
            FormNameCodeVersion formDetail = new FormNameCodeVersion("", formElement.getAttribute("code"), 0, Long.valueOf(Long.parseLong(reportingConsolidationId)));
            forms.add(formDetail);
        }
        return forms;
    }

    /**
     * Reads reportingConsolidationID directly from each child form's element and ignores children
     * that are not forms.
     */
    protected List<FormNameCodeVersion> getFormsForReturn(FormChooserTreeNode selectedReturn) {
        List<FormNameCodeVersion> forms = new ArrayList<FormNameCodeVersion>();
        Enumeration i = selectedReturn.children();
        while (i.hasMoreElements()) {
            FormChooserTreeNode f = (FormChooserTreeNode) i.nextElement();
            if (f.isForm()) {
                Element formElement = f.getElement();
                FormNameCodeVersion formDetail = new FormNameCodeVersion("", formElement.getAttribute("code"), 0, Long.valueOf(Long.parseLong(formElement.getAttribute("reportingConsolidationID"))));
                forms.add(formDetail);
            }
        }
        return forms;
    }

    /**
     * Every child must be a form, or the method throws. Returns the first form opened, or null
     * when the period has no children.
     */
    public Form openPeriod(FormChooserTreeNode selection, FormChooserTreeNode selectedReturn) throws Exception {
        Form firstForm = null;
        Enumeration i = selection.children();
        while (i.hasMoreElements()) {
            FormChooserTreeNode f = (FormChooserTreeNode) i.nextElement();
            if (!f.isForm()) {
                throw new EciClientException("Child node of period node is not a form.");
            }
            FormChooserTreeNode addedForm = addFormToOpenedReturn(f, selectedReturn);
            Form form = openForm(addedForm);
            if (firstForm == null) {
                firstForm = form;
            }
        }
        return firstForm;
    }

    /**
     * The open tree has exactly one period at child 0, and each added form becomes a new node
     * under it.
     */
    public FormChooserTreeNode addFormToOpenedReturn(FormChooserTreeNode form, FormChooserTreeNode openedReturn) {
        FormChooserTreeNode openedPeriod = (FormChooserTreeNode) openedReturn.getChildAt(0);
        FormChooserTreeNode addedForm = new FormChooserTreeNode(form.getElement());
        openedPeriod.add(addedForm);
        return addedForm;
    }

    public Form openForm(FormChooserTreeNode formNode) throws Exception {
        return openForm(formNode, "other");
    }

    /**
     * The form's jar is located under form.download.dir as code + "v" + version, so code "ABC" and
     * version "2" resolve to ".../ABCv2.jar". The Form class named by the jar's "class" property
     * is created and set up from the list element. The form is registered in myFormMap and
     * myForms, then the matching dynamic rules are applied.
     */
    public Form openForm(FormChooserTreeNode formNode, String sourceString) throws Exception {
        StatsProperties props = StatsProperties.getInstance();
        Element formEle = formNode.getElement();
        String formCode = formEle.getAttribute("code");
        String version = formEle.getAttribute("version");
        String formId = formCode + "v" + version;
        URL jarUrl = props.getResourceEx(props.getPropertyEx("form.download.dir") + "/" + formId + ".jar");
        FormClassLoader loader = FormFactory.getInstance().getClassLoader(jarUrl);
        StatsProperties formProps = loader.getStatsProperties();
        Form form = loader.createForm(formProps.getPropertyEx("class"));
        form.setListener(getController());
        form.setEntity(getABN(), FormList.getInstance().getPartyID(), getEntityName());
        if (form instanceof FormReturnId) {
            LogMgr.logDebug("EciWindowModel.openForm(): setReturnId=" + getReturnId());
            ((FormReturnId) form).setReturnId(getReturnId());
        }
        form.setReportingConsolidation(formEle.getAttribute("reportingConsolidationID"), formEle.getAttribute("reportingConsolidation"));
        form.setSectorHierarchy(FormList.getInstance().getSectorHierarchy());
        form.setPeriod(getXBRLPeriod());
        // An empty scaleFactor or precision means 0; a non-numeric value stops the open with an
        // EciClientException.
        String scaleFactor = formEle.getAttribute("scaleFactor").trim();
        try {
            form.setScaleFactor(scaleFactor.length() == 0 ? 0 : Integer.parseInt(scaleFactor));
        } catch (NumberFormatException e) {
            throw new EciClientException("Invalid scaleFactor '" + scaleFactor + "'", e);
        }
        String precision = formEle.getAttribute("precision").trim();
        try {
            form.setPrecision(precision.length() == 0 ? 0 : Integer.parseInt(precision));
        } catch (NumberFormatException e) {
            throw new EciClientException("Invalid precision '" + precision + "'", e);
        }
        FormItem formItem = FormItem.getFormItem(form);
        formItem.setReportingConsolidationType(formEle.getAttribute("reportingConsolidationType").trim());
        formItem.setReportingSub(formEle.getAttribute("reportingSub").trim());
        formItem.softSetSource(sourceString);
        addFormList(formNode, form);
        applyDynamicRulesForForm(form, getReturnRules());
        return form;
    }

    /**
     * Applies only the first rule set whose form code matches and whose consolidation ID, compared
     * as text, equals the form's; later rule sets for the same form are ignored.
     */
    private void applyDynamicRulesForForm(Form form, List<DynamicValidationRuleForm> returnRules) throws FormException {
        for (DynamicValidationRuleForm formRules : returnRules) {
            if (formRules.getFormCode().equals(form.getCode()) && formRules.getConsolidationId().toString().equals(form.getReportingConsolidationID())) {
                DynamicRuleLoader loader = new DynamicRuleLoaderDefault(form, formRules);
                loader.applyDynamicRulesToForm();
                break;
            }
        }
    }

    /**
     * An empty source lets each form element's own d2aImportSource attribute, or "other", decide
     * the source.
     */
    public void reload() throws Exception {
        reload("");
    }

    /**
     * Serialises the current forms and opens them again with a fresh rule download, then shows the
     * result. closeForms inside the open clears myFile, and this path does not set it again.
     */
    public void reload(String sourceString) throws Exception {
        Document existingDoc = this.createDocument();
        this.open(existingDoc, sourceString);
        EciFactory.getWindow().show(this.getOpenNode());
    }

    /**
     * Fails after the reload when the rules could only be read from the local list. The flag is
     * read through EciFactory.getModel().
     */
    public void reloadForSubmission() throws Exception {
        reload();
        if (!(EciFactory.getModel().isLatestReturnRules())) {
            throw new StatsException("Cannot submit since the latest rules could not be applied.");
        }
    }

    /**
     * Follows the same order as the other open paths, but builds its own list document instead of
     * looking up FormList. Every form is opened with the source "reuse", package receipt details
     * are stored, and mixed submission types are forced to the first form's type.
     */
    public FormChooserTreeNode openSubmittedXML(Document doc) throws Exception {
        if (LogMgr.isDebugEnabled()) {
            // With debug logging on, the received document is also written to a file for
            // inspection.
            DomUtil.createFile(doc, "GetSubmittedXml.xml");
        }
        doc.normalize();
        Element returnElement = doc.getDocumentElement();
        validateDocument(returnElement);
        setOpenedReturn(returnElement);
        List<FormNameCodeVersion> forms = getFormsForReturn(returnElement);
        populateDynamicRulesForReturn(forms);
        closeForms();
        setOpenedReturn(returnElement);
        setOpenedPackage(returnElement);
        Document openedDocument = createDocumentForOpenedReturn();
        setOpenNode(createTreeForOpenedReturn(openedDocument.getDocumentElement()));
        openFormsFromSubmittedXML(returnElement, openedDocument, getOpenNode());
        validateOpenedReturn(getOpenNode());
        setSubmissionType();
        getController().enableActions();
        return getOpenNode();
    }

    /**
     * Builds a one-return, one-period list document from the stored header. displayPeriod is set
     * to the period itself, so the lookup in isTrusteeCertificateRequired finds this period.
     */
    private Document createDocumentForOpenedReturn() throws ParserConfigurationException {
        Document listDoc = DomUtil.createDocument(null, "returnList", null);
        Element listRoot = listDoc.getDocumentElement();
        listRoot.setAttribute("entityName", getEntityName());
        listRoot.setAttribute("ABN", getABN());
        listRoot.setAttribute("packageId", getMyReturnPackageId());
        Element listReturnEle = listDoc.createElement("return");
        listReturnEle.setAttribute("name", getReturnName());
        listReturnEle.setAttribute("returnId", getReturnId());
        listReturnEle.setAttribute("version", getReturnVersion());
        listReturnEle.setAttribute("retSubId", getRetRecNum());
        listRoot.appendChild(listReturnEle);
        Element listPeriodEle = listDoc.createElement("period");
        listPeriodEle.setAttribute("period", getXBRLPeriod());
        listPeriodEle.setAttribute("displayPeriod", getXBRLPeriod());
        listReturnEle.appendChild(listPeriodEle);
        return listDoc;
    }

    /**
     * Only documents opened through openSubmittedXML carry these package receipt details.
     */
    private void setOpenedPackage(Element returnElement) {
        setPackageReceiptNum(returnElement.getAttribute("packageReceiptNo"));
        setPackageLodgementDate(returnElement.getAttribute("packageLodgementDate"));
    }

    /**
     * Each form's list element is built from the submitted group's attributes, so openForm takes
     * scale factor, precision and reporting details as submitted. Unlike openFormsFromDocument,
     * any failure here stops the whole open.
     */
    private void openFormsFromSubmittedXML(Element returnEle, Document listDoc, FormChooserTreeNode openedReturn) throws StatsException, Exception, FormException {
        Element formEle = DomUtil.getFirstDecendentWithTag(returnEle, "form");
        NodeList formNodes = formEle.getParentNode().getChildNodes();
        for (int i = 0; i < formNodes.getLength(); i++) {
            Node n = formNodes.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element ele = (Element) n;
            if (ele.getTagName().equals("comment")) {
                setReturnLevelNote(StringUtils.replace(DomUtil.getText(ele), "&#10;", "\n"));
            } else if (ele.getTagName().equals("form")) {
                String formCode = ele.getAttribute("code");
                String formName = ele.getAttribute("name");
                String formVersion = ele.getAttribute("version");
                Element groupEle = DomUtil.getFirstDecendentWithTag(ele, "group");
                String formReportingConsolidationID = groupEle.getAttribute("reportingConsolidationID");
                String formReportingConsolidation = groupEle.getAttribute("reportingConsolidation");
                String scaleFactor = groupEle.getAttribute("scaleFactor");
                String precision = groupEle.getAttribute("precision");
                String reportingType = groupEle.getAttribute("reportingConsolidationType");
                String reportingSub = groupEle.getAttribute("reportingSub");
                Element listFormEle = listDoc.createElement("form");
                listFormEle.setAttribute("code", formCode);
                listFormEle.setAttribute("name", formName);
                listFormEle.setAttribute("scaleFactor", scaleFactor);
                listFormEle.setAttribute("precision", precision);
                listFormEle.setAttribute("reportingConsolidationID", formReportingConsolidationID);
                listFormEle.setAttribute("reportingConsolidation", formReportingConsolidation);
                listFormEle.setAttribute("version", formVersion);
                listFormEle.setAttribute("receivedData", "Y");
                listFormEle.setAttribute("reportingConsolidationType", reportingType);
                listFormEle.setAttribute("reportingSub", reportingSub);
                FormChooserTreeNode addedForm = new FormChooserTreeNode(listFormEle);
                Form form = openForm(addedForm, "reuse");
                form.load(ele, null);
                FormChooserTreeNode openedPeriod = (FormChooserTreeNode) myOpenNode.getChildAt(0);
                openedPeriod.add(addedForm);
            }
        }
    }

    /**
     * Merges the document into the forms already open, with no conflict handler and no forced
     * source.
     */
    public void reload(Document doc) throws Exception {
        importDoc(doc, null, "");
    }

    /**
     * Deletes every matching temp file and ignores the result of each delete.
     */
    public void removeTempFiles() {
        File[] tmpFiles = listTempFiles();
        if (tmpFiles != null) {
            for (int i = 0; i < tmpFiles.length; i++) {
                tmpFiles[i].delete();
            }
        }
    }

    /**
     * Appending "~" keeps the file but stops it matching the ".tmp" filter, so later listings and
     * removeTempFiles skip it.
     */
    protected void renameTempFiles() {
        File[] tmpFiles = listTempFiles();
        if (tmpFiles == null) {
            return;
        }
        for (int i = 0; i < tmpFiles.length; i++) {
            tmpFiles[i].renameTo(new File(tmpFiles[i].getAbsolutePath() + "~"));
        }
    }

    /**
     * Creates new collections rather than clearing the old ones.
     */
    private void resetFormList() {
        myFormMap = new HashMap<FormChooserTreeNode, Form>();
        myForms = new ArrayList<Form>();
    }

    /**
     * Needs a file from an earlier open or save; without one the controller is expected to ask for
     * a location.
     */
    public void save() throws Exception {
        if (myFile == null) {
            throw new EciClientException(" No file to save to. Controller should do \"Save As\" instead.");
        }
        save(myFile);
    }

    /**
     * Writes UTF-8 and, on success, makes the target the current file and clears the dirty flag.
     * On an IOException, the file's and then the directory's writability choose the message, and
     * other I/O errors are rethrown. Running out of memory is passed to ClientUtil.outOfMemHalt.
     */
    protected void save(File file) throws Exception {
        try {
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            write(out);
            out.close();
            myFile = file;
            isModified = false;
        } catch (IOException e) {
            if (!file.canWrite()) {
                StatsProperties props = StatsProperties.getInstance();
                File dir = file.getParentFile();
                if (!dir.canWrite()) {
                    throw new EciClientException(props.getProperty("error.dir.notwritable", "Directory not writable."), e);
                } else {
                    throw new EciClientException(props.getProperty("error.file.notwritable", "File not writable."), e);
                }
            } else {
                throw e;
            }
        } catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }
    }

    /**
     * Checks the forms themselves rather than the sticky flag and writes a file named "D2A...tmp"
     * in the temp directory, which listTempFiles matches. save(File) changed myFile and cleared
     * the flag, so both are put back afterwards.
     */
    public void saveTempFile() {
        try {
            boolean isMod = false;
            Iterator<Form> i = getFormsIterator();
            while (i.hasNext()) {
                Form form = i.next();
                if (form.isModified()) {
                    isMod = true;
                    break;
                }
            }
            if (isMod) {
                File f = myFile;
                File tmpFile = File.createTempFile("D2A", null);
                save(tmpFile);
                isModified = true;
                myFile = f;
                LogMgr.getFileLogger().debug("Save temp file: " + tmpFile.getAbsolutePath());
            }
        } catch (OutOfMemoryError ome) {
            LogMgr.logError("D2A is shutting down due to \"Out of Memory Error\".\n" + " Please close unnecessary programs and try again.\n" + " For further assistance please contact the D2A Helpdesk.", ome);
            // Stops the JVM at once with status -1 instead of letting the timer thread go on.
            Runtime.getRuntime().halt(-1);
        } catch (Exception e) {
            LogMgr.logError("Can't create temp files", e);
        }
    }

    public void setABN(String ABN) {
        myABN = ABN;
    }

    /**
     * true sets "budget" and false sets "actual" on every open form.
     */
    public void setBudget(boolean budget) throws FormException {
        Iterator<Form> i = getFormsIterator();
        while (i.hasNext()) {
            Form form = i.next();
            form.setSubmissionType(budget ? "budget" : "actual");
        }
    }

    public void setChecksumTxt(String string) {
        checksumTxt = string;
    }

    public void setEntityName(String entityName) {
        myEntityName = entityName;
    }

    protected void setFile(File f) {
        myFile = f;
    }

    public void setInternalPackageLodgementNote(String myInternalPackageLodgementNote) {
        this.myInternalPackageLodgementNote = myInternalPackageLodgementNote;
    }

    public void setLegacyId(String legacyId) {
        myLegacyId = legacyId;
    }

    public void setLodgementDate(String lodgementDate) {
        this.lodgementDate = lodgementDate;
    }

    public void setMyPackageId(String packageId) {
        myPackageId = packageId;
    }

    public void setMyReturnPackageId(String myReturnPackage) {
        myReturnPackageId = myReturnPackage;
    }

    public void setOpenNode(FormChooserTreeNode node) {
        myOpenNode = node;
    }

    public void setPackageLodgementDate(String packageLodgementDate) {
        myPackageLodgementDate = packageLodgementDate;
    }

    public void setPackageReceiptNum(String packageReceiptNum) {
        myPackageReceiptNum = packageReceiptNum;
    }

    public void setPackageRevisionType(String packageRevisionType) {
        myPackageRevisionType = packageRevisionType;
    }

    public void setRetRecNum(String retRecNum) {
        this.retRecNum = retRecNum;
    }

    public void setReturnId(String returnId) {
        myReturnId = returnId;
    }

    public void setReturnLevelNote(String note) {
        myReturnLevelNote = note;
    }

    public void setReturnName(String name) {
        myReturnName = name;
    }

    public void setReturnVersion(String version) {
        myReturnVersion = version;
    }

    public void setXBRLPeriod(String XBRLPeriod) {
        myXBRLPeriod = XBRLPeriod;
    }

    /**
     * Builds the full document through createDocument, so a return must be open.
     */
    public String toXmlString() throws Exception {
        Document doc = createDocument();
        return DomUtil.createString(doc);
    }

    /**
     * The writer is not closed here; save(File) closes it after this returns.
     */
    public void write(Writer out) throws Exception {
        Document doc = createDocument();
        DomUtil.createWriter(doc, out);
    }

    /**
     * Passes straight through to the XBRL helper, which holds the import logic.
     */
    protected void xbrlImportFile(File file, FieldConflictHandler importConflictHandler) throws Exception {
        getXBRL20().xbrlImportFile(file, importConflictHandler);
    }

    /**
     * Passes straight through to the XBRL helper, which holds the party import logic.
     */
    public void xbrlPartyImport(Document doc, FieldConflictHandler importConflictHandler) throws Exception {
        getXBRL20().xbrlPartyImport(doc, importConflictHandler);
    }

    /**
     * Passes straight through to the XBRL helper, which holds the schema import logic.
     */
    public Document xbrlSchema2ImportFile(ProgressDialog progress, int progressInc, File xbrlInputFile, Document logDoc, Element batchFileLogElement, boolean keepOutput) throws Exception {
        return getXBRL20().xbrlSchema2ImportFile(progress, progressInc, xbrlInputFile, logDoc, batchFileLogElement, keepOutput);
    }

    public List<DynamicValidationRuleForm> getReturnRules() {
        return returnRules;
    }

    public void setReturnRules(List<DynamicValidationRuleForm> returnRules) {
        this.returnRules = returnRules;
    }

    public boolean isLatestReturnRules() {
        return isLatestReturnRules;
    }

    public void setLatestReturnRules(boolean isLatestReturnRules) {
        this.isLatestReturnRules = isLatestReturnRules;
    }

    /**
     * Opens with the source "other" and without fetching rules.
     */
    public FormChooserTreeNode openButNotDownload(Document doc) throws Exception {
        return openButNotDownload(doc, "other");
    }

    /**
     * No rules are fetched, so forms get the rule sets left from the previous open, and the
     * latest-rules flag is unchanged.
     */
    public FormChooserTreeNode openButNotDownload(Document doc, String sourceString) throws Exception {
        return open(doc, false, sourceString);
    }

    /**
     * Shortcut that marks form data with the source "other".
     */
    private FormChooserTreeNode open(Document doc, boolean downloadRules) throws Exception {
        return open(doc, downloadRules, "other");
    }

    /**
     * The header is stored before the root is validated because findPeriod needs its name, version
     * and period. The form list comes from the FormList period, not from the document. After
     * closeForms the header is applied again, the forms are loaded, at least one must succeed, and
     * the controller's actions are enabled.
     */
    private FormChooserTreeNode open(Document doc, boolean downloadRules, String sourceString) throws Exception {
        doc.normalize();
        Element returnElement = doc.getDocumentElement();
        setOpenedReturn(returnElement);
        validateDocument(returnElement);
        FormChooserTreeNode openedPeriod = findPeriod();
        List<FormNameCodeVersion> forms = getFormsForReturn(openedPeriod);
        if (downloadRules) {
            populateDynamicRulesForReturn(forms);
        }
        closeForms();
        setOpenedReturn(returnElement);
        setOpenNode(createTreeForOpenedReturn(openedPeriod));
        openFormsFromDocument(returnElement, openedPeriod, getOpenNode(), sourceString);
        validateOpenedReturn(getOpenNode());
        getController().enableActions();
        return getOpenNode();
    }

    /**
     * Stored only; this class does not read the flag itself.
     */
    public void setSBREnabled(boolean b) {
        this.sBREnabled = b;
    }

    public boolean isSBREnabled() {
        return this.sBREnabled;
    }

    /**
     * Stored only; this class does not read the flag itself.
     */
    public void setTestModeEnabled(boolean b) {
        this.testModeEnabled = b;
    }

    public boolean isTestModeEnabled() {
        return this.testModeEnabled;
    }
}
