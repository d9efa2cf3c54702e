// Stands in for the regulator's D2A server: its forms, entity register and rule lists.
package stubs.server;

import au.gov.jalritia.stats.D2aServerProperties;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.DomUtil;

import stubs.setup.TestInstallation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers the form operations from the server's content: the catalogue of forms, returns and return
 * packages and the form classes (classpath, d2a-server/catalogue.xml and stubs.forms), the entity register
 * and the rule lists (store folder, first copied from d2a-server/ on the classpath; edits there apply to the
 * next request).
 */
public class FormStore {

    private static final Logger log = Logger.getLogger(FormStore.class);

    private static final String CONTENT = "d2a-server/";
    private static final String ENTITIES = "entities.xml";
    private static final String RULES = "rules/";
    /** The properties resource inside each form jar; the client's form.properties.path. */
    private static final String FORM_PROPERTIES = "form.properties";

    private final File dir;
    private final D2aServerProperties props;
    private final Document catalogue;

    public FormStore(File dir, D2aServerProperties props) throws Exception {
        this.dir = dir;
        this.props = props;
        catalogue = parse(resource(CONTENT + "catalogue.xml"));
        seed(ENTITIES);
        NodeList returns = catalogue.getDocumentElement().getElementsByTagName("return");
        for (int i = 0; i < returns.getLength(); i++) {
            Element ret = (Element) returns.item(i);
            seed(RULES + ret.getAttribute("returnId") + "_v" + ret.getAttribute("version") + ".xml");
        }
    }

    /** Copies a content file into the store unless the store has it; the test entity fills its placeholders. */
    private void seed(String name) throws Exception {
        File file = new File(dir, name);
        if (!file.exists()) {
            String text = new String(IOUtils.toByteArray(resource(CONTENT + name)), StandardCharsets.UTF_8)
                    .replace("${ABN}", TestInstallation.ABN).replace("${CHILD_ABN}", TestInstallation.CHILD_ABN)
                    .replace("${ENTITY_NAME}", TestInstallation.ENTITY_NAME);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.close();
            log.info("Stored " + file);
        }
    }

    /**
     * OPERATION_GET_FORMS_AND_LIST: the form list and party list of REQUEST_ABN, the entity list for the
     * primary entity, and the jars of its forms that are not among EXISTIMG_FORMS. With LIST_ENTITY only the
     * entity list.
     */
    void formsAndLists(StandInServer.Request request, Sender sender, String downloadUrl) throws Exception {
        String primaryAbn = request.get("ABN");
        Object requestAbn = request.metaData().get("REQUEST_ABN");
        Element primary = primaryEntity(primaryAbn);
        Element entity = entity(primary, requestAbn == null ? primaryAbn : requestAbn.toString());
        List existing = (List) request.metaData().get("EXISTIMG_FORMS");

        List<Element> jars = new ArrayList<Element>();
        if (!"TRUE".equals(request.metaData().get("LIST_ENTITY"))) {
            for (Element form : formsOf(entity)) {
                Element def = formDefinition(form.getAttribute("code"), form.getAttribute("version"));
                if (!jars.contains(def) && (existing == null || !existing.contains(jarName(def)))) {
                    jars.add(def);
                }
            }
            String abn = entity.getAttribute("ABN");
            sendFormHeader(sender, jars, downloadUrl);
            sender.sendData(abn + "/" + props.getFormListName(), toBytes(formList(entity)));
            sender.sendData(abn + "/" + props.getPartyListName(), toBytes(partyList(entity)));
            sendJars(sender, jars);
        } else {
            sendFormHeader(sender, jars, downloadUrl);
        }
        if (entity.getAttribute("ABN").equals(primaryAbn)) {
            sender.sendData(props.getEntityListName(), toBytes(entityList(primary)));
        }
        log.info("Forms for " + entity.getAttribute("ABN") + ": sent " + jars.size() + " jar(s), client had " + existing);
    }

    /** OPERATION_GET_FORMS: the jars of the FORM_CODE/FORM_VERSION pairs. */
    void forms(StandInServer.Request request, Sender sender, String downloadUrl) throws Exception {
        primaryEntity(request.get("ABN"));
        List<String> codes = request.getAll("FORM_CODE");
        List<String> versions = request.getAll("FORM_VERSION");
        List<Element> jars = new ArrayList<Element>();
        for (int i = 0; i < codes.size(); i++) {
            jars.add(formDefinition(codes.get(i), versions.get(i)));
        }
        sendFormHeader(sender, jars, downloadUrl);
        sendJars(sender, jars);
    }

    private void sendFormHeader(Sender sender, List<Element> jars, String downloadUrl) throws Exception {
        String d2aVersion = "";
        for (Element def : jars) {
            if (def.getAttribute("d2aVersion").compareTo(d2aVersion) > 0) {
                d2aVersion = def.getAttribute("d2aVersion");
            }
        }
        sender.sendData("NUMBER_OF_FORMS", Integer.toString(jars.size()));
        if (d2aVersion.length() > 0) {
            sender.sendData("FORM_D2A_VERSION", d2aVersion);
        }
        sender.sendData("D2A_URL", downloadUrl + upgradeFileName());
    }

    private void sendJars(Sender sender, List<Element> jars) throws Exception {
        for (Element def : jars) {
            sender.sendData(jarName(def), formJar(def.getAttribute("class")));
        }
    }

    /**
     * OPERATION_GET_DYNAMIC_RULE_FROM_RULE_LIST: the stored rules of each FORM_CODE of the return, as the file
     * ruleList_PERIOD_RETURNID_vVERSION.xml.
     */
    void ruleList(StandInServer.Request request, Sender sender) throws Exception {
        Element primary = primaryEntity((String) request.metaData().get("ABN"));
        Element entity = entity(primary, request.get("ABN"));
        String period = request.get("PERIOD_END_DATE");
        String returnId = request.get("RETURN_ID");
        String returnVersion = request.get("RETURN_VERSION");
        Element ret = returnDefinition(entity, returnId, returnVersion, period);
        Element stored = storedRules(returnId, returnVersion);
        if (stored == null) {
            throw new StatsException("The server holds no validation rules for return " + ret.getAttribute("name") + ".");
        }

        Document doc = DomUtil.getDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("ruleList"));
        root.setAttribute("timeStamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        Element retEle = (Element) root.appendChild(doc.createElement("return"));
        retEle.setAttribute("returnId", returnId);
        retEle.setAttribute("returnVersion", returnVersion);
        retEle.setAttribute("period", period);
        retEle.setAttribute("packageId", request.get("PACKAGE_ID"));
        retEle.setAttribute("partyId", entity.getAttribute("partyID"));
        List<String> codes = request.getAll("FORM_CODE");
        List<String> consolidations = request.getAll("CONSOLIDATION_ID");
        int count = 0;
        for (int i = 0; i < codes.size(); i++) {
            Element form = (Element) retEle.appendChild(doc.createElement("form"));
            form.setAttribute("formCode", codes.get(i));
            form.setAttribute("reportingConsolidationID", consolidations.get(i));
            Element storedForm = findElement(stored, "form", "formCode", codes.get(i));
            NodeList rules = storedForm == null ? null : storedForm.getElementsByTagName("validationRule");
            for (int j = 0; rules != null && j < rules.getLength(); j++) {
                Element rule = (Element) form.appendChild(doc.importNode(rules.item(j), true));
                if (rule.getElementsByTagName("confirmation").getLength() == 0) {
                    rule.appendChild(doc.createElement("confirmation"));
                }
                count++;
            }
        }
        String name = "ruleList_" + period + "_" + returnId + "_v" + returnVersion + ".xml";
        sender.sendData(name, toBytes(doc));
        log.info("Rule list " + name + " for " + entity.getAttribute("ABN") + ": " + count + " rule(s)");
    }

    /**
     * OPERATION_UPGRADE_CHECK: when the latest version set on the server is newer than the client's
     * MA_VERSION.MI_VERSION, the versions and the download address; otherwise nothing.
     */
    void upgradeCheck(StandInServer.Request request, Sender sender, String downloadUrl) throws Exception {
        Object operation = request.metaData().get("UPGRADE_OPERATION");
        if (!"UPGRADE_CHECK".equals(operation)) {
            throw new StatsException("The server does not offer the upgrade operation '" + operation + "'.");
        }
        String major = (String) request.metaData().get("MA_VERSION");
        String minor = (String) request.metaData().get("MI_VERSION");
        String latestMajor = props.getLatestD2AMajorVersion();
        String latestMinor = props.getLatestD2AMinorVersion();
        boolean newer = compareVersions(latestMajor + "." + latestMinor, major + "." + minor) > 0;
        log.info("Upgrade check from " + major + "." + minor + ": latest " + latestMajor + "." + latestMinor + (newer ? ", newer" : ", up to date"));
        if (newer) {
            sender.sendData("MA_VERSION", latestMajor);
            sender.sendData("MI_VERSION", latestMinor);
            sender.sendData("LATEST_MA_VERSION", latestMajor);
            sender.sendData("LATEST_MI_VERSION", latestMinor);
            sender.sendData("D2A_URL", downloadUrl + upgradeFileName());
        }
    }

    /** The upgrade download of the latest version, or null for any other name. */
    byte[] upgradeFile(String name) throws Exception {
        if (!name.equals(upgradeFileName())) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(("D2A " + props.getLatestD2AMajorVersion() + "." + props.getLatestD2AMinorVersion()
                + " upgrade, from the stand-in D2A server.\n").getBytes(StandardCharsets.UTF_8));
        zip.close();
        return out.toByteArray();
    }

    private String upgradeFileName() {
        return "D2A_Upgrade_" + props.getLatestD2AMajorVersion() + "." + props.getLatestD2AMinorVersion() + ".zip";
    }

    /** Compares dotted versions part by part as numbers, so 5.10 is newer than 5.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // ----- the entity register

    private Element primaryEntity(String abn) throws Exception {
        Element primary = findElement(parse(new FileInputStream(new File(dir, ENTITIES))).getDocumentElement(),
                "primaryEntity", "ABN", abn);
        if (primary == null) {
            throw new StatsException("ABN " + abn + " is not registered with the regulator for D2A.");
        }
        return primary;
    }

    private static Element entity(Element primary, String abn) throws Exception {
        Element entity = findElement(primary, "entity", "ABN", abn);
        if (entity == null) {
            throw new StatsException("ABN " + abn + " is not an entity of ABN " + primary.getAttribute("ABN") + ".");
        }
        return entity;
    }

    /**
     * The returns the entity lodges, as the client's form list. When one of them belongs to a return package,
     * every return goes into a returnPackage element: the package's own, or one without a packageId for the
     * returns lodged on their own.
     */
    private Document formList(Element entity) throws Exception {
        Document doc = DomUtil.getDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("formList"));
        Element party = (Element) root.appendChild(doc.createElement("partyReturnList"));
        party.setAttribute("ABN", entity.getAttribute("ABN"));
        party.setAttribute("partyID", entity.getAttribute("partyID"));
        party.setAttribute("entityName", entity.getAttribute("entityName"));
        Element sector = findElement(catalogue.getDocumentElement(), "sector", "code", entity.getAttribute("sector"));
        if (sector != null) {
            Element inner = null;
            for (Node n = sector; n instanceof Element && n.getNodeName().equals("sector"); n = n.getParentNode()) {
                Element copy = doc.createElement("sector");
                copy.setAttribute("code", ((Element) n).getAttribute("code"));
                copy.setAttribute("name", ((Element) n).getAttribute("name"));
                if (inner != null) {
                    copy.appendChild(inner);
                }
                inner = copy;
            }
            party.appendChild(inner);
        }
        boolean packaged = false;
        for (String returnId : returnIds(entity)) {
            packaged |= packageOf(findElement(catalogue.getDocumentElement(), "return", "returnId", returnId)) != null;
        }
        Element single = packaged ? (Element) party.appendChild(doc.createElement("returnPackage")) : party;
        for (String returnId : returnIds(entity)) {
            Element def = findElement(catalogue.getDocumentElement(), "return", "returnId", returnId);
            Element pkg = packageOf(def);
            Element parent = single;
            if (pkg != null) {
                parent = findElement(party, "returnPackage", "packageId", pkg.getAttribute("packageId"));
                if (parent == null) {
                    parent = (Element) party.appendChild(doc.createElement("returnPackage"));
                    parent.setAttribute("packageId", pkg.getAttribute("packageId"));
                    parent.setAttribute("packageNme", pkg.getAttribute("packageNme"));
                }
            }
            Element ret = (Element) parent.appendChild(doc.createElement("return"));
            ret.setAttribute("returnId", returnId);
            ret.setAttribute("name", def.getAttribute("name"));
            ret.setAttribute("version", def.getAttribute("version"));
            if (pkg != null) {
                ret.setAttribute("seqNumReturn", Integer.toString(parent.getElementsByTagName("return").getLength()));
            }
            NodeList periods = def.getElementsByTagName("period");
            for (int i = 0; i < periods.getLength(); i++) {
                Element p = (Element) periods.item(i);
                Element period = (Element) ret.appendChild(doc.createElement("period"));
                period.setAttribute("period", p.getAttribute("period"));
                period.setAttribute("displayPeriod", p.getAttribute("period"));
                period.setAttribute("dueDate", p.getAttribute("dueDate"));
                if (p.hasAttribute("trusteeCertificateRequired")) {
                    period.setAttribute("trusteeCertificateRequired", p.getAttribute("trusteeCertificateRequired"));
                }
                NodeList forms = def.getElementsByTagName("form");
                for (int j = 0; j < forms.getLength(); j++) {
                    Element f = (Element) forms.item(j);
                    Element form = (Element) period.appendChild(doc.importNode(f, false));
                    form.setAttribute("name", formDefinition(f.getAttribute("code"), f.getAttribute("version")).getAttribute("name"));
                }
            }
        }
        return doc;
    }

    /** The entity's details that the client imports into every new return. */
    private static Document partyList(Element entity) throws Exception {
        Document doc = DomUtil.getDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("partyList"));
        root.setAttribute("partyID", entity.getAttribute("partyID"));
        Element group = (Element) root.appendChild(doc.createElement("group"));
        Element name = (Element) group.appendChild(doc.createElement("item"));
        name.setAttribute("type", "EntityName");
        name.setTextContent(entity.getAttribute("entityName"));
        Element abn = (Element) group.appendChild(doc.createElement("item"));
        abn.setAttribute("type", "ABN");
        abn.setTextContent(entity.getAttribute("ABN"));
        return doc;
    }

    /** The primary entity and the entities it lodges for, as the client's entity list. */
    private static Document entityList(Element primary) throws Exception {
        Document doc = DomUtil.getDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("entityList"));
        Element copy = (Element) root.appendChild(doc.createElement("primaryEntity"));
        copy.setAttribute("ABN", primary.getAttribute("ABN"));
        copy.setAttribute("entityName", primary.getAttribute("entityName"));
        NodeList entities = primary.getElementsByTagName("entity");
        for (int i = 0; i < entities.getLength(); i++) {
            Element e = (Element) copy.appendChild(doc.createElement("entity"));
            e.setAttribute("ABN", ((Element) entities.item(i)).getAttribute("ABN"));
            e.setAttribute("entityName", ((Element) entities.item(i)).getAttribute("entityName"));
        }
        return doc;
    }

    // ----- the catalogue

    private static List<String> returnIds(Element entity) {
        String ids = entity.getAttribute("returns").trim();
        return ids.length() == 0 ? Collections.<String>emptyList() : Arrays.asList(ids.split("\\s+"));
    }

    /** The entity abn, one of those primary ABN primaryAbn lodges for. */
    Element entity(String primaryAbn, String abn) throws Exception {
        return entity(primaryEntity(primaryAbn), abn);
    }

    /** The ABNs of the entities that primary ABN primaryAbn lodges for. */
    List<String> entityAbns(String primaryAbn) throws Exception {
        List<String> abns = new ArrayList<String>();
        NodeList entities = primaryEntity(primaryAbn).getElementsByTagName("entity");
        for (int i = 0; i < entities.getLength(); i++) {
            abns.add(((Element) entities.item(i)).getAttribute("ABN"));
        }
        return abns;
    }

    /** The returnPackage element of the catalogue that a return belongs to, or null. */
    static Element packageOf(Element returnDefinition) {
        Node parent = returnDefinition.getParentNode();
        return parent.getNodeName().equals("returnPackage") ? (Element) parent : null;
    }

    /** The catalogue's return that the entity lodges for that period. */
    Element returnDefinition(Element entity, String returnId, String version, String period) throws Exception {
        Element ret = returnDefinition(entity, returnId, version);
        if (findElement(ret, "period", "period", period) == null) {
            throw new StatsException("Return " + ret.getAttribute("name") + " has no period ending " + period + ".");
        }
        return ret;
    }

    /** The catalogue's return package packageId, when the entity lodges one of its returns for that period. */
    Element packageDefinition(Element entity, String packageId, String period) throws Exception {
        Element pkg = findElement(catalogue.getDocumentElement(), "returnPackage", "packageId", packageId);
        NodeList returns = pkg == null ? null : pkg.getElementsByTagName("return");
        for (int i = 0; returns != null && i < returns.getLength(); i++) {
            Element ret = (Element) returns.item(i);
            if (returnIds(entity).contains(ret.getAttribute("returnId")) && findElement(ret, "period", "period", period) != null) {
                return pkg;
            }
        }
        throw new StatsException("ABN " + entity.getAttribute("ABN") + " does not lodge a return package " + packageId + " for the period ending "
                + period + ".");
    }

    /** The stored rule list of a return version (root ruleList), or null when the server holds none. */
    Element storedRules(String returnId, String version) throws Exception {
        File file = new File(dir, RULES + returnId + "_v" + version + ".xml");
        return file.exists() ? parse(new FileInputStream(file)).getDocumentElement() : null;
    }

    private Element returnDefinition(Element entity, String returnId, String version) throws Exception {
        Element ret = findElement(catalogue.getDocumentElement(), "return", "returnId", returnId);
        if (ret == null || !ret.getAttribute("version").equals(version) || !returnIds(entity).contains(returnId)) {
            throw new StatsException("ABN " + entity.getAttribute("ABN") + " does not lodge return " + returnId + " version " + version + ".");
        }
        return ret;
    }

    private List<Element> formsOf(Element entity) {
        List<Element> forms = new ArrayList<Element>();
        for (String returnId : returnIds(entity)) {
            NodeList list = findElement(catalogue.getDocumentElement(), "return", "returnId", returnId).getElementsByTagName("form");
            for (int i = 0; i < list.getLength(); i++) {
                forms.add((Element) list.item(i));
            }
        }
        return forms;
    }

    private Element formDefinition(String code, String version) throws StatsException {
        NodeList forms = catalogue.getDocumentElement().getChildNodes();
        for (int i = 0; i < forms.getLength(); i++) {
            Node n = forms.item(i);
            if (n.getNodeName().equals("form") && ((Element) n).getAttribute("code").equals(code)
                    && ((Element) n).getAttribute("version").equals(version)) {
                return (Element) n;
            }
        }
        throw new StatsException("The server holds no form " + code + " version " + version + ".");
    }

    private static String jarName(Element def) {
        return def.getAttribute("code") + "v" + def.getAttribute("version") + ".jar";
    }

    /**
     * The form package the client loads: form.properties naming the class, and the class files of the form
     * class, of its superclasses in the same package and of their nested classes, from this server's
     * classpath.
     */
    static byte[] formJar(String className) throws Exception {
        Class<?> formClass = Class.forName(className);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(out);
        jar.putNextEntry(new JarEntry(FORM_PROPERTIES));
        jar.write(("class=" + className + "\n").getBytes(StandardCharsets.ISO_8859_1));
        for (Class<?> c = formClass; c != null && c.getPackage() == formClass.getPackage(); c = c.getSuperclass()) {
            String folder = c.getPackage().getName().replace('.', '/') + "/";
            for (String name : classFiles(c, folder)) {
                jar.putNextEntry(new JarEntry(folder + name));
                InputStream in = c.getClassLoader().getResourceAsStream(folder + name);
                IOUtils.copy(in, jar);
                in.close();
            }
        }
        jar.close();
        return out.toByteArray();
    }

    /** The class file of c and those of its nested classes, as found where c was loaded from. */
    private static List<String> classFiles(Class<?> c, String folder) throws Exception {
        List<String> names = new ArrayList<String>();
        String own = c.getSimpleName() + ".class";
        String nested = c.getSimpleName() + "$";
        File location = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        if (location.isDirectory()) {
            for (String name : new File(location, folder).list()) {
                if (name.equals(own) || name.startsWith(nested)) {
                    names.add(name);
                }
            }
        } else {
            JarFile jar = new JarFile(location);
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                String name = e.nextElement().getName();
                if (name.startsWith(folder) && name.indexOf('/', folder.length()) < 0) {
                    name = name.substring(folder.length());
                    if (name.equals(own) || name.startsWith(nested)) {
                        names.add(name);
                    }
                }
            }
            jar.close();
        }
        return names;
    }

    // ----- XML

    private static InputStream resource(String name) throws StatsException {
        URL url = FormStore.class.getClassLoader().getResource(name);
        if (url == null) {
            throw new StatsException("The server's content " + name + " is not on its classpath.");
        }
        try {
            return url.openStream();
        } catch (Exception e) {
            throw new StatsException("Can't read " + url + ".", e);
        }
    }

    static Document parse(InputStream in) throws Exception {
        try {
            return DomUtil.getDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    /**
     * Written by the platform's own transformer, whatever other one the classpath offers, as it keeps CDATA
     * sections: the client's forms read their rules from them.
     */
    static byte[] toBytes(Document doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    /** The first descendant element with that name whose attribute has that value, or null. */
    static Element findElement(Element root, String name, String attribute, String value) {
        NodeList list = root.getElementsByTagName(name);
        for (int i = 0; i < list.getLength(); i++) {
            if (((Element) list.item(i)).getAttribute(attribute).equals(value)) {
                return (Element) list.item(i);
            }
        }
        return null;
    }
}
