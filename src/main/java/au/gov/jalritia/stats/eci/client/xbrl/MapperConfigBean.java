/*
 * Holds the file locations and names for one mapping configuration and turns them into XML config
 * documents. The setters fill the fields, and the getters are read only when a document is built,
 * so every value must be set before generating or saving. The reverse and forward builders each
 * produce a new DOM tree rooted at "files", with one child element per value, a fixed description
 * and addCommonDimensions set to "true". Each save method builds its document and writes it
 * through DomUtil to a file. Failures come back as null documents or a false result rather than as
 * exceptions.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.util.DomUtil;

import java.io.File;
import java.io.FileWriter;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A bean that holds fields used to generate Map Config files
 */
public class MapperConfigBean {
    private static final boolean DEBUG = false;

    private String name;

    private String type;

    private String description;

    private String d2AFormURI;

    private String instanceURI;

    private String reportContentURI;

    private String metadataURI;

    private String formListURI;

    private String mappingURI;

    private String simplifiedMappingFile;

    private String denormURI;

    private String compareURI;

    private String schemaURI;

    private String outputURI;

    private String schematronURI;

    private String validationSchematronURI;

    private String postDenormValidationSchematronURI;

    private String subSector;

    private String uniqueCombinedName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getD2AFormURI() {
        return d2AFormURI;
    }

    public void setD2AFormURI(String d2aFormURI) {
        d2AFormURI = d2aFormURI;
    }

    public String getInstanceURI() {
        return instanceURI;
    }

    public void setInstanceURI(String instanceURI) {
        this.instanceURI = instanceURI;
    }

    public String getReportContentURI() {
        return reportContentURI;
    }

    public void setReportContentURI(String reportContentURI) {
        this.reportContentURI = reportContentURI;
    }

    public String getFormListURI() {
        return formListURI;
    }

    public void setFormListURI(String formListURI) {
        this.formListURI = formListURI;
    }

    public String getMappingURI() {
        return mappingURI;
    }

    public void setMappingURI(String mappingURI) {
        this.mappingURI = mappingURI;
    }

    public String getSimplifiedMappingFile() {
        return simplifiedMappingFile;
    }

    public void setSimplifiedMappingFile(String simplifiedMappingFile) {
        this.simplifiedMappingFile = simplifiedMappingFile;
    }

    public String getDenormURI() {
        return denormURI;
    }

    public void setDenormURI(String denormURI) {
        this.denormURI = denormURI;
    }

    public String getCompareURI() {
        return compareURI;
    }

    public String getSchemaURI() {
        return schemaURI;
    }

    public void setSchemaURI(String schemaURI) {
        this.schemaURI = schemaURI;
    }

    public void setCompareURI(String compareURI) {
        this.compareURI = compareURI;
    }

    public String getOutputURI() {
        return outputURI;
    }

    public void setOutputURI(String outputURI) {
        this.outputURI = outputURI;
    }

    public String getSchematronURI() {
        return schematronURI;
    }

    public void setSchematronURI(String schematronURI) {
        this.schematronURI = schematronURI;
    }

    public String getValidationSchematronURI() {
        return validationSchematronURI;
    }

    public void setValidationSchematronURI(String validationSchematronURI) {
        this.validationSchematronURI = validationSchematronURI;
    }

    public String getPostDenormValidationSchematronURI() {
        return postDenormValidationSchematronURI;
    }

    public void setPostDenormValidationSchematronURI(
            String postDenormValidationSchematronURI) {
        this.postDenormValidationSchematronURI = postDenormValidationSchematronURI;
    }

    public String getSubSector() {
        return subSector;
    }

    public void setSubSector(String subSector) {
        this.subSector = subSector;
    }

    public String getMetadataURI() {
        return metadataURI;
    }

    public void setMetadataURI(String metadataURI) {
        this.metadataURI = metadataURI;
    }

    /**
     * Reverse mapper config document; always returns null.
     */
    public Document generateReverseMappingConfigDocument() {
        return null;
    }

    public String getUniqueCombinedName() {
        return uniqueCombinedName;
    }

    public void setUniqueCombinedName(String uniqueCombinedName) {
        // Stores the value lower-cased, so for example "ABC_Form" is kept and returned as
        // "abc_form"; a null argument throws NullPointerException from toLowerCase.
        this.uniqueCombinedName = uniqueCombinedName.toLowerCase();
    }

    /**
     * Builds the reverse config from name, d2aFormURI, instanceURI, reportContentURI, formListURI,
     * mappingURI, simplifiedMappingFile, metadataURI and schemaURI, in that order; denorm, output,
     * compare and schematron values are not written. Any exception while building makes it return
     * null, which saveReverseMapConfig treats as failure.
     */
    public Document generateReverseMapConfigDocument() {
        try {
            // Instantiates the Xerces factory class directly instead of going through the JAXP
            // DocumentBuilderFactory.newInstance lookup, so the same implementation is used
            // whatever parser the classpath configures.
            Document doc = new DocumentBuilderFactoryImpl()
                    .newDocumentBuilder().newDocument();

            Element top = doc.createElement("files");

            // appendChild returns the node it appended, so each chained call first adds the
            // element to top and then puts the text node inside that element.
            top.appendChild(doc.createElement("name")).appendChild(
                    doc.createTextNode(getName()));
            top.appendChild(doc.createElement("description")).appendChild(
                    doc.createTextNode("Reverse Mapping Configuration File"));
            top.appendChild(doc.createElement("d2aFormURI")).appendChild(
                    doc.createTextNode(getD2AFormURI()));
            top.appendChild(doc.createElement("instanceURI")).appendChild(
                    doc.createTextNode(getInstanceURI()));
            top.appendChild(doc.createElement("reportContentURI")).appendChild(
                    doc.createTextNode(getReportContentURI()));
            top.appendChild(doc.createElement("formListURI")).appendChild(
                    doc.createTextNode(getFormListURI()));
            top.appendChild(doc.createElement("mappingURI")).appendChild(
                    doc.createTextNode(getMappingURI()));
            top.appendChild(doc.createElement("simplifiedMappingFile"))
                    .appendChild(
                            doc.createTextNode(getSimplifiedMappingFile()));
            top.appendChild(doc.createElement("metadataURI")).appendChild(
                    doc.createTextNode(getMetadataURI()));
            top.appendChild(doc.createElement("schemaURI")).appendChild(
                    doc.createTextNode(getSchemaURI()));
            top.appendChild(doc.createElement("addCommonDimensions"))
                    .appendChild(doc.createTextNode("true"));

            // The root is attached only after all its children are built; each call creates a new
            // document, so repeated generation never adds a second root to an existing tree.
            doc.appendChild(top);

            return doc;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the forward config, which unlike the reverse one writes denormURI, outputURI and the
     * three schematron URIs and leaves out d2aFormURI and schemaURI; compareURI, type, subSector
     * and uniqueCombinedName are written by neither builder. It returns null on any exception.
     */
    public Document generateForwardMapConfigDocument() {
        try {
            Document doc = new DocumentBuilderFactoryImpl()
                    .newDocumentBuilder().newDocument();

            Element top = doc.createElement("files");

            top.appendChild(doc.createElement("name")).appendChild(
                    doc.createTextNode(getName()));
            top.appendChild(doc.createElement("description")).appendChild(
                    doc.createTextNode("Forward Mapping Configuration File"));
            top.appendChild(doc.createElement("instanceURI")).appendChild(
                    doc.createTextNode(getInstanceURI()));
            top.appendChild(doc.createElement("denormURI")).appendChild(
                    doc.createTextNode(getDenormURI()));
            top.appendChild(doc.createElement("reportContentURI")).appendChild(
                    doc.createTextNode(getReportContentURI()));
            top.appendChild(doc.createElement("outputURI")).appendChild(
                    doc.createTextNode(getOutputURI()));
            top.appendChild(doc.createElement("mappingURI")).appendChild(
                    doc.createTextNode(getMappingURI()));

            top.appendChild(doc.createElement("metadataURI")).appendChild(
                    doc.createTextNode(getMetadataURI()));
            top.appendChild(doc.createElement("formListURI")).appendChild(
                    doc.createTextNode(getFormListURI()));
            top.appendChild(doc.createElement("simplifiedMappingFile"))
                    .appendChild(
                            doc.createTextNode(getSimplifiedMappingFile()));
            top.appendChild(doc.createElement("schematronURI")).appendChild(
                    doc.createTextNode(getSchematronURI()));
            top.appendChild(doc.createElement("validationSchematronURI"))
                    .appendChild(
                            doc.createTextNode(getValidationSchematronURI()));
            top.appendChild(doc.createElement("postDenormValidationSchematronURI"))
                    .appendChild(
                            doc.createTextNode(getPostDenormValidationSchematronURI()));

            top.appendChild(doc.createElement("addCommonDimensions"))
                    .appendChild(doc.createTextNode("true"));

            doc.appendChild(top);

            return doc;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Writes the reverse document to the given file and returns true only once the writer has been
     * closed without error. No directories are created, so a missing parent folder makes
     * FileWriter throw, and the method returns false.
     */
    public boolean saveReverseMapConfig(File file) {
        Document doc = generateReverseMapConfigDocument();

        if (doc != null) {
            try {
                FileWriter out = new FileWriter(file);

                try {
                    if (out != null) {
                        DomUtil.createWriter(doc, out);

                        return true;
                    }
                } finally {
                    // Closing in finally releases the file handle even when writing throws; a
                    // failure in close itself is caught below and turns the pending true into
                    // false.
                    out.close();
                }
            } catch (Exception e) {
                // Covers failures in opening, writing and closing alike; the caller gets no
                // detail, only false.
                return false;
            }
        }

        return false;
    }

    /**
     * Same contract as saveReverseMapConfig, but for the forward document; it also creates missing
     * parent directories and normalizes the tree before writing.
     */
    public boolean saveForwardMapConfig(File file) {
        Document doc = generateForwardMapConfigDocument();

        if (doc != null) {
            try {
                // A bare file name such as "map.xml" has no parent and is written to the working
                // directory; a null file skips this block and then fails in the FileWriter
                // constructor, ending in false.
                if (file != null && file.getParent() != null
                    && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                FileWriter out = new FileWriter(file);

                try {
                    // Normalizes the DOM, for example merging adjacent text nodes, just before it
                    // is serialized.
                    doc.normalizeDocument();

                    if (out != null) {
                        DomUtil.createWriter(doc, out);

                        return true;
                    }
                } finally {
                    out.close();
                }
            } catch (Exception e) {

                return false;
            }
        }

        return false;
    }
}
