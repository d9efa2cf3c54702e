/*
 * Loads the form-list and party-list XML files for the current child ABN, parses them into DOM
 * documents and builds a Swing tree model of returns, periods and forms from the form list. The
 * refresh methods set the document fields and the tree model together, and getTreeModel runs a
 * load the first time it is called. Query methods then read either the form-list DOM or the built
 * tree. When the form list holds any returnPackage element, the tree gets two branches (plain
 * returns and return packages) whose paths are kept for callers; otherwise returns hang directly
 * off the root.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class FormList {

    /**
     * Supplies resource URLs and the directory and short-name properties used to build both file
     * paths.
     */
    private final StatsProperties myProps;

    public FormList() throws StatsException, MalformedURLException,
            RemoteException, NotBoundException {
        myProps = StatsProperties.getInstance();
        return;
    }

    /**
     * Lazily creates one shared instance on the first call and hands that same instance back on
     * later calls.
     */
    public static FormList getInstance() throws StatsException,
            MalformedURLException, RemoteException, NotBoundException {
        if (ourInstance == null) {
            ourInstance = new FormList();
        }
        return ourInstance;
    }

    private static FormList ourInstance = null;

    /**
     * Assigned only when a package-return tree is built, so after a plain-return build they keep
     * their previous values (null at first).
     */
    private TreePath tpPackage = null;
    private TreePath tpReturn = null;
    
    /**
     * Loads on first use through refresh(). The result can still be null if refresh() caught a
     * StatsException while parsing, because that path returns before a model is assigned.
     */
    public final TreeModel getTreeModel() throws Exception {
        if (myTreeModel == null) {
            refresh();
        }
        return myTreeModel;
    }

    /**
     * Returns the current model without loading anything, so it is null before any refresh and
     * after reset().
     */
    public final TreeModel getRawTreeModel() throws Exception {
        return myTreeModel;
    }

    /**
     * Builds both paths from the child ABN and opens both streams. If that throws StatsException,
     * any opened form stream is closed and every document field is cleared. The model is then set
     * to an empty "Returns" root rather than null, because createTreeNodes with no document yields
     * a childless root.
     */
    public final void refresh() throws Exception {

        InputStream inForm = null;
        InputStream inParty;
        try{
            String formListPath = getFormListPath(EntityDetails.getInstance().getChildABN());
            String partyListPath = getPartyListPath(EntityDetails.getInstance().getChildABN());
            URL xmlFile = myProps.getResourceEx(formListPath);
            inForm = xmlFile.openStream();
            URL xmlParty = myProps.getResourceEx(partyListPath);
            inParty = xmlParty.openStream();
        }catch(StatsException e){
            e.printStackTrace();
            if (inForm != null) {
                inForm.close();
            }
            myFormListDoc = null;
            myPartyListDoc = null;
            myDocumentElement = null;
            myTreeModel = new DefaultTreeModel(createTreeNodes());
            return;
        }
        // A StatsException from parsing is only logged, and the finally block closes both streams
        // whether or not parsing succeeded.
        try {
            refresh(inForm, inParty);
        } catch (StatsException e) {
            LogMgr.log("Can't refresh list of valid forms.", e);
            return;
        }
        finally{
            inForm.close();
            inParty.close();
        }

    }

    /**
     * The form list is parsed first, and a failure there propagates before any field changes. A
     * SAXParseException in the party list is logged with its line, column and IDs; myPartyListDoc
     * then keeps its previous value and the tree is still rebuilt from the new form list.
     */
    public final void refresh(InputStream inForm, InputStream inParty) throws Exception {
        myFormListDoc = DomUtil.getDocumentBuilder().parse(
            new InputSource(inForm));
        myDocumentElement = myFormListDoc.getDocumentElement();
        try {
            myPartyListDoc = DomUtil.getDocumentBuilder().parse(
                new InputSource(inParty));
        } catch (SAXParseException spe) {
            String err = spe.toString() + "\n" + "  Line number: "
                    + spe.getLineNumber() + "\n" + "Column number: "
                    + spe.getColumnNumber() + "\n" + " Public ID: "
                    + spe.getPublicId() + "\n" + " System ID: "
                    + spe.getSystemId();
            LogMgr.logError(err);
        }
        myTreeModel = new DefaultTreeModel(createTreeNodes());
    }

    private Document myFormListDoc = null;
    private TreeModel myTreeModel = null;
    private Element myDocumentElement = null;
    private Document myPartyListDoc = null;

    /**
     * Clears the documents and the model so that the next getTreeModel call reloads from disk. The
     * two stored tree paths are left as they are.
     */
    public final void reset() {
        myFormListDoc = null;
        myTreeModel = null;
        myDocumentElement = null;
        myPartyListDoc = null;
    }

    /**
     * Takes documents that are already parsed. formListDoc must be non-null because its root
     * element is read at once, while partyListDoc is stored as given.
     */
    public final void refresh(Document formListDoc, Document partyListDoc) throws Exception {
        myFormListDoc = formListDoc;
        myPartyListDoc = partyListDoc;
        myDocumentElement = myFormListDoc.getDocumentElement();
        myTreeModel = new DefaultTreeModel(createTreeNodes());
    }

    public final Document getDocument() {
        return myFormListDoc;
    }

    public final Document getPartyDocument() {
        return myPartyListDoc;
    }

    /**
     * Needs a loaded form list with at least one sector element. The first sector in document
     * order is the outermost one, and the iterator rooted there yields the sectors nested inside
     * it. For nesting A > B > C the list is built as [A, B, C] and then reversed.
     */
    public final List getSectorHierarchy() {
        final List sectors = new ArrayList();
        final NodeFilter filter = DomUtil.createElementNameFilter("sector");
        final Element leastSpecificSector = DomUtil.getFirstMatchingDecendent(
            this.getDocument().getDocumentElement(), filter);
        sectors.add(leastSpecificSector.getAttribute("code"));
        final NodeIterator iter = ((DocumentTraversal) this.getDocument())
                .createNodeIterator(leastSpecificSector,
                    NodeFilter.SHOW_ELEMENT, filter, false);
        // The iterator returns its root first; that code was added above.
        iter.nextNode();
        Node n;
        while (null != (n = iter.nextNode())) {
            sectors.add(((Element) n).getAttribute("code"));
        }
        iter.detach();
        // Reversal makes the list run from the most specific sector to the least specific.
        Collections.reverse(sectors);
        return sectors;
    }

    /**
     * Walks every sector element in document order and keeps the last one seen. For nesting A > B
     * > C it returns C's name. A missing document or the absence of any sector raises an exception
     * inside the try, which turns into "".
     */
    public final String getMostSpecificSectorName() {
        String name = "";
        try {
            final NodeFilter filter = DomUtil
                    .createElementNameFilter("sector");
            final NodeIterator iter = ((DocumentTraversal) getDocument())
                    .createNodeIterator(getDocument().getDocumentElement(),
                        NodeFilter.SHOW_ELEMENT, filter, false);
            Element mostSpecificSector = null;
            Node n;
            while (null != (n = iter.nextNode())) {
                mostSpecificSector = (Element) n;
            }
            iter.detach();
            name = mostSpecificSector.getAttribute("name");
        } catch (Exception e) {
            name = "";
        }
        return name;
    }

    /**
     * Tries one load when the root element is missing and throws EciClientException if it is still
     * missing or has no partyReturnList descendant. getAbn, getEntityName and getPartyID all read
     * their attribute from this element.
     */
    private Element getPartyReturnListElement() throws Exception {
        if (myDocumentElement == null) {
            refresh();
        }
        if (myDocumentElement == null) {
            throw new EciClientException(
                "Form list not present. Please try again after downloading forms.");
        }
        Element partyElement = DomUtil.getFirstDecendentWithTag(
            myDocumentElement, "partyReturnList");
        if (partyElement == null) {
            throw new EciClientException(
                "Can't get 'partyReturnList' element from form list. Please try again after downloading forms.");
        }
        return partyElement;
    }

    /**
     * getTreeModel triggers a load only when no model exists yet. Unlike
     * getPartyReturnListElement, this method reports an absent list as false instead of throwing.
     */
    public final boolean isExistsPartyReturnList() throws Exception {
        getTreeModel();
        if (myDocumentElement == null) {
            return false;
        }
        Element partyElement = DomUtil.getFirstMatchingDecendent(
            myDocumentElement, DomUtil.createNodeNameFilter("partyReturnList"));
        if (partyElement == null) {
            return false;
        }
        return true;
    }

    /**
     * DOM getAttribute yields "" for a missing attribute, so an element that lacks ABN gives ""
     * rather than null.
     */
    public final String getAbn() throws Exception {
        return getPartyReturnListElement().getAttribute("ABN");
    }

    public final String getEntityName() throws Exception {
        return getPartyReturnListElement().getAttribute("entityName");
    }

    public final String getPartyID() throws Exception {
        return getPartyReturnListElement().getAttribute("partyID");
    }

    /**
     * Reads the period attribute from the first child of a return node, so a return node with no
     * children cannot be handled here. A null node or a node that is not a return gives "".
     */
    public final String getPeriodByReturn(FormChooserTreeNode node)
            throws Exception {
        if (node != null && node.isReturn()) {
            return ((FormChooserTreeNode) node.getChildAt(0)).getElement().getAttribute("period");
        }
        return "";

    }

    /**
     * The matching return's parent is the enclosing returnPackage element, whose packageId is
     * read. The result is "" when there is no package tree, no match, or no packageId attribute.
     */
    public final String getPackageIdByReturn(String returnId,
            String returnName, String returnVersion) throws Exception {
        Node returnNode = getPackageReturnByReturn(returnId, returnName, returnVersion);
        if (returnNode == null) {
            return "";
        }
        if (returnNode.getParentNode().getAttributes().getNamedItem("packageId") == null) {
            return "";
        }
        return returnNode.getParentNode().getAttributes().getNamedItem(
            "packageId").getNodeValue();
    }

    /**
     * Returns null when the list has no returnPackage at all. It scans only the direct element
     * children of each returnPackage and returns the first one whose name, version and returnId
     * all match. Every such child must carry all three attributes, because each value is read
     * directly.
     */
    public final Node getPackageReturnByReturn(String returnId,
            String returnName, String returnVersion) throws Exception {
        if (!isPackageReturnTree()) {
            return null;
        }

        NodeList packageReturnList = myFormListDoc
                .getElementsByTagName("returnPackage");
        for (int i = 0; i < packageReturnList.getLength(); i++) {
            Node packageNode = packageReturnList.item(i);
            NodeList returnNodeList = packageNode.getChildNodes();
            for (int j = 0; j < returnNodeList.getLength(); j++) {
                Node returnNode = returnNodeList.item(j);
                // Text children, such as whitespace between tags, have no attribute map, so they
                // are skipped.
                if (returnNode.getNodeType() == Node.ELEMENT_NODE){
                
                    NamedNodeMap returnAttr = returnNode.getAttributes();
                    if (returnAttr.getNamedItem("name").getNodeValue().equals(
                        returnName)
                            && returnAttr.getNamedItem("version").getNodeValue()
                                    .equals(returnVersion)
                            && returnAttr.getNamedItem("returnId").getNodeValue()
                                    .equals(returnId)) {
                        return returnNode;
                    }
                }    
            }
        }
        return null;
    }

    /**
     * Scans every return element in the document, including those nested in returnPackage
     * elements, and returns the first match in document order. A form list must already be loaded.
     */
    public final Node getNormalReturnByReturn(String returnId,
            String returnName, String returnVersion) throws Exception {

        NodeList returnList = myFormListDoc.getElementsByTagName("return");
        for (int i = 0; i < returnList.getLength(); i++) {
            Node returnNode = returnList.item(i);
            NamedNodeMap returnAttr = returnNode.getAttributes();
            if (returnAttr.getNamedItem("name").getNodeValue().equals(
                returnName)
                    && returnAttr.getNamedItem("version").getNodeValue()
                            .equals(returnVersion)
                    && returnAttr.getNamedItem("returnId").getNodeValue()
                            .equals(returnId)) {
                return returnNode;
            }
        }
        return null;

    }

    /**
     * In a plain tree the root's children are returns. In a package tree, the "Returns" branch
     * (first child) is searched before the "Return Packages" branch (last child). Both searches
     * return the node whose children are forms: a period node under a return, or a return node
     * under a period.
     */
    @SuppressWarnings("unchecked")
   public final FormChooserTreeNode findPeriod(String returnName, String returnVersion,
        String period) throws Exception {
     
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getTreeModel().getRoot();
        FormChooserTreeNode returnType = null;
        if (!isPackageReturnTree()) {
            returnType = traverseTree(returnName, returnVersion, period, root);
        } else {
            returnType = traverseTree(returnName, returnVersion, period, root.getFirstChild());
            if (returnType == null) {
                returnType = traverseTreeRP(returnName, returnVersion, period, root.getLastChild());
            }
        }

        return returnType;
    }
  
    /**
     * Walks package, then period, then return. The period value must match exactly, and the first
     * return with a matching name and version wins.
     */
    @SuppressWarnings("unchecked")
    private FormChooserTreeNode traverseTreeRP(String returnName, String returnVersion, String period, TreeNode root) {

        Enumeration i = root.children();
        while (i.hasMoreElements()) {
            FormChooserTreeNode packageNode = (FormChooserTreeNode) i.nextElement();
            Enumeration t = packageNode.children();
            while(t.hasMoreElements()){
                FormChooserTreeNode periodNode = (FormChooserTreeNode) t.nextElement();
                Element periodElement = periodNode.getElement();
                if (periodElement.getAttribute("period").equals(period)){
                    Enumeration g = periodNode.children();
                    while(g.hasMoreElements()){
                        FormChooserTreeNode returnNode = (FormChooserTreeNode) g.nextElement();
                        Element returnElement = returnNode.getElement();
                        if (returnElement.getAttribute("name").equals(returnName) && returnElement.getAttribute("version").equals(returnVersion)){
                            return returnNode;
                        }         
                    }
                }
            }  
        }

        return null;
   
    }

  
    /**
     * Finds a return child by name and version, then returns its first period child with an equal
     * period value. A return that matches but has no matching period lets the search move on to
     * later returns.
     */
    @SuppressWarnings("unchecked")
    private FormChooserTreeNode traverseTree(String returnName, String returnVersion, String period, TreeNode root) {

        FormChooserTreeNode j;
        Enumeration i = root.children();
        while (i.hasMoreElements()) {
            j = (FormChooserTreeNode) i.nextElement();
            Element returnElement = j.getElement();
            if (returnElement.getAttribute("name").equals(returnName) && returnElement.getAttribute("version").equals(returnVersion)){
                Enumeration p = j.children();
                while(p.hasMoreElements()){
                    FormChooserTreeNode t = (FormChooserTreeNode) p.nextElement();
                    Element periodElement = t.getElement();
                    if (periodElement.getAttribute("period").equals(period)){
                        return t;
                    }
                }
            }
    
        }

        return null;
    }

   /**
    * Checks only the direct children of the given node, which are forms, and returns the first
    * whose code, version and reportingConsolidationID all match. A missing attribute reads as "",
    * so passing "" matches forms that lack it.
    */
   public static FormChooserTreeNode findForm(FormChooserTreeNode periodNode, String formCode, String formVersion, String formReportingConsolidationID) {
        Enumeration i = periodNode.children();
        while (i.hasMoreElements()) {
            FormChooserTreeNode formNode = (FormChooserTreeNode) i.nextElement();
            Element formEle = formNode.getElement();
            String selFormCode = formEle.getAttribute("code");
            String selFormVersion = formEle.getAttribute("version");
            String selFormConsol = formEle.getAttribute("reportingConsolidationID");
            if (selFormCode.equals(formCode) && selFormVersion.equals(formVersion) 
                    && selFormConsol.equals(formReportingConsolidationID)){
               
                return formNode;
            }
        }
        return null;
    }
   
   /**
    * Same search as findForm, but it compares the reportingConsolidation name attribute instead of
    * the ID.
    */
   public static FormChooserTreeNode findFormUsingConsolidationName(FormChooserTreeNode periodNode, String formCode, String formVersion, String formReportingConsolidationName) {
        Enumeration i = periodNode.children();
        while (i.hasMoreElements()) {
            FormChooserTreeNode formNode = (FormChooserTreeNode) i.nextElement();
            Element formEle = formNode.getElement();
            String selFormCode = formEle.getAttribute("code");
            String selFormVersion = formEle.getAttribute("version");
            String selFormConsol = formEle.getAttribute("reportingConsolidation");
            if (selFormCode.equals(formCode) && selFormVersion.equals(formVersion) 
                    && selFormConsol.equals(formReportingConsolidationName)){
               
                return formNode;
            }
        }
        return null;
    }   
   
   /**
    * Version is not compared, so when several versions of a code share a consolidation ID, the one
    * earliest in child order is returned.
    */
   public static FormChooserTreeNode findForm(FormChooserTreeNode periodNode, String formCode, String formReportingConsolidationID) {
        @SuppressWarnings("unchecked")
    	Enumeration i = periodNode.children();
        while (i.hasMoreElements()) {
            FormChooserTreeNode formNode = (FormChooserTreeNode) i.nextElement();
            Element formEle = formNode.getElement();
            String selFormCode = formEle.getAttribute("code");
            String selFormVersion = formEle.getAttribute("version");
            String selFormConsol = formEle.getAttribute("reportingConsolidationID");
            if (selFormCode.equals(formCode)
                    && selFormConsol.equals(formReportingConsolidationID)){ 
                return formNode;
            }
        }
        return null;
    }
    /**
     * Picks the layout by whether any returnPackage element exists, and with no document it falls
     * back to an empty plain tree.
     */
    private TreeNode createTreeNodes() throws Exception {
        DefaultMutableTreeNode root = null;
        
        if(!this.isPackageReturnTree()) {
        	root = createReturnTree();
        } else {
        	root = createPackageReturnTree();
        }
        
        return root;
    }
    
    /**
     * True only when a form list is loaded and contains at least one returnPackage element at any
     * depth.
     */
    public boolean isPackageReturnTree(){
        
        if(myFormListDoc == null) {
            return false;
        } else {
            NodeList packageReturnLst = myFormListDoc.getElementsByTagName("returnPackage");
            return (packageReturnLst.getLength() == 0 ) ? false : true; 
        }
    }

    /**
     * Every return element in document order becomes a child of the "Returns" root, with its
     * periods and their forms below it.
     */
    private DefaultMutableTreeNode createReturnTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Returns");

        if (myFormListDoc != null) {
            NodeList rtnList = myFormListDoc.getElementsByTagName("return");
            for (int i = 0; i < rtnList.getLength(); i++) {
            	DefaultMutableTreeNode rtn = new FormChooserTreeNode((Element) rtnList.item(i));            	
                root.add(rtn);                	
                buildPeriodTree(rtnList, i, rtn);
            }
        }

        return root;
    }
    
    /**
     * Adds "Returns" first and "Return Packages" second, an order that findPeriod relies on when
     * it uses the first and last child. Packages with an empty or missing packageId supply the
     * plain returns, and those with a packageId form the package branch. The path of each branch
     * is recorded for getTpReturn and getTpPackage.
     */
    private DefaultMutableTreeNode createPackageReturnTree() {
    	
    	DefaultMutableTreeNode root = new DefaultMutableTreeNode("Package Returns Root");
        
        if (myFormListDoc != null) {
            NodeList rtnPackageList = myFormListDoc.getElementsByTagName("returnPackage");
            DefaultMutableTreeNode returnTree = new DefaultMutableTreeNode("Returns");
            root.add(returnTree);
            createSubTree(myFormListDoc, rtnPackageList,returnTree, true);
            tpReturn = new TreePath(returnTree.getPath()); 
            DefaultMutableTreeNode packageTree = new DefaultMutableTreeNode("Return Packages");
            root.add(packageTree);
            createSubTree(myFormListDoc, rtnPackageList, packageTree, false);  
            tpPackage = new TreePath(packageTree.getPath()); 
        }

        return root;
    }

    /**
     * condition selects which packages are used: true takes those with an empty packageId (for
     * example packageId="") and adds their returns directly, while false takes those with a value
     * (for example packageId="P1") and adds one node per package grouped by period.
     */
    private void createSubTree(Document doc, NodeList rtnPackageList, DefaultMutableTreeNode tree, boolean condition) {
		
        for (int i = 0; i < rtnPackageList.getLength(); i++) {
            Element item = (Element) rtnPackageList.item(i);
            String packageValue = item.getAttribute("packageId");    
            boolean isReturn = ("".equalsIgnoreCase(packageValue))? true : false;
            if(isReturn==condition) {
                if (!isReturn) {
                    DefaultMutableTreeNode packageNode = new FormChooserTreeNode(
                            item);
                    tree.add(packageNode);
                    buildReturnPackageTree(doc, packageNode, item);
                }
                if (isReturn) {
                    buildReturnTree(doc, tree, item);
                }
            }
        }		
	}
	/**
	 * Gathers period elements at any depth under the package, newest first, and groups them by
	 * period value. The first element with a given value adds a period node whose first child is
	 * that period's parent return. Later elements with the same value reuse that node and insert
	 * their return in seqNumReturn order. The forms of each period element go under its own return
	 * node.
	 */
	private void buildReturnPackageTree(Document doc, DefaultMutableTreeNode subTree, Element item) {
		
		NodeList periodNodeList = item.getElementsByTagName("period");
		LinkedList<Node> periodList = sortNodeList(periodNodeList);
		for (int idx = 0; idx < periodList.size(); idx++) { 
			Node period = periodList.get(idx);
			DefaultMutableTreeNode periodTree = new FormChooserTreeNode(
					(Element) period);
			if (!isNodeInTree(subTree, (Element) period)){

			subTree.add(periodTree);	
			Element parentReturn = (Element) period.getParentNode();
			DefaultMutableTreeNode returnNode = new FormChooserTreeNode(parentReturn);
			periodTree.add(returnNode);
			buildFormTree(period, returnNode);

			}else{
				Element parentReturn = (Element) period.getParentNode();
				DefaultMutableTreeNode returnNode = new FormChooserTreeNode(parentReturn);
				FormChooserTreeNode child = getChildInTree(subTree, (Element) period);
				sortReturnNode(child, returnNode);
				buildFormTree(period, returnNode);
			}
		}
	}

	/**
	 * Inserts before the first child with a larger seqNumReturn, so equal values go after existing
	 * ones. With children 1, 3, a new 2 stops at index 1, giving 1, 2, 3. A new 3 never stops and
	 * is appended, giving 1, 3, 3. Every return must carry an integer seqNumReturn.
	 */
	private void sortReturnNode(FormChooserTreeNode periodNode,
			DefaultMutableTreeNode returnNode) {
		int newSeqNum,seqNum =0;
		 newSeqNum = new Integer(((FormChooserTreeNode)returnNode).getElement().getAttribute("seqNumReturn"));
		 int i; 
			for(i=0; i<periodNode.getChildCount(); i++){
				FormChooserTreeNode aNode = (FormChooserTreeNode)periodNode.getChildAt(i);
				seqNum = new Integer(aNode.getElement().getAttribute("seqNumReturn"));
				if(newSeqNum<seqNum){
					break;
				}
			}
			periodNode.insert(returnNode, i);
	}

	/**
	 * Insertion sort, newest first, on yyyy-MM-dd period values. Each node goes before the first
	 * entry whose date is the same or earlier, so with D1 < D2 < D3, input order D2, D1, D3 yields
	 * [D2], then [D2, D1], then [D3, D2, D1]. A period that fails to parse is logged and left out
	 * of the result.
	 */
	private LinkedList<Node> sortNodeList(NodeList nodeList){
		LinkedList<Node> sortedNodeList = new LinkedList<Node>();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long lastDate= 0;
		long thisDate = 0;
		for (int idx = 0; idx < nodeList.getLength(); idx++) { 
			Node period = nodeList.item(idx);
			String periodDateStr = ((Element)period).getAttribute("period");
			try {
				thisDate = dateFormatter.parse(periodDateStr).getTime();
				int i =0;
				String dateStr="";
				for(i=0; i<sortedNodeList.size(); i++){
					dateStr = ((Element)sortedNodeList.get(i)).getAttribute("period");
					lastDate = dateFormatter.parse(dateStr).getTime();
					if(thisDate>=lastDate){
						break;
					}
				}
				sortedNodeList.add(i,period);
			} catch (ParseException pe) {
				LogMgr.logError("fail to sort period node list: " + pe.getMessage());
			}
		}
		return sortedNodeList;
	}

	/**
	 * Compares period values case-insensitively against each existing child of the package node.
	 */
	private boolean isNodeInTree(DefaultMutableTreeNode subTree, Element period) {
		for(int i =0; i < subTree.getChildCount(); i++){
			FormChooserTreeNode nd = (FormChooserTreeNode)subTree.getChildAt(i);
			String periodTree = nd.getElement().getAttribute("period");
			String newPeriod = period.getAttribute("period");
			if(periodTree.equalsIgnoreCase(newPeriod)){
				return true;
			}		
		}
		return false;
	}
	/**
	 * Uses the same comparison as isNodeInTree. The caller runs it only after isNodeInTree
	 * returned true, so it does not return null there.
	 */
	private FormChooserTreeNode getChildInTree(DefaultMutableTreeNode subTree, Element period) {
		for(int i =0; i < subTree.getChildCount(); i++){
			FormChooserTreeNode nd = (FormChooserTreeNode)subTree.getChildAt(i);
			String periodTree = nd.getElement().getAttribute("period");
			String newPeriod = period.getAttribute("period");
			if(periodTree.equalsIgnoreCase(newPeriod)){
				return nd;
			}		
		}
		return null;
	}

	/**
	 * Scans every return in the document and keeps those whose direct parent is this package
	 * element. Passing the whole list and the index lets buildPeriodTree fetch that return again.
	 */
	private void buildReturnTree(Document doc, DefaultMutableTreeNode subTree,	Element item) {
		
		NodeList rtnList = doc.getElementsByTagName("return");
        for (int idx = 0; idx < rtnList.getLength(); idx++) {
        	
        	Node el = rtnList.item(idx);
        	Element parent = (Element) el.getParentNode();
        	
        	if (parent.equals(item)) {
        		DefaultMutableTreeNode rtn = new FormChooserTreeNode((Element)el);
        		subTree.add(rtn);
        		buildPeriodTree(rtnList, idx, rtn);
        		
        	}
		}
	}

	/**
	 * Period elements are taken at any depth under the return, and each one gets its forms as
	 * children.
	 */
	private void buildPeriodTree(NodeList rtnList, int idx, DefaultMutableTreeNode rtn) {
		
		NodeList periodList = ((Element) rtnList.item(idx)).getElementsByTagName("period");

        for (int j = 0; j < periodList.getLength(); j++) {
        	DefaultMutableTreeNode period = new FormChooserTreeNode((Element) periodList.item(j));
        	rtn.add(period);
        	buildFormTree((Element) periodList.item(j), period);
        }
	}

	/**
	 * Form elements at any depth under the period are added as children in document order.
	 */
	private void buildFormTree(Node period, DefaultMutableTreeNode parent) {
		
		  NodeList formList = ((Element) period).getElementsByTagName("form");

          for (int k = 0; k < formList.getLength(); k++) {
          	DefaultMutableTreeNode form = new FormChooserTreeNode((Element) formList.item(k));
          	parent.add(form);
          }	
	}

    /**
     * Presence of both files is checked through the system class loader, while loading goes
     * through myProps.getResourceEx. If either file is absent, reset() clears the state so that a
     * later getTreeModel call retries through refresh().
     */
    public void refreshFormList() throws NotBoundException, Exception {
        String formListPath = getFormListPath(EntityDetails.getInstance().getChildABN());
        String partyListPath = getPartyListPath(EntityDetails.getInstance().getChildABN());
        if ((ClassLoader.getSystemClassLoader().getResource(formListPath)) != null && 
        		(ClassLoader.getSystemClassLoader().getResource(partyListPath)) != null){
        	Document formListDoc = getDocument(formListPath);
            Document partyListDoc = getDocument(partyListPath);
            refresh(formListDoc, partyListDoc);
        }else{
        	reset();
        }
    	
    }
    
    /**
     * Parses one resource and closes its stream even when parsing throws.
     */
    private Document getDocument(String formListPath) throws StatsException,
            IOException, SAXException, ParserConfigurationException {
        URL xmlFile = myProps.getResourceEx(formListPath);
        InputStream in = xmlFile.openStream();
        Document formListDoc;
        try {
            formListDoc = DomUtil.getDocumentBuilder().parse(
                new InputSource(in));
        } finally {
            in.close();
        }
        return formListDoc;
    }

	/**
	 * Path to the "Return Packages" branch, or null if no package tree has been built yet.
	 */
	public TreePath getTpPackage() {
		return tpPackage;
	}

	/**
	 * Path to the "Returns" branch of a package tree, following the same rule as getTpPackage.
	 */
	public TreePath getTpReturn() {
		return tpReturn;
	}

   /**
    * Joins form.download.dir, the ABN and form.list.shortname with "/". For example, a directory
    * of downloads and an ABN of 123 give downloads/123/ followed by the short name.
    */
   public final String getFormListPath(String abn) throws StatsException{
        return myProps.getPropertyEx("form.download.dir") + "/" + abn + "/" + myProps.getPropertyEx("form.list.shortname");
    }
   
   /**
    * Uses the same layout as getFormListPath, but ends with party.list.shortname.
    */
   private final String getPartyListPath(String abn) throws StatsException{
        return myProps.getPropertyEx("form.download.dir") + "/" + abn + "/" + myProps.getPropertyEx("party.list.shortname");
    }
    
}
