package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * read document and generate return list
 */

public class ReturnList {

    private static ReturnList ourInstance = null;

    private Document myDoc = null;

    private Document mySortedDoc = null;

    private TreePath tpPackage = null;

    private TreePath tpReturn = null;

    public ReturnList() throws StatsException {
    }

    /**
     * gets the return list object
     * 
     * @return return list object
     * @throws StatsException
     */
    public static ReturnList getInstance() throws StatsException {
        // Created lazily on the first call, and every later call returns that same object. A
        // refresh therefore changes the document seen by every holder of the instance.
        if (ourInstance == null) {
            ourInstance = new ReturnList();
        }

        return ourInstance;
    }

    /**
     * checks to see if the document is empty
     * 
     * @return boolean
     */
    public boolean isEmpty() {
        // Empty also when the root has no return element at any depth, since getElementsByTagName
        // searches all descendants.
        if (myDoc == null)
            return true;

        Element root = myDoc.getDocumentElement();
        if (root == null)
            return true;

        NodeList returns = root.getElementsByTagName("return");
        if (returns == null)
            return true;

        if (returns.getLength() == 0)
            return true;

        return false;
    }

    /**
     * create a treemodel from the document based on the ordering specified
     * 
     * @param returnListType
     * @return treemodel; model for a JTree
     */
    public TreeModel getTreeModel(String returnListType) throws Exception {
        if (myDoc == null)
            throw new Exception("ReturnList's Doc is not defined (null)");

        // If returnListType matches none of the four names exactly (case included), no builder is
        // set on the director. A null type throws a NullPointerException at the first equals call.
        ReturnDirector returnDirector = new ReturnDirector();
        // pick the sorting order
        if (returnListType.equals("BY_RETURN_THEN_REVISION")) {
            returnDirector.setReturnBuilder(new ReturnBuilderReturnPeriodRevisionForm());
        }
        else if (returnListType.equals("BY_CONSOLIDATION_THEN_FORM")) {
            returnDirector.setReturnBuilder(new ReturnBuilderConsolidationFormPeriod());
        }
        else if (returnListType.equals("BY_CONSOLIDATION_THEN_PERIOD")) {
            returnDirector.setReturnBuilder(new ReturnBuilderConsolidationPeriodForm());
        }
        else if (returnListType.equals("BY_RETURN_THEN_FORM")) {
            returnDirector.setReturnBuilder(new ReturnBuilderReturnPeriodForm());
        }

        // iterate the doc and shred the return tree

        returnDirector.constructReturn(myDoc);
        // The tree paths and the sorted document are replaced on every call, so they always
        // reflect the last ordering requested.
        setTpPackage(returnDirector.getTpPackage());
        setTpReturn(returnDirector.getTpReturn());

        // the result of shredding is a sorted doc which is now transformed into a model for the tree
        mySortedDoc = returnDirector.getDocument();
        return returnDirector.getTreeModel();
    }

    /**
     * refresh the document
     * 
     * @param doc
     */
    public void refresh(Document doc) {
        // Only the source document is replaced. The sorted document and tree paths stay from the
        // last getTreeModel call until it runs again.
        myDoc = doc;
    }

    /**
     * refresh document from inputstream
     * 
     * @param in
     *            ; m.doc inputstream
     * @throws Exception
     */
    public void refresh(InputStream in) throws Exception {
        // If parsing fails, the exception leaves the current document untouched, because refresh
        // is reached only after a successful parse.
        Document doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
        refresh(doc);
    }

    /**
     * Dom document
     * 
     * @return the unsorted return list
     */
    public Document getSourceDoc() throws Exception {
        return myDoc;
    }
    
    /**
     * Dom document as sorted
     * 
     * @return the sorted return list
     */
    public Document getSortedDoc() throws Exception {
        return mySortedDoc;
    }    

    /**
     * determine if the return collection is a package thus it will have a package Id or it is not managed by a package
     * its package id will be blank
     * 
     * @return true if any package has a non-blank package id
     */
    public boolean isReturnPackage() {
        // A missing document throws here. Every package element must carry a packageId attribute,
        // or getNodeValue is called on null. Empty or whitespace-only ids do not count as
        // packages.
        NodeList packageLst = myDoc.getElementsByTagName("package");

        for (int i = 0; i < packageLst.getLength(); i++) {
            Node packageGroup = packageLst.item(i);

            String packageName = packageGroup.getAttributes().getNamedItem("packageId").getNodeValue();
            if (StringUtils.isNotBlank(packageName))
                return true;
        }
        return false;
    }

    /**
     * create xml pretty template file
     * 
     * @param document
     * @param fileName
     * @throws TransformerException
     * @throws IOException
     */
    public static void xmlPrettyToFile(Document document, String fileName) throws TransformerException, IOException {
        // Nothing is written unless debug logging is enabled.
        if (LogMgr.isDebugEnabled()) {
            DomUtil.createFile(document, fileName);
        }
    }

    public TreePath getTpPackage() {
        return tpPackage;
    }

    private void setTpPackage(TreePath tpPackage) {
        this.tpPackage = tpPackage;
    }

    public TreePath getTpReturn() {
        return tpReturn;
    }

    private void setTpReturn(TreePath tpReturn) {
        this.tpReturn = tpReturn;
    }

}
