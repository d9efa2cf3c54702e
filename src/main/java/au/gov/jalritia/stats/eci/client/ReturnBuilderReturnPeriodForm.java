/*
 * Fills the hooks of ReturnBuilderReturnPeriod for a grouping by return, period and form.
 * filteredDoc takes the first package without a package id and copies each return and period into
 * a new returnList document. For each period it keeps the highest return revision, and for each
 * form set the highest form revision. The package hooks copy returns and forms into a period's
 * draft branch, replacing them when a higher draft revision arrives. They fill the submitted
 * branch when the revision is flagged final and no receipt number is stored yet. sortDoc and
 * createTreeNodes pass both documents to the two tree builders.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.eci.client.treeBuilder.TreeBuilderPackage;
import au.gov.jalritia.stats.eci.client.treeBuilder.TreeBuilderReturn;
import au.gov.jalritia.stats.util.DomUtil;

import java.util.Map;

import javax.swing.tree.TreeNode;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the trees grouped by return, period and form
 * <ul>
 * 	<li>RETURN: display in html with download only
 * 	<li>PACKAGE: draft / lodged for confirm receipt
 * </ul>
 */
public class ReturnBuilderReturnPeriodForm extends ReturnBuilderReturnPeriod {

	/**
	 * Stylesheet file names looked up under application.home: the first sorts the returnList
	 * document and the second sorts the packageList document.
	 */
	final protected static String SORTER_XSLT = "ReturnPeriodForm.xslt";
	final protected static String SORTER_PACKAGE_XSLT = "PackageReturnPeriodForm.xslt";
	
	@Override
	protected void sortDoc() throws EciClientException {
		sortBothDoc(SORTER_XSLT, SORTER_PACKAGE_XSLT);
	}

	/**
	 * Reads sortedDoc and packageSortedDoc as they stand, so sortDoc must run first for the trees
	 * to match the current returnDoc.
	 */
	@Override
	protected TreeNode createTreeNodes() throws EciClientException {
		try {
			TreeBuilderReturn returnTree = new TreeBuilderReturn(sortedDoc);
			TreeBuilderPackage packageTree = new TreeBuilderPackage(packageSortedDoc);
			return createTreeNodes(packageTree,returnTree);
		} catch (DOMException e) {
			throw new EciClientException(e.getMessage());
		}
	}

	/**
	 * Keeps on the period the highest return revision seen. An empty period value counts as -1,
	 * and NumberUtils turns unparsable text into 0. For example, if revisions 2 and then 1 arrive,
	 * 2 > -1 stores 2, then 1 < 2 leaves it; an equal number also leaves it.
	 */
	private void processFilterReturnRevision(Element sortedPeriod, Element returnRevision) {
		String returnRevisionNum = returnRevision.getAttribute("retRevisionNum");
        String periodReturnSubId = sortedPeriod.getAttribute("retRevisionNum");
        if (StringUtils.isEmpty(periodReturnSubId))
            periodReturnSubId = "-1";
        if (NumberUtils.toLong(periodReturnSubId) < NumberUtils.toLong(returnRevisionNum))
        	storeLatestPeriodDetails(sortedPeriod, returnRevision);
	}

	/**
	 * Linear search for the first form with the given frmSetId among all forms under the period;
	 * returns null when none matches.
	 */
	private Element getFilterSortedForm(Element sortedPeriod, String matchFormSetId) {
		Element sortedForm;
		NodeList sortedFrmList = sortedPeriod.getElementsByTagName("form");
		for (int m = 0; m < sortedFrmList.getLength(); m++) {
			sortedForm = (Element) sortedFrmList.item(m);
			if (matchFormSetId.equals(sortedForm.getAttribute("frmSetId"))) {
				return sortedForm;
			}
		}
		return null;
	}

	/**
	 * A new frmSetId is copied in and appended. An existing one is overwritten only when the
	 * incoming revision is strictly higher; for example, stored 1 with incoming 3 updates, while
	 * incoming 1 does not. Non-numeric revisions count as 0, and each form added or updated is
	 * marked downloadable.
	 */
	private void processFilterFormRevision(Element sortedPeriod, Element frmElement) {
		String frmSetId = frmElement.getAttribute("frmSetId");
        String frmRevision = frmElement.getAttribute("frmRevisionNum");
		int revision = NumberUtils.toInt(frmRevision);
    	
		Element sortedForm = getFilterSortedForm(sortedPeriod,frmSetId);
		
		if (sortedForm != null) {
			String sortedFrmRevision = sortedForm.getAttribute("frmRevisionNum");
			int sortedRevision = NumberUtils.toInt(sortedFrmRevision);
			if (revision > sortedRevision) {
				updateFormInPeriod(frmElement, sortedForm);
				setNodeDownloadable(sortedForm);
			}
		} else {
			sortedForm = createFormInPeriod(frmElement);
			setNodeDownloadable(sortedForm);
			sortedPeriod.appendChild(sortedForm);
		}
	}

	/**
	 * Revisions and their forms are taken in document order, and order only settles ties: a later
	 * revision or form with an equal number never replaces the one already stored.
	 */
	private void processFilterReturn(Element sortedPeriod, Element currentPeriod) {
		// Loop through each returnRevision
		NodeList revList = currentPeriod.getElementsByTagName("returnRevision");
		
		for (int k = 0; k < revList.getLength(); k++) {
			Element returnRevision = (Element) revList.item(k);
		    processFilterReturnRevision(sortedPeriod, returnRevision);

		    // Now loop through each form in the return
		    NodeList frmList = returnRevision.getElementsByTagName("form");
		    for (int l = 0; l < frmList.getLength(); l++) {
		    	Element frmElement = (Element) frmList.item(l);
		    	processFilterFormRevision(sortedPeriod, frmElement);
		    } // Next form
		} // Next returnRevision
	}

	/**
	 * Creates a new period element for every period descendant of the return, without merging
	 * repeats, and marks it downloadable only after its forms are filled.
	 */
	private void processFilterPeriod(Element sortedRtn, Element currentRtn) {
		Element sortedPeriod;
		// Loop through each return period
		NodeList periodList = currentRtn.getElementsByTagName("period");
		for (int j = 0; j < periodList.getLength(); j++) {
			Element currentPeriod = (Element) periodList.item(j);

		    // Create a new period in the return
		    sortedPeriod = sortedDoc.createElement("period");
		    sortedPeriod.setAttribute("period", currentPeriod.getAttribute("period"));
		    sortedPeriod.setAttribute("displayPeriod", currentPeriod.getAttribute("displayPeriod"));
		    sortedPeriod.setAttribute("dueDate", currentPeriod.getAttribute("dueDate"));
		    sortedRtn.appendChild(sortedPeriod);
		    processFilterReturn(sortedPeriod, currentPeriod);
		    setNodeDownloadable(sortedPeriod);
		} // Next period
	}

	/**
	 * rtnList holds return elements at any depth under the returns package. In debug mode each
	 * name gains returnId and retRevisionNum.
	 */
	private void processFilterReturns(Element root, NodeList rtnList) {
		Element sortedRtn;
		for (int i = 0; i < rtnList.getLength(); i++) {
			Element currentRtn = (Element) rtnList.item(i);

		    sortedRtn = sortedDoc.createElement("return");
		    sortedRtn.setAttribute("returnId", currentRtn.getAttribute("returnId"));
		    if (LogMgr.isDebugEnabled()) 
		    	sortedRtn.setAttribute("name", currentRtn.getAttribute("name")+" # "+
		    			currentRtn.getAttribute("returnId")+":"+currentRtn.getAttribute("retRevisionNum"));
		    else	
		    	sortedRtn.setAttribute("name", currentRtn.getAttribute("name"));
		    root.appendChild(sortedRtn);
		    processFilterPeriod(sortedRtn, currentRtn);
		} // Next return
	}

	/**
	 * Always starts from a new empty returnList document, so earlier results are dropped. The
	 * document stays empty when no package has an empty packageId.
	 */
	@Override
	public void filteredDoc() throws EciClientException{
		sortedDoc = DomUtil.createDocument(null, "returnList", null);
		Element root = sortedDoc.getDocumentElement();

		Element returnNodes = getReturnNodesParent();
		if (returnNodes == null) return;

		NodeList rtnList = returnNodes.getElementsByTagName("return");

		processFilterReturns(root, rtnList);
	}

	/**
	 * The stored retRevisionNum is what processFilterReturnRevision compares the next revision
	 * against.
	 */
	private void storeLatestPeriodDetails(Element updateElement, Element contentElement) {
		updateElement.setAttribute("retSubId", contentElement.getAttribute("retSubId"));
		updateElement.setAttribute("retRevisionNum", contentElement.getAttribute("retRevisionNum"));
	}

	/**
	 * Acts only when the period's grandparent, taken as the package revision, has
	 * packageRevisonType D. The first draft for a period and package copies its returns in; a
	 * later draft replaces them only if its packageRevisonNum is strictly higher. For example,
	 * with drafts 2, 5 and 3, draft 2 is copied, 5 replaces it because 2 < 5, and 3 is ignored.
	 * Always returns null.
	 */
	@Override
	protected Element getLastestDraftPackage(Element origPeriodGroup, Document root, 
			Map<String, Element> draftMap, Map<String, Element> packRevisionMap, String packageId) {
        if (origPeriodGroup.getParentNode() != null) {
            Element packageRevision = (Element) origPeriodGroup.getParentNode().getParentNode();
            Element draftNode = draftMap.get(origPeriodGroup.getAttribute("period")+packageId);

            if (packageRevision != null) {
            	String packRevType = packageRevision.getAttribute("packageRevisonType");
                if ("D".equals(packRevType)) {
                    Element prevPackageRevision = packRevisionMap.get(origPeriodGroup.getAttribute("period")+packageId);
                    if (prevPackageRevision != null) {
                            int prevRevNum = Integer.parseInt(prevPackageRevision.getAttribute("packageRevisonNum"));
                            int revNum = Integer.parseInt(packageRevision.getAttribute("packageRevisonNum"));
                            if (prevRevNum < revNum) {
                                // remove prev revision 
                                NodeList prevReturnList = draftNode.getElementsByTagName("return");
                                // Removed from last to first because the NodeList is live and
                                // shrinks with each removal; these returns were appended directly
                                // to draftNode.
                                for(int retIdx=prevReturnList.getLength()-1; retIdx>=0; retIdx--) {
                                	draftNode.removeChild(prevReturnList.item(retIdx));
                                }
                                draftNode.setAttribute("packageSubmitionId", packageRevision.getAttribute("packageSubmitionId"));
                                draftNode.setAttribute("packageRevisonNum", packageRevision.getAttribute("packageRevisonNum"));
                                // add return + form nodes
                                NodeList returnList = packageRevision.getElementsByTagName("return");
                                for(int retIdx=0;retIdx<returnList.getLength();retIdx++) {
                                    Element returnNode = (Element) returnList.item(retIdx);
                                    // Only the first returnRevision under each return is copied.
                                    Element serverReturnRevision = (Element) returnNode.getElementsByTagName("returnRevision").item(0);
                                    Element returnDetail = addReturnNode(root, returnNode, serverReturnRevision,"return");
                                    addFormNodes(root, returnDetail, serverReturnRevision);
                                    setNodeDownloadable(returnDetail);
                                    draftNode.appendChild(returnDetail);
                                }
                                // Records the server revision itself; its packageRevisonNum is
                                // what the next comparison for this key reads.
                                packRevisionMap.put(origPeriodGroup.getAttribute("period")+packageId,packageRevision);
                            }                    				
                    } else {
                    	Element packDetail = root.createElement("packageRevison");
                    	packDetail.setAttribute("packageSubmitionId", packageRevision.getAttribute("packageSubmitionId"));
                    	packDetail.setAttribute("packageRevisonNum", packageRevision.getAttribute("packageRevisonNum"));
                    	draftNode.setAttribute("packageSubmitionId", packageRevision.getAttribute("packageSubmitionId"));
                    	draftNode.setAttribute("packageRevisonNum", packageRevision.getAttribute("packageRevisonNum"));
                    	// add return + form nodes
                        NodeList returnList = packageRevision.getElementsByTagName("return");
                        for(int retIdx=0;retIdx<returnList.getLength();retIdx++) {
                            Element returnNode = (Element) returnList.item(retIdx);
                            Element serverReturnRevision = (Element) returnNode.getElementsByTagName("returnRevision").item(0);
                            Element returnDetail = addReturnNode(root, returnNode, serverReturnRevision,"return");
                            addFormNodes(root, returnDetail, serverReturnRevision);
                            setNodeDownloadable(returnDetail);
                            draftNode.appendChild(returnDetail);
                        }
                        // packDetail is never attached to the document; it only carries the first
                        // draft's numbers for the next comparison.
                        packRevisionMap.put(origPeriodGroup.getAttribute("period")+packageId,packDetail);
                    }
                }
            }
        }
        return null;
	}

	/**
	 * Fills the submitted node only while it has no receipt number and the revision's
	 * lastRevisionFinalFlag is Y. Once a non-blank receipt number is copied, later periods with
	 * the same key leave the node alone. Returns the last return element added, or null when none
	 * was added, which includes a final revision with no returns.
	 */
	@Override
	protected Element getLastFinalPackage(Element serverPeriodGroup,
			Document root, Element submittedNode) {
        Element revisionDetail = null;
        
        if (serverPeriodGroup.getParentNode() != null) {
            Element packageRevision = (Element) serverPeriodGroup.getParentNode().getParentNode();

            // check receipt No
            String receiptNo = submittedNode.getAttribute("packageReceiptNo");
            // check the last revision is final
            String packageLastFinalFlag = packageRevision.getAttribute("lastRevisionFinalFlag");

            if (StringUtils.isBlank(receiptNo) && ("Y".equals(packageLastFinalFlag))) {
                // add return + form nodes
                NodeList returnList = packageRevision.getElementsByTagName("return");
                submittedNode.setAttribute("packageSubmitionId", packageRevision.getAttribute("packageSubmitionId"));
                submittedNode.setAttribute("packageRevisonNum", packageRevision.getAttribute("packageRevisonNum"));
                submittedNode.setAttribute("packageReceiptNo", packageRevision.getAttribute("packageReceiptNo"));

                for(int retIdx=0;retIdx<returnList.getLength();retIdx++) {
                    Element returnNode = (Element) returnList.item(retIdx);
                    Element serverReturnRevision = (Element) returnNode.getElementsByTagName("returnRevision").item(0);
                    revisionDetail = addReturnNode(root, returnNode, serverReturnRevision,"return");
                    setNodeDownloadable(revisionDetail);
                    addFormNodes(root, revisionDetail, serverReturnRevision);
                    submittedNode.appendChild(revisionDetail);
                }
            }
        }
        return revisionDetail;
	}


	/**
	 * Appends one downloadable form for each form descendant of the revision, copying the same
	 * attributes as updateFormInPeriod except returnRevisionType.
	 */
	protected void addFormNodes(Document root, Element revisionDetail,
			Element serverReturnRevision) {
        Element formDetail;
        // add form nodes
        NodeList formList = serverReturnRevision.getElementsByTagName("form");
        for(int formIdx=0;formIdx<formList.getLength();formIdx++) {
            Element formNode = (Element) formList.item(formIdx);
            formDetail = root.createElement("form");
            formDetail.setAttribute("code", formNode.getAttribute("code"));
            formDetail.setAttribute("frmSetId", formNode.getAttribute("frmSetId"));
            formDetail.setAttribute("frmRevisionNum", formNode.getAttribute("frmRevisionNum"));
            formDetail.setAttribute("seqNumForm", formNode.getAttribute("seqNumForm"));
    	    if (LogMgr.isDebugEnabled())
    	    	formDetail.setAttribute("name", formNode.getAttribute("name")+" # "+
    	    			formNode.getAttribute("frmSetId")+":"+formNode.getAttribute("frmRevisionNum"));
    	    else	
    	    	formDetail.setAttribute("name", formNode.getAttribute("name"));
            formDetail.setAttribute("version", formNode.getAttribute("version"));
            formDetail.setAttribute("reportingConsolidationID", formNode.getAttribute("reportingConsolidationID"));
            formDetail.setAttribute("reportingConsolidation", formNode.getAttribute("reportingConsolidation"));
            formDetail.setAttribute("reportingConsolidationType", formNode.getAttribute("reportingConsolidationType"));
            setNodeDownloadable(formDetail);
            revisionDetail.appendChild(formDetail);
        }
	}

	/**
	 * Creates an unattached element named returnName in root. The name comes from the return and
	 * the other values from its revision; in debug mode retSubId and retRevisionNum are added to
	 * the name.
	 */
	protected Element addReturnNode(Document root, Element returnNode, Element serverReturnRevision, String returnName) {
		Element revisionDetail;
		revisionDetail = root.createElement(returnName);
        if (LogMgr.isDebugEnabled())
            revisionDetail.setAttribute("name", returnNode.getAttribute("name")+" # "+
            		serverReturnRevision.getAttribute("retSubId")+":"+serverReturnRevision.getAttribute("retRevisionNum"));
        else
        	revisionDetail.setAttribute("name", returnNode.getAttribute("name"));
        revisionDetail.setAttribute("seqNumReturn", serverReturnRevision.getAttribute("seqNumReturn"));
        revisionDetail.setAttribute("retRevisionNum", serverReturnRevision.getAttribute("retRevisionNum"));
        revisionDetail.setAttribute("retSubId", serverReturnRevision.getAttribute("retSubId"));
        revisionDetail.setAttribute("returnRevisionType", serverReturnRevision.getAttribute("returnRevisionType"));
		return revisionDetail;
	}

	
	/**
	 * getAttribute gives an empty string when the attribute is missing, so a package with no
	 * packageId also matches. A whitespace-only id is matched neither here nor by getPackageDoc,
	 * which requires a non-blank id.
	 */
	private Element getReturnNodesParent() {
		// the first package without a package id holds the returns
		NodeList pkgList = returnDoc.getElementsByTagName("package");
		for (int i = 0; i < pkgList.getLength(); i++) {
		    Element packageEl = (Element) pkgList.item(i);
		    if (StringUtils.isEmpty(packageEl.getAttribute("packageId"))) return packageEl;
		}
		return null;
	}
	
}
