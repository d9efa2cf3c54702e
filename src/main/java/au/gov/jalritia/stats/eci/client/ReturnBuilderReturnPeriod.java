/*
 * Turns the server's returnDoc into two sorted DOM documents and then into a Swing tree.
 * sortBothDoc has the subclass rebuild sortedDoc through filteredDoc and sorts it with one XSLT.
 * It then builds a separate packageList document with getPackageDoc and sorts that with a second
 * XSLT, leaving the result in packageSortedDoc. getPackageDoc groups each identified package by
 * period and hands the filling of the draft and submitted branches to the subclass hooks, which
 * share maps keyed by period plus package id. createTreeNodes joins the return tree and, for
 * return packages, the package tree under one root.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.treeBuilder.AbstractTreeBuilder;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Common routines
 * <ul>
 * <li>RETURN: display in html with download only
 * <li>PACKAGE: draft / lodged for confirm receipt
 * </ul>
 */
abstract class ReturnBuilderReturnPeriod extends ReturnBuilder {

	/**
	 * Must rebuild sortedDoc from returnDoc; sortBothDoc calls it before any sorting, so whatever
	 * it leaves in sortedDoc is what gets sorted.
	 */
	abstract protected void filteredDoc() throws EciClientException;

	/**
	 * Stored as draftName on each DraftPackage node that getPackageDoc creates; RETURN_PACKAGES is
	 * the matching submittedPackageName label.
	 */
	final protected static String DRAFT_RETURNS = "Draft Returns";
	final protected static String RETURN_PACKAGES = "Submitted Return Package";
	/**
	 * Built by getPackageDoc and then replaced by its XSLT-sorted copy in sortBothDoc; subclass
	 * tree building reads it from here.
	 */
	protected Document packageSortedDoc;
	
	/**
	 * Called for each server period element by getPackageDoc, after that period's DraftPackage
	 * node has been stored in draftMap under period plus packageId; packRevisionMap carries
	 * whatever the implementation records between calls for the same key. The return value is
	 * ignored.
	 */
	abstract protected Element getLastestDraftPackage(Element periodGroup, Document root, 
			Map<String, Element> draftMap, Map<String, Element> packRevisionMap, String packageId);

	/**
	 * Called for each server period element with that period's SubmittedPackage node; a non-null
	 * result makes getPackageDoc mark the node confirmable.
	 */
	abstract protected Element getLastFinalPackage(Element serverPeriodGroup, 
			Document root, Element submittedNode);
	
	/**
	 * Returns early when returnDoc is null, leaving both documents untouched. The package document
	 * is built only after sortedDoc has been filtered and sorted, and each transform's output
	 * replaces its input. Both parameters are stylesheet file names resolved against
	 * application.home.
	 */
	protected void sortBothDoc(String SORTER_XSLT,String SORTER_PACKAGE_XSLT) throws EciClientException {
		if (returnDoc == null) return;
		filteredDoc();
		try {
			try {
				// Debug dumps are best effort, so any failure while writing one is swallowed and
				// sorting goes on. This first dump shows the filtered document before sorting.
				if (LogMgr.isDebugEnabled()) DomUtil.createFile(sortedDoc, SORTER_XSLT+".xml");
			} catch (Exception e) {
			}
			Reader transformerReader = loadXsltFileReader(SORTER_XSLT);
			sortedDoc = DomUtil.XSLTTransformer(transformerReader, sortedDoc);
			try {
				if (LogMgr.isDebugEnabled()) DomUtil.createFile(sortedDoc, SORTER_XSLT+"_SORTED.xml");
			} catch (Exception e) {
			}
			packageSortedDoc = getPackageDoc();
			try {
				if (LogMgr.isDebugEnabled()) DomUtil.createFile(packageSortedDoc, SORTER_PACKAGE_XSLT+".xml");
			} catch (Exception e) {
			}
			transformerReader = loadXsltFileReader(SORTER_PACKAGE_XSLT);
			packageSortedDoc = DomUtil.XSLTTransformer(transformerReader, packageSortedDoc);
			try {
				if (LogMgr.isDebugEnabled()) DomUtil.createFile(packageSortedDoc, SORTER_PACKAGE_XSLT+"_SORTED.xml");
			} catch (Exception e) {
			}
		} catch (FileNotFoundException e) {
			throw new EciClientException("transform sorter not found", e);
		} catch (StatsException e) {
			throw new EciClientException("sort transformer fails", e);
		} catch (DOMException e) {
			throw new EciClientException("package node create fails", e);
		}
	}

	/**
	 * Builds the path as application.home, a slash, then the name; for example, home /opt/app and
	 * ReturnPeriodForm.xslt give /opt/app/ReturnPeriodForm.xslt.
	 */
	private FileReader loadXsltFileReader(String SORTER_XSLT) throws FileNotFoundException, StatsException {
		StatsProperties prop = StatsProperties.getInstance();
		return new FileReader(prop.getProperty("application.home")
				+"/"
				+SORTER_XSLT
				);
		
	}

	/**
	 * Takes the submission id and revision number from the arguments but the revision type and
	 * sequence number from rev, and overwrites any values already on the target.
	 */
	protected void updateReturnRevision(Element updateFormElement, String returnSubId,
			String returnRevisionNum, Element rev) {
		updateFormElement.setAttribute("retRevisionNum", returnRevisionNum);
		updateFormElement.setAttribute("retSubId", returnSubId);
		updateFormElement.setAttribute("returnRevisionType", rev.getAttribute("returnRevisionType"));
		updateFormElement.setAttribute("seqNumReturn", rev.getAttribute("seqNumReturn"));
	}
	
	/**
	 * For a return package, both subtrees hang under a synthetic ROOT, return first, and the two
	 * paths are read only after both are attached. Otherwise the return tree's own root is
	 * returned and no paths are set. DOM and parser failures are rethrown with their message only.
	 */
	protected TreeNode createTreeNodes(AbstractTreeBuilder packageTree, AbstractTreeBuilder returnTree) throws EciClientException {
		DefaultMutableTreeNode root = null;
		try {
			if (isReturnPackage()) {
				root = new DefaultMutableTreeNode("ROOT");
				root.add(returnTree.buildTree());
				root.add(packageTree.buildTree());

				setTpPackage(new TreePath(packageTree.getNode().getPath()));
				setTpReturn(new TreePath(returnTree.getNode().getPath()));
			} else {
				root = returnTree.buildTree();
			}
		} catch (DOMException e) {
			throw new EciClientException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new EciClientException(e.getMessage());
		}
		return root;
	}

	/**
	 * Only server packages with a non-blank packageId appear, so the package that holds plain
	 * returns, whose id is empty, is left out. Each distinct period in a package gets a single
	 * period element with a DraftPackage child and then a SubmittedPackage child, even when the
	 * server repeats that period under several revisions.
	 */
	protected Document getPackageDoc() throws EciClientException {
		Element formElement;
		NodeList serverPackageLst = returnDoc.getElementsByTagName("package");
		Document packageNameList;
		try {
			packageNameList = DomUtil.createDocument(null, "packageList", null);
		} catch (DOMException e) {
			throw new EciClientException("package node dom create fails", e);
		}
		Element root = packageNameList.getDocumentElement();

		// Keys are the period text followed directly by packageId; for example, period P3 in
		// package 17 gives P317. periodMap only marks keys already seen, while the other maps pass
		// the draft node, the submitted node and the last recorded revision on to later periods
		// with the same key.
		Map<String, String> periodMap = new HashMap<String, String>();
		Map<String, Element> submittedMap = new HashMap<String, Element>();
		Map<String, Element> packRevisionMap = new HashMap<String, Element>();
		Map<String, Element> draftMap = new HashMap<String, Element>();
		
		for (int i = 0; i < serverPackageLst.getLength(); i++) {
			Element packageGroup = (Element) serverPackageLst.item(i);
			String packageName = packageGroup.getAttributes().getNamedItem("packageNme").getNodeValue();
			String packageId = packageGroup.getAttributes().getNamedItem("packageId").getNodeValue();
			if (StringUtils.isNotBlank(packageId)) {
				Element packageElem = packageNameList.createElement("package");
				packageElem.setAttribute("packageNme", packageName);
				packageElem.setAttribute("packageId", packageId);
				NodeList serverPeriodList = packageGroup.getElementsByTagName("period");
	
				for (int periodIdx = 0; periodIdx < serverPeriodList.getLength(); periodIdx++) {
					Element serverPeriodGroup = (Element) serverPeriodList.item(periodIdx);
					String periodKey = periodMap.get(serverPeriodGroup.getAttribute("period")+packageId);
					if (periodKey == null) {
						periodKey = serverPeriodGroup.getAttribute("period");
						periodMap.put(serverPeriodGroup.getAttribute("period")+packageId, periodKey);
						Element periodElem = packageNameList.createElement("period");
						periodElem.setAttribute("displayPeriod", periodKey);
						periodElem.setAttribute("period", periodKey);
						packageElem.appendChild(periodElem);
		
			            Element draftNode = packageNameList.createElement("DraftPackage");
	                    // setAttributes
	                    draftNode.setAttribute("draftName", DRAFT_RETURNS);
	                    periodElem.appendChild(draftNode);
	                    // Registered before the hook runs because the subclass looks the draft
	                    // node up in this map instead of receiving it as an argument.
	                    draftMap.put(serverPeriodGroup.getAttribute("period")+packageId, draftNode);
	                    getLastestDraftPackage(serverPeriodGroup,packageNameList,draftMap,packRevisionMap,packageId);
		
	                    Element submittedNode = packageNameList.createElement("SubmittedPackage");
	                    // setAttributes
	                    submittedNode.setAttribute("submittedPackageName", RETURN_PACKAGES);
	                    periodElem.appendChild(submittedNode);
	                    submittedMap.put(serverPeriodGroup.getAttribute("period")+packageId, submittedNode);
	                    formElement = getLastFinalPackage(serverPeriodGroup,packageNameList,submittedNode);
	                    if (formElement != null) setNodeConfirmable(submittedNode);
					} else {
						// On a repeated period no nodes are created; the hooks update the
						// DraftPackage and SubmittedPackage already registered for this key.
						getLastestDraftPackage(serverPeriodGroup,packageNameList,draftMap,packRevisionMap, packageId);
						Element submittedNode = submittedMap.get(serverPeriodGroup.getAttribute("period")+packageId);
	                    formElement = getLastFinalPackage(serverPeriodGroup,packageNameList,submittedNode);
						if (formElement != null) setNodeConfirmable(submittedNode);
					}
				}
				root.appendChild(packageElem);
			}
		}
		return packageNameList;
	}	
	/**
	 * In debug mode the name gains frmSetId and frmRevisionNum; for example, name Payroll with set
	 * 12 and revision 3 becomes "Payroll # 12:3".
	 */
	protected void updateFormInPeriod(Element inElement, Element updateFormElement) {
		updateFormElement.setAttribute("code", inElement.getAttribute("code"));
	    updateFormElement.setAttribute("frmSetId", inElement.getAttribute("frmSetId"));
	    updateFormElement.setAttribute("frmRevisionNum", inElement.getAttribute("frmRevisionNum"));
	    updateFormElement.setAttribute("seqNumForm", inElement.getAttribute("seqNumForm"));
	    if (LogMgr.isDebugEnabled())
	    	updateFormElement.setAttribute("name", inElement.getAttribute("name")+" # "+
	    			inElement.getAttribute("frmSetId")+":"+inElement.getAttribute("frmRevisionNum"));
	    else	
	    	updateFormElement.setAttribute("name", inElement.getAttribute("name"));
	    updateFormElement.setAttribute("version", inElement.getAttribute("version"));
	    updateFormElement.setAttribute("reportingConsolidationID", inElement.getAttribute("reportingConsolidationID"));
	    updateFormElement.setAttribute("reportingConsolidation", inElement.getAttribute("reportingConsolidation"));
	    updateFormElement.setAttribute("reportingConsolidationType", inElement.getAttribute("reportingConsolidationType"));
	    updateFormElement.setAttribute("returnRevisionType", inElement.getAttribute("returnRevisionType"));
	}

	/**
	 * The element belongs to sortedDoc and is returned unattached, so the caller must append it
	 * somewhere within that document.
	 */
	protected Element createFormInPeriod(Element inElement) {
		Element newFormElement;
	    newFormElement = sortedDoc.createElement("form");
	    updateFormInPeriod(inElement, newFormElement);
	    return newFormElement;
	}
	
}
