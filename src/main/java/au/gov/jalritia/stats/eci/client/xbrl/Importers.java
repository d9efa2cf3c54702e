package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowModel;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.eci.client.ImportConflictDialog;
import au.gov.jalritia.stats.service.impl.IllegalRequestException;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Methods to import XBRL instance documents into D2A.
 *
 */
public class Importers {

    private static final boolean DEBUG = false;

    /**
     * Perform forward mapping and save results into a filename generated with
     * {@code java.io.File.createTempFile()}.
     * 
     * @param inFile
     * @param progress
     * @return temporary file containing result of mapping
     * @throws Exception
     */
    public static File doImport(File inFile, ProgressDialog progress) throws Exception {

        File d2aFile = null;

        try {
            // Do the forward mapping
            d2aFile = forwardMapSingleForm(inFile, progress, true);

            // Do the importing
            boolean importSuccess = importD2aIntoForm(d2aFile, progress);
            // Set to 100 whether or not the import succeeded.
            progress.setPercentComplete(100);

            if (!importSuccess) {
                return null;
            }

            return d2aFile;
        }
        catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }
        // Reached only when outOfMemHalt returns.
        return null;
    }

    /**
     * Transform to D2A format.
     * 
     * @param inFile
     * @param progress
     * @return generated file or {@code null} value
     * @throws EciClientException
     * @throws IOException
     * @throws Exception
     */
    public static File forwardMapSingleForm(File inFile, ProgressDialog progress,
            boolean forCurrentForm) throws Exception, EciClientException, IOException {
        File d2aFile = null;
        try {
            d2aFile = ForwardMapper
                    .mapXbrl21InstanceToD2aForm(inFile, progress, forCurrentForm);
            return d2aFile; // normal (non-exceptional) return point
        }
        catch (IOException e) {
            // An IOException is reported as a permission problem only when the input file is not
            // writable, and the directory message takes precedence. Any other IOException is
            // rethrown unchanged.
            if (!inFile.canWrite()) {
                StatsProperties props = StatsProperties.getInstance();
                File dir = inFile.getParentFile();
                // maybe directory is´nt writable either: print this msg
                // instead
                if (!dir.canWrite()) {
                    throw new EciClientException(props.getProperty(
                            "error.dir.notwritable", "Directory not writable."), e);
                }
                // just the file isnt writable
                throw new EciClientException(props.getProperty("error.file.notwritable",
                        "File not writable."), e);
            }
            throw e;
        }
    }

    /**
     * Import a D2A instance file into the model and show the resulting form.
     * The method displays progress info in the supplied {@code progress}
     * dialog.
     * 
     * @param d2aFile
     *            the generated d2a instance file
     * @param progress
     *            the progress dialog
     * @return {@code false} if the import failed, {@code true} otherwise
     */
    public static boolean importD2aIntoForm(File d2aFile, ProgressDialog progress) {
        progress.setDescription(" Loading the transformed document...");
        progress.setPercentComplete(progress.getPercentComplete());

        EciWindowModel model = EciFactory.getModel();
        try {
            FileInputStream in = new FileInputStream(d2aFile);
            Document docIn;
            try {
                docIn = DomUtil.getDocumentBuilder().parse(new InputSource(in));
            }
            finally {
                in.close();
            }

            // display the import conflict resolution dialog
            ImportConflictDialog d = new ImportConflictDialog(EciFactory.getWindow(),
                    "SBR Import Conflict Resolution");

            model.importDoc(docIn, d, "xbrl2.1");
            // Conflicts found by importDoc are resolved through the dialog before the model is
            // read back.
            d.resolve();

            // reload the imported document from the model and show it
            progress.setDescription(" Reloading the transformed document...");
            // The form shown is rebuilt from the model after import and conflict resolution, not
            // taken from docIn.
            Document doc = EciFactory.getModel().createDocument();
            FormChooserTreeNode choice = null;
            choice = EciFactory.getModel().openButNotDownload(doc, "xbrl2.1");
            EciFactory.getWindow().show(choice);
        }
        catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }
        catch (IllegalRequestException e) {
        }
        catch (Exception e) {
            // Only this branch reports failure. An IllegalRequestException, or an OutOfMemoryError
            // whose outOfMemHalt returns, ends with true.
            return false;
        }
        return true;
    }

    /**
     * This convenience method constructs a return document from individual form
     * instances. Doesn't call Forwardmapper or importD2aIntoForm.
     * 
     * @param fileList
     *            a list of form instances
     * @param progress
     *            for status info display. Must be supplied as no {@code null}
     *            value will be accepted as param.
     * @return the constructed return document
     */
    public static Document constructReturnDocumentFromFormFiles(ArrayList<File> fileList,
            ProgressDialog progress) {
        // The list must hold at least one file. With none, get(0) throws IndexOutOfBoundsException
        // and the catch calls get(0) again, so the exception reaches the caller.
        assert fileList != null;
        Document doc = null;
        try {
            // use the first form to create the basic return document,
            // we throw away the rest of the document. We only keep a copy of
            // the return's root element then
            FileInputStream in = new FileInputStream(fileList.get(0));
            try {
                doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            progress.setDescription("Problem processing first form "
                    + fileList.get(0).getPath());
            return null;
        }

        doc.normalize();
        // remove all children of return
        Node nextChild;
        // The next sibling is read before removal because a detached node has no siblings.
        for (Node childNode = doc.getDocumentElement().getFirstChild(); childNode != null; childNode = nextChild) {
            nextChild = childNode.getNextSibling();
            doc.getDocumentElement().removeChild(childNode);
        }
        Element topElement = doc.getDocumentElement();
        assert (topElement.getNodeName() == "return");

        // add the forms once we have the return document ready
        for (File f : fileList) {
            try {
                // Open and parse the file.
                FileInputStream in = new FileInputStream(f);
                Document formDoc;
                try {
                    formDoc = DomUtil.getDocumentBuilder().parse(
                            new InputSource(in));
                }
                finally {
                    in.close();
                }
                formDoc.normalize();

                // Search for the form in each document
                Element formElement = (Element) formDoc.getDocumentElement()
                        .getElementsByTagName("form").item(0);
                // Only the first form element of each file is copied, and files without one are
                // skipped silently. importNode makes a deep copy owned by doc, since a node from
                // formDoc cannot be appended to doc directly.
                if (formElement != null) {
                    // We import it into the return document
                    Node dup = doc.importNode(formElement, true);
                    // and we link it to the return that is the root of the
                    // constructed (whole) return document
                    topElement.appendChild(dup);
                }
            }
            catch (Exception e) {
                progress.setDescription("Problem processing " + f.getPath());
            }
        }
        // The result may hold fewer forms than files; parse failures show only in the progress
        // dialog.
        return doc;
    }
}
