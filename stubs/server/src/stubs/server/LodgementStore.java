// Stands in for the regulator's D2A server: the returns and return packages the entities lodge with it.
package stubs.server;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.business.ValidationResult;
import au.gov.jalritia.stats.business.impl.FormRevisionBean;
import au.gov.jalritia.stats.business.impl.FormValidateObject;
import au.gov.jalritia.stats.business.impl.PackageRevisionBean;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.business.impl.ReturnRevisionBean;
import au.gov.jalritia.stats.business.impl.ReturnValidateObject;
import au.gov.jalritia.stats.business.impl.ValidationResultBean;
import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.service.ClientMessageException;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps what each entity lodges in its own folder, &lt;ABN&gt;/, of the store folder: register.xml lists
 * the entity's returns (one per return, version, period and package) with their revisions and forms, and
 * its packages (one per package and period) with their revisions, the confirmations of their warnings and,
 * once finalised, the rules that failed then; each return revision's document is beside it as it was
 * received, &lt;retSubId&gt;_&lt;revision&gt;.xml. Submission, form set and package submission ids come from
 * next-id; a return's receipt number is its retSubId followed by its revision number, a package's its
 * packageSubmitionId followed by its revision number.
 */
class LodgementStore {

    private static final Logger log = Logger.getLogger(LodgementStore.class);

    /** The operations answered here, each of which the server takes signed only. */
    static final List<String> OPERATIONS = Arrays.asList("OPERATION_SUBMIT", "OPERATION_SAVE_DRAFT", "OPERATION_VALIDATE_PKG",
            "OPERATION_CONFIRM_CONFIRM_ERR", "OPERATION_PRE_FINALIZE_PKG", "OPERATION_FINALIZE_PKG", "OPERATION_LIST_RET_PKG",
            "OPERATION_VIEW_CONFIRMATION", "OPERATION_GET");

    private static final String REGISTER = "register.xml";
    private static final String NEXT_ID = "next-id";

    private final File dir;
    private final FormStore forms;

    LodgementStore(File dir, FormStore forms) {
        this.dir = dir;
        this.forms = forms;
    }

    // ----- the operations

    /**
     * OPERATION_SUBMIT: a return lodged on its own. The rules run on the DATA document; when errors or
     * unconfirmed warnings remain the answer is a ClientMessageException listing them (for a batch import,
     * whose client reads no DATA, a plain error), otherwise the revision is stored and its receipt number
     * answered.
     */
    synchronized void submit(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        Element entity = forms.entity(primaryAbn(request), abn);
        byte[] bytes = request.getBytes("DATA");
        Element data = parseReturn(bytes, abn);
        Element def = forms.returnDefinition(entity, data.getAttribute("returnId"), data.getAttribute("version"), data.getAttribute("period"));
        Element pkg = FormStore.packageOf(def);
        if (pkg != null) {
            throw new StatsException("Return " + def.getAttribute("name") + " is part of the return package " + pkg.getAttribute("packageNme")
                    + "; save it as a draft of the package instead.");
        }
        List<RuleCheck.Failure> failures = RuleCheck.run(data.getOwnerDocument(),
                forms.storedRules(def.getAttribute("returnId"), def.getAttribute("version")));
        List<RuleCheck.Failure> blocking = blocking(failures);
        if (!blocking.isEmpty()) {
            String message = "The return was not accepted. " + describe(blocking);
            log.info("Submit of return " + def.getAttribute("returnId") + " for " + abn + " refused: " + blocking.size() + " rule(s)");
            if ("TRUE".equals(request.metaData().get("XBRL"))) {
                throw new StatsException(message);
            }
            ObjectOutputStream out = new ObjectOutputStream(sender.sendData("DATA"));
            out.writeObject(new ClientMessageException(message));
            out.flush();
            return;
        }
        Document register = register(abn);
        Element revision = addRevision(register, def, data, bytes, "", "F", request.get("EMAIL"));
        save(abn, register);
        String receipt = revision.getAttribute("receipt");
        log.info("Return " + def.getAttribute("returnId") + " period " + data.getAttribute("period") + " submitted for " + abn
                + ", receipt " + receipt);
        sender.putMetaData("RECEIPT_NUMBER", receipt);
        sender.sendData("RECEIPT_NUMBER", receipt);
    }

    /**
     * OPERATION_SAVE_DRAFT: a return of a package (named by PACKAGE_ID, or by the document's packageId) is
     * stored as a draft revision and becomes the return's draft in the package's open revision, which a
     * finalised package gets anew. The receipt number is answered in MESSAGE.
     */
    synchronized void saveDraft(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        Element entity = forms.entity(primaryAbn(request), abn);
        byte[] bytes = request.getBytes("DATA");
        Element data = parseReturn(bytes, abn);
        String period = data.getAttribute("period");
        Element def = forms.returnDefinition(entity, data.getAttribute("returnId"), data.getAttribute("version"), period);
        Element pkg = FormStore.packageOf(def);
        String packageId = request.get("PACKAGE_ID") != null && request.get("PACKAGE_ID").length() > 0 ? request.get("PACKAGE_ID")
                : data.getAttribute("packageId");
        if (pkg == null || !pkg.getAttribute("packageId").equals(packageId)) {
            throw new StatsException("Return " + def.getAttribute("name") + " is not part of a return package " + packageId + ".");
        }
        Document register = register(abn);
        Element revision = addRevision(register, def, data, bytes, packageId, "D", request.get("EMAIL"));
        Element lodgedPackage = lodgedPackage(register, pkg, period, true);
        Element open = openRevision(lodgedPackage);
        if (open == null) {
            open = (Element) lodgedPackage.appendChild(register.createElement("packageRevision"));
            open.setAttribute("packageRevisonNum", Integer.toString(lodgedPackage.getElementsByTagName("packageRevision").getLength()));
            open.setAttribute("type", "D");
        }
        String retSubId = ((Element) revision.getParentNode()).getAttribute("retSubId");
        Element ref = FormStore.findElement(open, "returnRevision", "retSubId", retSubId);
        if (ref == null) {
            ref = (Element) open.appendChild(register.createElement("returnRevision"));
            ref.setAttribute("retSubId", retSubId);
        }
        ref.setAttribute("retRevisionNum", revision.getAttribute("retRevisionNum"));
        save(abn, register);
        String receipt = revision.getAttribute("receipt");
        log.info("Draft of return " + def.getAttribute("returnId") + " period " + period + " saved for " + abn + " in package "
                + packageId + " revision " + open.getAttribute("packageRevisonNum") + ", receipt " + receipt);
        sender.putMetaData("MESSAGE", receipt);
        sender.sendData("MESSAGE", receipt);
    }

    /**
     * OPERATION_VALIDATE_PKG: the rules of the drafts in the open revision of the package PACKAGE_ID for
     * PERIOD_END_DATE. SUCCESS when no error and no unconfirmed warning remains, otherwise VALIDATION_ERROR
     * with every failed rule; NO_DRAFT_AVAILABLE when nothing was saved, PACKAGE_COMPLETED_AND_FINALISED
     * when the package was finalised since.
     */
    synchronized void validatePackage(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        Element entity = forms.entity(primaryAbn(request), abn);
        String packageId = request.get("PACKAGE_ID");
        String period = request.get("PERIOD_END_DATE");
        Element pkg = forms.packageDefinition(entity, packageId, period);
        Document register = register(abn);
        Element lodgedPackage = lodgedPackage(register, pkg, period, false);
        Element open = lodgedPackage == null ? null : openRevision(lodgedPackage);
        if (open == null) {
            String state = lodgedPackage != null && lastFinal(lodgedPackage) != null ? "PACKAGE_COMPLETED_AND_FINALISED" : "NO_DRAFT_AVAILABLE";
            log.info("Validate package " + packageId + " period " + period + " for " + abn + ": " + state);
            sender.putMetaData("MESSAGE", state);
            if (state.equals("NO_DRAFT_AVAILABLE")) {
                sender.putMetaData("VALIDATION_ERROR", noDraft(pkg, period));
            }
            sender.sendData("MESSAGE", state);
            if (state.equals("NO_DRAFT_AVAILABLE")) {
                sender.sendData("VALIDATION_ERROR", noDraft(pkg, period));
            }
            return;
        }
        PackageValidateObject result = check(abn, register, lodgedPackage, open);
        String state = isReady(result) ? "SUCCESS" : "VALIDATION_ERROR";
        log.info("Validate package " + packageId + " period " + period + " for " + abn + ": " + state);
        sender.putMetaData("MESSAGE", state);
        sender.sendData("MESSAGE", state);
        if (state.equals("VALIDATION_ERROR")) {
            sendObject(sender, result);
        }
    }

    /**
     * OPERATION_CONFIRM_CONFIRM_ERR: the confirmations and notes the user gave the warnings of DATA, a
     * package's validation result, kept with the package revision it came from while that is still open.
     */
    synchronized void confirm(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        forms.entity(primaryAbn(request), abn);
        PackageValidateObject result = (PackageValidateObject) new ObjectInputStream(new ByteArrayInputStream(request.getBytes("DATA"))).readObject();
        Document register = register(abn);
        Element lodgedPackage = FormStore.findElement(register.getDocumentElement(), "package", "packageSubmitionId",
                Long.toString(result.getPackageRevision().getPkgSubId()));
        Element open = lodgedPackage == null ? null : openRevision(lodgedPackage);
        if (open == null || !open.getAttribute("packageRevisonNum").equals(Integer.toString(result.getPackageRevision().getPkgRevisionNum()))) {
            throw new StatsException("The package revision these confirmations are for is no longer open for changes.");
        }
        int warnings = 0;
        int confirmed = 0;
        for (ReturnValidateObject ret : result.getReturnValidateObjects()) {
            for (FormValidateObject form : ret.getFormValidateObjects()) {
                for (ValidationResult rule : form.getValidationResults()) {
                    if ("MANDATORY".equals(rule.getSeverityCde())) {
                        continue;
                    }
                    String key = rule.getFrmSetId() + "|" + rule.getValidationRuleTxt();
                    Element confirmation = FormStore.findElement(open, "confirmation", "key", key);
                    if (confirmation == null) {
                        confirmation = (Element) open.appendChild(register.createElement("confirmation"));
                        confirmation.setAttribute("key", key);
                    }
                    confirmation.setAttribute("confirmed", rule.isConfirmed() ? "Y" : "N");
                    confirmation.setAttribute("note", rule.getNotesComment() == null ? "" : rule.getNotesComment());
                    warnings++;
                    confirmed += rule.isConfirmed() ? 1 : 0;
                }
            }
        }
        save(abn, register);
        String message = confirmed + " of " + warnings + " warning(s) confirmed.";
        log.info("Confirmations for package " + lodgedPackage.getAttribute("packageId") + " period " + lodgedPackage.getAttribute("period")
                + " of " + abn + ": " + message);
        sender.putMetaData("MESSAGE", message);
        sender.sendData("MESSAGE", message);
    }

    /**
     * OPERATION_PRE_FINALIZE_PKG: the check before finalising the package of DATA (a returnPackage element):
     * MESSAGE SUCCESS, VALIDATION_ERROR with the failed rules, or the reason there is nothing to finalise.
     */
    synchronized void preFinalise(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        Element entity = forms.entity(primaryAbn(request), abn);
        Element data = FormStore.parse(new ByteArrayInputStream(request.getBytes("DATA"))).getDocumentElement();
        String period = data.getAttribute("period");
        Element pkg = forms.packageDefinition(entity, data.getAttribute("packageId"), period);
        Document register = register(abn);
        Element lodgedPackage = lodgedPackage(register, pkg, period, false);
        String refusal = refusal(lodgedPackage, pkg, period);
        if (refusal != null) {
            sender.putMetaData("MESSAGE", refusal);
            sender.sendData("MESSAGE", refusal);
            return;
        }
        PackageValidateObject result = check(abn, register, lodgedPackage, openRevision(lodgedPackage));
        String state = isReady(result) ? "SUCCESS" : "VALIDATION_ERROR";
        log.info("Finalise check of package " + pkg.getAttribute("packageId") + " period " + period + " for " + abn + ": " + state);
        sender.putMetaData("MESSAGE", state);
        sender.sendData("MESSAGE", state);
        if (state.equals("VALIDATION_ERROR")) {
            sendObject(sender, result);
        }
    }

    /**
     * OPERATION_FINALIZE_PKG: the open revision of the package of DATA becomes final, with its drafts and
     * the rules that failed (confirmed warnings only, as nothing else may remain); MESSAGE SUCCESS and
     * RECEIPT_NUMBER "package name, receipt number" (FinalisePackageMonitoredAction splits it at the comma).
     */
    synchronized void finalise(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        Element entity = forms.entity(primaryAbn(request), abn);
        Element data = FormStore.parse(new ByteArrayInputStream(request.getBytes("DATA"))).getDocumentElement();
        String period = data.getAttribute("period");
        Element pkg = forms.packageDefinition(entity, data.getAttribute("packageId"), period);
        Document register = register(abn);
        Element lodgedPackage = lodgedPackage(register, pkg, period, false);
        String refusal = refusal(lodgedPackage, pkg, period);
        Element open = refusal == null ? openRevision(lodgedPackage) : null;
        PackageValidateObject result = open == null ? null : check(abn, register, lodgedPackage, open);
        if (refusal == null && !isReady(result)) {
            refusal = "Return package " + pkg.getAttribute("packageNme")
                    + " can not be finalised while validation errors or unconfirmed warnings remain.";
        }
        if (refusal != null) {
            sender.putMetaData("MESSAGE", refusal);
            sender.sendData("MESSAGE", refusal);
            return;
        }
        String now = now();
        String receipt = lodgedPackage.getAttribute("packageSubmitionId") + open.getAttribute("packageRevisonNum");
        open.setAttribute("type", "F");
        open.setAttribute("receipt", receipt);
        open.setAttribute("lodgementDate", now);
        open.setAttribute("email", request.get("EMAIL"));
        NodeList refs = open.getElementsByTagName("returnRevision");
        for (int i = 0; i < refs.getLength(); i++) {
            Element ref = (Element) refs.item(i);
            Element revision = revision(register, ref.getAttribute("retSubId"), ref.getAttribute("retRevisionNum"));
            revision.setAttribute("type", "F");
            revision.setAttribute("lodgementDate", now);
        }
        for (ReturnValidateObject ret : result.getReturnValidateObjects()) {
            for (FormValidateObject form : ret.getFormValidateObjects()) {
                for (ValidationResult rule : form.getValidationResults()) {
                    Element kept = (Element) open.appendChild(register.createElement("result"));
                    kept.setAttribute("retSubId", Long.toString(ret.getReturnRevision().getRetSubId()));
                    kept.setAttribute("frmSetId", Long.toString(rule.getFrmSetId()));
                    kept.setAttribute("ruleText", rule.getValidationRuleTxt());
                    kept.setAttribute("message", rule.getErrorTxtRule());
                    kept.setAttribute("severity", rule.getSeverityCde());
                    kept.setAttribute("confirmed", rule.isConfirmed() ? "Y" : "N");
                    kept.setAttribute("note", rule.getNotesComment() == null ? "" : rule.getNotesComment());
                }
            }
        }
        save(abn, register);
        log.info("Package " + pkg.getAttribute("packageId") + " period " + period + " finalised for " + abn + ", receipt " + receipt);
        sender.putMetaData("MESSAGE", "SUCCESS");
        sender.putMetaData("RECEIPT_NUMBER", pkg.getAttribute("packageNme") + ", " + receipt);
    }

    /**
     * OPERATION_LIST_RET_PKG: what the entity ABN lodged, as FORM_LIST: a package element without a
     * packageId holding the returns lodged on their own, each period with all its revisions, and a package
     * element per return package holding its open revision and its final ones, each with the returns in
     * it. An entity that lodged nothing gets a list without returns.
     */
    synchronized void list(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        forms.entity(primaryAbn(request), abn);
        Document register = register(abn);
        Document doc = DomUtil.getDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("returnList"));
        root.setAttribute("ABN", abn);
        int count = 0;
        List<Element> lodged = children(register.getDocumentElement(), "return");
        if (!lodged.isEmpty()) {
            Element single = (Element) root.appendChild(doc.createElement("package"));
            single.setAttribute("packageId", "");
            single.setAttribute("packageNme", "");
            for (Element ret : lodged) {
                if (ret.getAttribute("packageId").length() > 0) {
                    continue;
                }
                Element period = listPeriod(doc, single, ret);
                for (Element revision : children(ret, "revision")) {
                    listRevision(doc, period, revision);
                    count++;
                }
            }
        }
        for (Element lodgedPackage : children(register.getDocumentElement(), "package")) {
            Element pkg = FormStore.findElement(root, "package", "packageId", lodgedPackage.getAttribute("packageId"));
            if (pkg == null) {
                pkg = (Element) root.appendChild(doc.createElement("package"));
                pkg.setAttribute("packageId", lodgedPackage.getAttribute("packageId"));
                pkg.setAttribute("packageNme", lodgedPackage.getAttribute("packageNme"));
            }
            Element lastFinal = lastFinal(lodgedPackage);
            int lodgements = 0;
            for (Element packageRevision : children(lodgedPackage, "packageRevision")) {
                boolean isFinal = packageRevision.getAttribute("type").equals("F");
                lodgements += isFinal ? 1 : 0;
                if (!isFinal && packageRevision != openRevision(lodgedPackage)) {
                    continue;
                }
                Element listed = (Element) pkg.appendChild(doc.createElement("packageRevision"));
                listed.setAttribute("packageSubmitionId", lodgedPackage.getAttribute("packageSubmitionId"));
                listed.setAttribute("packageRevisonNum", packageRevision.getAttribute("packageRevisonNum"));
                listed.setAttribute("packageLodgementRevisionNum", isFinal ? Integer.toString(lodgements) : "");
                listed.setAttribute("packageRevisonType", packageRevision.getAttribute("type"));
                listed.setAttribute("packageReceiptNo", packageRevision.getAttribute("receipt"));
                listed.setAttribute("packageLodgementDate", packageRevision.getAttribute("lodgementDate"));
                listed.setAttribute("lastRevisionFinalFlag", packageRevision == lastFinal ? "Y" : "N");
                for (Element ref : children(packageRevision, "returnRevision")) {
                    Element revision = revision(register, ref.getAttribute("retSubId"), ref.getAttribute("retRevisionNum"));
                    Element ret = (Element) revision.getParentNode();
                    Element listedReturn = (Element) listed.appendChild(doc.createElement("return"));
                    listedReturn.setAttribute("returnId", ret.getAttribute("returnId"));
                    listedReturn.setAttribute("name", ret.getAttribute("name"));
                    listedReturn.setAttribute("version", ret.getAttribute("version"));
                    listRevision(doc, listPeriod(doc, listedReturn, ret), revision);
                    count++;
                }
            }
        }
        log.info("Listed " + count + " lodged return revision(s) of " + abn);
        sender.sendData("FORM_LIST", FormStore.toBytes(doc));
    }

    /**
     * OPERATION_VIEW_CONFIRMATION: the rules that failed in the final package revision PACKAGE_REVISION_NUM
     * of package submission PACKAGE_SUBMISSION_ID (receipt PACKAGE_RECEIPT_NUM), as they stood when it was
     * finalised, with their confirmations.
     */
    synchronized void viewConfirmation(StandInServer.Request request, Sender sender) throws Exception {
        String abn = request.get("ABN");
        forms.entity(primaryAbn(request), abn);
        Document register = register(abn);
        Element lodgedPackage = FormStore.findElement(register.getDocumentElement(), "package", "packageSubmitionId",
                request.get("PACKAGE_SUBMISSION_ID"));
        Element packageRevision = lodgedPackage == null ? null
                : FormStore.findElement(lodgedPackage, "packageRevision", "packageRevisonNum", request.get("PACKAGE_REVISION_NUM"));
        if (packageRevision == null || !packageRevision.getAttribute("type").equals("F")
                || !packageRevision.getAttribute("receipt").equals(request.get("PACKAGE_RECEIPT_NUM"))) {
            throw new StatsException("ABN " + abn + " has no finalised return package with receipt " + request.get("PACKAGE_RECEIPT_NUM") + ".");
        }
        PackageValidateObject result = packageResult(lodgedPackage, packageRevision);
        for (Element ref : children(packageRevision, "returnRevision")) {
            Element revision = revision(register, ref.getAttribute("retSubId"), ref.getAttribute("retRevisionNum"));
            ReturnValidateObject ret = returnResult(revision);
            for (Element form : children(revision, "form")) {
                FormValidateObject formResult = formResult(revision, form);
                for (Element kept : children(packageRevision, "result")) {
                    if (kept.getAttribute("frmSetId").equals(form.getAttribute("frmSetId"))) {
                        ValidationResultBean rule = rule(formResult, kept.getAttribute("ruleText"), kept.getAttribute("message"),
                                kept.getAttribute("severity").equals("MANDATORY"), "F");
                        rule.setStatusCde(kept.getAttribute("confirmed").equals("Y") ? "CONFIRMED" : "PENDING");
                        rule.setNotesComment(kept.getAttribute("note"));
                        formResult.addValidationResult(rule);
                    }
                }
                add(result, ret, formResult);
            }
        }
        log.info("Confirmation of package receipt " + packageRevision.getAttribute("receipt") + " for " + abn);
        sendObject(sender, result);
    }

    /**
     * OPERATION_GET: the forms frmSetId at revision frmRevNum, lodged by any entity of the primary ABN, each
     * as FORM_DATA, a return document holding that form; with packageRevisionNum, the PACKAGE_DATA of the
     * package revision they were lodged in.
     */
    synchronized void get(StandInServer.Request request, Sender sender) throws Exception {
        List<String> setIds = request.getAll("frmSetId");
        List<String> revisions = request.getAll("frmRevNum");
        List<String> abns = forms.entityAbns(primaryAbn(request));
        Element packageRevision = null;
        for (int i = 0; i < setIds.size(); i++) {
            Element form = null;
            Document register = null;
            for (String abn : abns) {
                register = register(abn);
                NodeList lodged = register.getElementsByTagName("form");
                for (int j = 0; j < lodged.getLength() && form == null; j++) {
                    Element candidate = (Element) lodged.item(j);
                    if (candidate.getAttribute("frmSetId").equals(setIds.get(i))
                            && ((Element) candidate.getParentNode()).getAttribute("retRevisionNum").equals(revisions.get(i))) {
                        form = candidate;
                    }
                }
                if (form != null) {
                    break;
                }
            }
            if (form == null) {
                throw new StatsException("The server holds no form " + setIds.get(i) + " revision " + revisions.get(i) + " lodged for ABN "
                        + primaryAbn(request) + ".");
            }
            Element revision = (Element) form.getParentNode();
            Element ret = (Element) revision.getParentNode();
            Element stored = FormStore.parse(new FileInputStream(new File(new File(dir, register.getDocumentElement().getAttribute("ABN")),
                    revision.getAttribute("file")))).getDocumentElement();
            Document doc = DomUtil.getDocumentBuilder().newDocument();
            Element root = (Element) doc.appendChild(doc.importNode(stored, false));
            root.setAttribute("retSubId", ret.getAttribute("retSubId"));
            root.setAttribute("retRevisionNum", revision.getAttribute("retRevisionNum"));
            root.setAttribute("lodgementDate", revision.getAttribute("lodgementDate"));
            root.setAttribute("checksum_txt", revision.getAttribute("checksum"));
            for (Element child : children(stored, null)) {
                if ((child.getNodeName().equals("comment") && i == 0) || (child.getNodeName().equals("form")
                        && child.getAttribute("code").equals(form.getAttribute("code"))
                        && DomUtil.getFirstChildElement(child, "group").getAttribute("reportingConsolidationID")
                                .equals(form.getAttribute("reportingConsolidationID")))) {
                    root.appendChild(doc.importNode(child, true));
                }
            }
            sender.sendData("FORM_DATA", FormStore.toBytes(doc));
            if (packageRevision == null && ret.getAttribute("packageId").length() > 0) {
                NodeList refs = register.getElementsByTagName("returnRevision");
                for (int j = 0; j < refs.getLength(); j++) {
                    Element ref = (Element) refs.item(j);
                    if (ref.getAttribute("retSubId").equals(ret.getAttribute("retSubId"))
                            && ref.getAttribute("retRevisionNum").equals(revision.getAttribute("retRevisionNum"))) {
                        packageRevision = (Element) ref.getParentNode();
                    }
                }
            }
            log.info("Sent form " + form.getAttribute("code") + " (" + setIds.get(i) + " revision " + revisions.get(i) + ") of return "
                    + ret.getAttribute("returnId") + " period " + ret.getAttribute("period"));
        }
        String packageRevisionNum = request.get("packageRevisionNum");
        if (packageRevision != null && packageRevisionNum != null && packageRevisionNum.length() > 0) {
            Document doc = DomUtil.getDocumentBuilder().newDocument();
            Element root = (Element) doc.appendChild(doc.createElement("packageData"));
            root.setAttribute("packageReceiptNo", packageRevision.getAttribute("receipt"));
            root.setAttribute("packageLodgementDate", packageRevision.getAttribute("lodgementDate"));
            root.setAttribute("packageRevisonType", packageRevision.getAttribute("type"));
            sender.sendData("PACKAGE_DATA", FormStore.toBytes(doc));
        }
    }

    // ----- lodging

    /**
     * A new revision of the return of data (its return, version, period and package) in the register,
     * its forms keeping the form set ids of the revision before; the document is stored beside the
     * register.
     */
    private Element addRevision(Document register, Element def, Element data, byte[] bytes, String packageId, String type, String email)
            throws Exception {
        String abn = register.getDocumentElement().getAttribute("ABN");
        Element ret = null;
        for (Element candidate : children(register.getDocumentElement(), "return")) {
            if (candidate.getAttribute("returnId").equals(def.getAttribute("returnId"))
                    && candidate.getAttribute("version").equals(def.getAttribute("version"))
                    && candidate.getAttribute("period").equals(data.getAttribute("period"))
                    && candidate.getAttribute("packageId").equals(packageId)) {
                ret = candidate;
            }
        }
        if (ret == null) {
            ret = (Element) register.getDocumentElement().appendChild(register.createElement("return"));
            ret.setAttribute("retSubId", Long.toString(nextId()));
            ret.setAttribute("returnId", def.getAttribute("returnId"));
            ret.setAttribute("version", def.getAttribute("version"));
            ret.setAttribute("name", def.getAttribute("name"));
            ret.setAttribute("period", data.getAttribute("period"));
            ret.setAttribute("dueDate", FormStore.findElement(def, "period", "period", data.getAttribute("period")).getAttribute("dueDate"));
            ret.setAttribute("packageId", packageId);
        }
        List<Element> before = children(ret, "revision");
        Element previous = before.isEmpty() ? null : before.get(before.size() - 1);
        Element revision = (Element) ret.appendChild(register.createElement("revision"));
        String number = Integer.toString(before.size() + 1);
        revision.setAttribute("retRevisionNum", number);
        revision.setAttribute("type", type);
        revision.setAttribute("lodgementDate", now());
        revision.setAttribute("receipt", ret.getAttribute("retSubId") + number);
        revision.setAttribute("email", email == null ? "" : email);
        revision.setAttribute("file", ret.getAttribute("retSubId") + "_" + number + ".xml");
        revision.setAttribute("checksum", CryptMd5.md5ToString(MessageDigest.getInstance("MD5").digest(bytes)));
        int seq = 0;
        for (Element form : children(data, "form")) {
            Element group = DomUtil.getFirstChildElement(form, "group");
            Element lodged = (Element) revision.appendChild(register.createElement("form"));
            lodged.setAttribute("code", form.getAttribute("code"));
            lodged.setAttribute("name", form.getAttribute("name"));
            lodged.setAttribute("version", form.getAttribute("version"));
            lodged.setAttribute("reportingConsolidationID", group.getAttribute("reportingConsolidationID"));
            lodged.setAttribute("reportingConsolidation", group.getAttribute("reportingConsolidation"));
            lodged.setAttribute("reportingConsolidationType", group.getAttribute("reportingConsolidationType"));
            lodged.setAttribute("seqNumForm", Integer.toString(++seq));
            String setId = null;
            for (Element earlier : previous == null ? new ArrayList<Element>() : children(previous, "form")) {
                if (earlier.getAttribute("code").equals(form.getAttribute("code"))
                        && earlier.getAttribute("reportingConsolidationID").equals(group.getAttribute("reportingConsolidationID"))) {
                    setId = earlier.getAttribute("frmSetId");
                }
            }
            lodged.setAttribute("frmSetId", setId != null ? setId : Long.toString(nextId()));
        }
        File folder = new File(dir, abn);
        folder.mkdirs();
        Files.write(new File(folder, revision.getAttribute("file")).toPath(), bytes);
        return revision;
    }

    /** The package lodged for that period, made when asked to and missing; otherwise null when missing. */
    private Element lodgedPackage(Document register, Element pkg, String period, boolean make) throws Exception {
        for (Element candidate : children(register.getDocumentElement(), "package")) {
            if (candidate.getAttribute("packageId").equals(pkg.getAttribute("packageId")) && candidate.getAttribute("period").equals(period)) {
                return candidate;
            }
        }
        if (!make) {
            return null;
        }
        Element lodged = (Element) register.getDocumentElement().appendChild(register.createElement("package"));
        lodged.setAttribute("packageSubmitionId", Long.toString(nextId()));
        lodged.setAttribute("packageId", pkg.getAttribute("packageId"));
        lodged.setAttribute("packageNme", pkg.getAttribute("packageNme"));
        lodged.setAttribute("period", period);
        return lodged;
    }

    /** The package revision drafts are saved into, or null when the last revision is final. */
    private static Element openRevision(Element lodgedPackage) {
        List<Element> revisions = children(lodgedPackage, "packageRevision");
        Element last = revisions.isEmpty() ? null : revisions.get(revisions.size() - 1);
        return last != null && last.getAttribute("type").equals("D") ? last : null;
    }

    private static Element lastFinal(Element lodgedPackage) {
        Element last = null;
        for (Element revision : children(lodgedPackage, "packageRevision")) {
            if (revision.getAttribute("type").equals("F")) {
                last = revision;
            }
        }
        return last;
    }

    /** Why the package can not be finalised before its rules are even run, or null. */
    private static String refusal(Element lodgedPackage, Element pkg, String period) {
        if (lodgedPackage != null && openRevision(lodgedPackage) != null) {
            return null;
        }
        if (lodgedPackage != null && lastFinal(lodgedPackage) != null) {
            return "Return package " + pkg.getAttribute("packageNme") + " for the period ending " + period + " has already been finalised.";
        }
        return noDraft(pkg, period);
    }

    private static String noDraft(Element pkg, String period) {
        return "No draft of return package " + pkg.getAttribute("packageNme") + " for the period ending " + period + " has been saved.";
    }

    private static Element revision(Document register, String retSubId, String retRevisionNum) throws StatsException {
        Element ret = FormStore.findElement(register.getDocumentElement(), "return", "retSubId", retSubId);
        Element revision = ret == null ? null : FormStore.findElement(ret, "revision", "retRevisionNum", retRevisionNum);
        if (revision == null) {
            throw new StatsException("The server holds no revision " + retRevisionNum + " of return submission " + retSubId + ".");
        }
        return revision;
    }

    // ----- validation results

    /**
     * The rules of the drafts in a package revision, run now, with the confirmations kept for the revision
     * in place of those the drafts carry.
     */
    private PackageValidateObject check(String abn, Document register, Element lodgedPackage, Element open) throws Exception {
        PackageValidateObject result = packageResult(lodgedPackage, open);
        for (Element ref : children(open, "returnRevision")) {
            Element revision = revision(register, ref.getAttribute("retSubId"), ref.getAttribute("retRevisionNum"));
            Element ret = (Element) revision.getParentNode();
            Document data = FormStore.parse(new FileInputStream(new File(new File(dir, abn), revision.getAttribute("file"))));
            List<RuleCheck.Failure> failures = RuleCheck.run(data, forms.storedRules(ret.getAttribute("returnId"), ret.getAttribute("version")));
            ReturnValidateObject retResult = returnResult(revision);
            for (Element form : children(revision, "form")) {
                FormValidateObject formResult = formResult(revision, form);
                for (RuleCheck.Failure failure : failures) {
                    if (failure.formCode.equals(form.getAttribute("code"))
                            && failure.consolidationId.equals(form.getAttribute("reportingConsolidationID"))) {
                        ValidationResultBean rule = rule(formResult, failure.ruleText, failure.message, failure.error, "D");
                        Element confirmation = FormStore.findElement(open, "confirmation", "key",
                                form.getAttribute("frmSetId") + "|" + failure.ruleText);
                        boolean confirmed = confirmation != null ? confirmation.getAttribute("confirmed").equals("Y") : failure.confirmed;
                        rule.setStatusCde(!failure.error && confirmed ? "CONFIRMED" : "PENDING");
                        rule.setNotesComment(confirmation != null ? confirmation.getAttribute("note") : failure.note);
                        if (failure.ruleId.length() > 0) {
                            rule.setValRleId(Long.parseLong(failure.ruleId));
                        }
                        formResult.addValidationResult(rule);
                    }
                }
                add(result, retResult, formResult);
            }
        }
        return result;
    }

    /** No error and every warning confirmed. */
    private static boolean isReady(PackageValidateObject result) {
        for (ReturnValidateObject ret : result.getReturnValidateObjects()) {
            for (FormValidateObject form : ret.getFormValidateObjects()) {
                for (ValidationResult rule : form.getValidationResults()) {
                    if ("MANDATORY".equals(rule.getSeverityCde()) || !rule.isConfirmed()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static PackageValidateObject packageResult(Element lodgedPackage, Element packageRevision) throws Exception {
        PackageRevisionBean revision = new PackageRevisionBean();
        revision.setPkgSubId(Long.parseLong(lodgedPackage.getAttribute("packageSubmitionId")));
        revision.setPackageId(Long.parseLong(lodgedPackage.getAttribute("packageId")));
        revision.setPackageName(lodgedPackage.getAttribute("packageNme"));
        revision.setPeriodEndDate(new SimpleDateFormat("yyyy-MM-dd").parse(lodgedPackage.getAttribute("period")));
        revision.setPkgRevisionNum(Integer.parseInt(packageRevision.getAttribute("packageRevisonNum")));
        revision.setRevisionType(packageRevision.getAttribute("type"));
        revision.setPackageReceiptTxt(packageRevision.getAttribute("receipt"));
        PackageValidateObject result = new PackageValidateObject();
        result.setPackageRevision(revision);
        return result;
    }

    private static ReturnValidateObject returnResult(Element revision) {
        Element ret = (Element) revision.getParentNode();
        ReturnRevisionBean bean = new ReturnRevisionBean();
        bean.setRetSubId(Long.parseLong(ret.getAttribute("retSubId")));
        bean.setReturnId(Long.parseLong(ret.getAttribute("returnId")));
        bean.setReturnName(ret.getAttribute("name"));
        bean.setRetRevisionNum(Integer.parseInt(revision.getAttribute("retRevisionNum")));
        bean.setRevisionType(revision.getAttribute("type"));
        bean.setReceiptTxt(revision.getAttribute("receipt"));
        ReturnValidateObject result = new ReturnValidateObject();
        result.setReturnRevision(bean);
        return result;
    }

    private static FormValidateObject formResult(Element revision, Element form) {
        FormRevisionBean bean = new FormRevisionBean();
        bean.setFormCde(form.getAttribute("code"));
        bean.setFormName(form.getAttribute("name"));
        bean.setFrmVersNum(Integer.parseInt(form.getAttribute("version")));
        bean.setRepConsolDesc(form.getAttribute("reportingConsolidation"));
        bean.setConsolidationId(Long.parseLong(form.getAttribute("reportingConsolidationID")));
        bean.setFrmSetId(Long.parseLong(form.getAttribute("frmSetId")));
        bean.setFrmRevisionNum(Long.parseLong(revision.getAttribute("retRevisionNum")));
        bean.setRetSubId(Long.parseLong(((Element) revision.getParentNode()).getAttribute("retSubId")));
        bean.setRetRevisionNum(Integer.parseInt(revision.getAttribute("retRevisionNum")));
        FormValidateObject result = new FormValidateObject();
        result.setFormRevision(bean);
        return result;
    }

    private static ValidationResultBean rule(FormValidateObject form, String ruleText, String message, boolean error, String revisionType) {
        ValidationResultBean rule = new ValidationResultBean(form.getValidationResults().size() + 1);
        rule.setFrmSetId(form.getFormRevision().getFrmSetId());
        rule.setFrmRevisionNum(form.getFormRevision().getFrmRevisionNum());
        rule.setFormCde(form.getFormRevision().getFormCde());
        rule.setFrmVersNum(form.getFormRevision().getFrmVersNum());
        rule.setValidationRuleTxt(ruleText);
        rule.setErrorTxt(message);
        rule.setErrorTxtRule(message);
        rule.setSeverityCde(error ? "MANDATORY" : "CONFIRMATION");
        rule.setCriticalityCde(error ? "MANDATORY" : "CONFIRMATION");
        rule.setRevisionType(revisionType);
        return rule;
    }

    /** Adds a form's result to its return's and the return's to the package's, flagging what failed. */
    private static void add(PackageValidateObject result, ReturnValidateObject ret, FormValidateObject form) {
        if (!result.getReturnValidateObjects().contains(ret)) {
            result.addReturnValidateObject(ret);
        }
        ret.addFormValidateObject(form);
        if (form.hasValidationError()) {
            ret.setHasValidationError();
            result.setHasValidationError();
        }
    }

    private static List<RuleCheck.Failure> blocking(List<RuleCheck.Failure> failures) {
        List<RuleCheck.Failure> blocking = new ArrayList<RuleCheck.Failure>();
        for (RuleCheck.Failure failure : failures) {
            if (failure.error || !failure.confirmed) {
                blocking.add(failure);
            }
        }
        return blocking;
    }

    private static String describe(List<RuleCheck.Failure> failures) {
        StringBuilder text = new StringBuilder("These validation rules failed:");
        for (RuleCheck.Failure failure : failures) {
            text.append("\n").append(failure.formCode).append(" ").append(failure.formName).append(": ").append(failure.message)
                    .append(failure.error ? "" : " (warning not confirmed)");
        }
        return text.toString();
    }

    private static void sendObject(Sender sender, Object object) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(sender.sendData("DATA"));
        out.writeObject(object);
        out.flush();
    }

    // ----- the register

    private static String primaryAbn(StandInServer.Request request) throws Exception {
        return (String) request.metaData().get("ABN");
    }

    /** The return document of DATA, which must be for the entity abn. */
    private static Element parseReturn(byte[] bytes, String abn) throws Exception {
        if (bytes == null) {
            throw new StatsException("The request carries no return.");
        }
        Element data = FormStore.parse(new ByteArrayInputStream(bytes)).getDocumentElement();
        if (!data.getNodeName().equals("return") || !abn.equals(data.getAttribute("entity"))) {
            throw new StatsException("The return sent is not one of ABN " + abn + ".");
        }
        return data;
    }

    private Document register(String abn) throws Exception {
        File file = new File(new File(dir, abn), REGISTER);
        if (file.exists()) {
            return FormStore.parse(new FileInputStream(file));
        }
        Document register = DomUtil.getDocumentBuilder().newDocument();
        Element root = (Element) register.appendChild(register.createElement("register"));
        root.setAttribute("ABN", abn);
        return register;
    }

    private void save(String abn, Document register) throws Exception {
        File folder = new File(dir, abn);
        folder.mkdirs();
        Files.write(new File(folder, REGISTER).toPath(), FormStore.toBytes(register));
    }

    private long nextId() throws Exception {
        File file = new File(dir, NEXT_ID);
        long id = file.exists() ? Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()) : 1001;
        dir.mkdirs();
        Files.write(file.toPath(), Long.toString(id + 1).getBytes(StandardCharsets.UTF_8));
        return id;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Element listPeriod(Document doc, Element parent, Element ret) {
        Element listedReturn = parent.getNodeName().equals("return") ? parent : null;
        if (listedReturn == null) {
            for (Element candidate : children(parent, "return")) {
                if (candidate.getAttribute("returnId").equals(ret.getAttribute("returnId"))
                        && candidate.getAttribute("version").equals(ret.getAttribute("version"))) {
                    listedReturn = candidate;
                }
            }
        }
        if (listedReturn == null) {
            listedReturn = (Element) parent.appendChild(doc.createElement("return"));
            listedReturn.setAttribute("returnId", ret.getAttribute("returnId"));
            listedReturn.setAttribute("name", ret.getAttribute("name"));
            listedReturn.setAttribute("version", ret.getAttribute("version"));
        }
        Element period = (Element) listedReturn.appendChild(doc.createElement("period"));
        period.setAttribute("period", ret.getAttribute("period"));
        period.setAttribute("displayPeriod", ret.getAttribute("period"));
        period.setAttribute("dueDate", ret.getAttribute("dueDate"));
        return period;
    }

    private static void listRevision(Document doc, Element period, Element revision) {
        Element ret = (Element) revision.getParentNode();
        Element listed = (Element) period.appendChild(doc.createElement("returnRevision"));
        listed.setAttribute("retSubId", ret.getAttribute("retSubId"));
        listed.setAttribute("retRevisionNum", revision.getAttribute("retRevisionNum"));
        listed.setAttribute("version", ret.getAttribute("version"));
        listed.setAttribute("returnRevisionType", revision.getAttribute("type"));
        listed.setAttribute("seqNumReturn", "1");
        listed.setAttribute("lodgementDate", revision.getAttribute("lodgementDate"));
        listed.setAttribute("receiptNumber", revision.getAttribute("receipt"));
        for (Element form : children(revision, "form")) {
            Element listedForm = (Element) listed.appendChild(doc.importNode(form, false));
            listedForm.setAttribute("frmRevisionNum", revision.getAttribute("retRevisionNum"));
        }
    }

    /** The child elements of that name, or all of them for null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                children.add((Element) n);
            }
        }
        return children;
    }
}
