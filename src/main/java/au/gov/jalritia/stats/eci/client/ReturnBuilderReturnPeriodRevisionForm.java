/*
 * Builds the DOM behind a tree view of returns, their periods, return revisions and forms, and
 * merges server package revisions into a package view. filteredDoc reads returnDoc and rebuilds
 * sortedDoc, keeping only pre-form returns. createTreeNodes then hands sortedDoc and
 * packageSortedDoc, both inherited state, to the two tree builders. getLastestDraftPackage and
 * getLastFinalPackage climb from a period group to its package revision and copy its returns into
 * a target node, calling addReturnNode before addFormNodes because forms take revision attributes
 * from the return copy. sortDoc passes both stylesheet names to the inherited sortBothDoc.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.eci.client.treeBuilder.TreeBuilderPackageRevision;
import au.gov.jalritia.stats.eci.client.treeBuilder.TreeBuilderReturnRevision;
import au.gov.jalritia.stats.util.DomUtil;

import java.util.Map;

import javax.swing.tree.TreeNode;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is meant to build the tree view for the pre-form Return Period Revision
 *
 * <p>
 * This class incorporates ReturnBuilderReturnPeriod and adds return and forms
 * information
 * </p>
 * 
 */
public class ReturnBuilderReturnPeriodRevisionForm extends
		ReturnBuilderReturnPeriod {

	/** The name of the Sorter stylesheet */
	protected static final String SORTER_XSLT = "ReturnPeriodRevisionForm.xslt";

	/** The name of the Sorter stylesheet for the packages */
	protected static final String SORTER_PACKAGE_XSLT = "PackageReturnPeriodRevisionForm.xslt";

	/**
	 * Build the filtered version of the Sorted Document
	 *
	 */
	public void filteredDoc() throws EciClientException {

		// Without a return document nothing is rebuilt, and sortedDoc keeps whatever it held
		// before.
		if (returnDoc == null) {
			return;
		}

		// Create new document:
		// Clean out the old document
		sortedDoc = DomUtil.createDocument(null, "returnList", null);

		Element root = sortedDoc.getDocumentElement();

		// getElementsByTagName matches return elements at any depth, in document order, so every
		// return in the document is checked against the pre-form test below.
		NodeList rtnList = returnDoc.getElementsByTagName("return");
		for (int i = 0; i < rtnList.getLength(); i++) {
			Element rtn = (Element) rtnList.item(i);
			Element sortedRtn = sortedDoc.createElement("return");

			// getAttribute yields an empty string when the attribute is absent, so a return whose
			// parent has no packageRevisonNum, or an empty one, counts as pre-form; every other
			// return is left out of sortedDoc.
			String packRevNo = ((Element) rtn.getParentNode())
					.getAttribute("packageRevisonNum");

			// make sure it is pre-form
			if (packRevNo.equalsIgnoreCase("")) {
				sortedRtn.setAttribute("returnId", rtn
						.getAttribute("returnId"));
				sortedRtn.setAttribute("name", rtn.getAttribute("name"));
				root.appendChild(sortedRtn);

				// Find the periods
				NodeList periodList = rtn.getElementsByTagName("period");
				// Periods, and below them revisions and forms, are also matched at any depth
				// beneath their parent element.
				for (int j = 0; j < periodList.getLength(); j++) {
					Element prd = (Element) periodList.item(j);

					Element sortedPeriod = sortedDoc.createElement("period");
					sortedPeriod.setAttribute("period", prd
							.getAttribute("period"));
					sortedPeriod.setAttribute("displayPeriod", prd
							.getAttribute("displayPeriod"));
					sortedPeriod.setAttribute("dueDate", prd
							.getAttribute("dueDate"));
					sortedRtn.appendChild(sortedPeriod);

					// Find the return revisions
					NodeList revList = prd.getElementsByTagName("returnRevision");
					for (int k = 0; k < revList.getLength(); k++) {
						Element rev = (Element) revList.item(k);
						String returnRevisionNum = rev.getAttribute("retRevisionNum");
						String returnSubId = rev.getAttribute("retSubId");
						String returnVersion = rev.getAttribute("version");
						// The period's retSubId is overwritten once per revision, so the last
						// revision in document order wins, and a period with no revisions never
						// gets the attribute.
						sortedPeriod.setAttribute("retSubId", returnSubId);
						Element sortedRev = sortedDoc.createElement("returnRevision");
						sortedRev.setAttribute("retRevisionNum",returnRevisionNum);
						sortedRev.setAttribute("retSubId",returnSubId);
						sortedRev.setAttribute("version",returnVersion);
						sortedRev.setAttribute("returnRevisionType",
								rev.getAttribute("returnRevisionType"));
						setNodeDownloadable(sortedRev);
						sortedPeriod.appendChild(sortedRev);
						NodeList frmList = rev.getElementsByTagName("form");

						for (int l = 0; l < frmList.getLength(); l++) {
							Element frm = (Element) frmList.item(l);
							// Each form copy is marked downloadable and given this revision's sub
							// id and number before it is attached under the revision copy.
							Element sortedForm = createFormInPeriod(frm);
							setNodeDownloadable(sortedForm);
							// Update forms with returns information
							updateReturnRevision(sortedForm, returnSubId,
									returnRevisionNum, rev);
							sortedRev.appendChild(sortedForm);
						}
					}

					// The period is marked only after all its revisions and forms are attached
					// beneath it.
					setNodeDownloadable(sortedPeriod);

				}

			}
		}

	}

	/**
	 * Wraps sortedDoc in a return-revision builder and packageSortedDoc in a package-revision
	 * builder, then lets the two-argument createTreeNodes combine them; a DOMException is rethrown
	 * as EciClientException carrying only its message.
	 */
	protected TreeNode createTreeNodes() throws EciClientException {

		try {

			TreeBuilderReturnRevision returnTree =
					 new TreeBuilderReturnRevision(sortedDoc);
			TreeBuilderPackageRevision packageTree = 
					new TreeBuilderPackageRevision(packageSortedDoc);
			return createTreeNodes(packageTree,returnTree);

		} catch (DOMException e) {
			throw new EciClientException(e.getMessage());
		}

	}


	/**
	 * This method gets the latest draft revision.
	 *
	 */
	protected Element getLastestDraftPackage(Element serverPeriodGroup,
											 Document root,
											 Map<String, Element> draftMap,
											 Map<String, Element> packRevisionMap,
											 String packageId) {
		
		// A period group with no parent falls straight through to the null return; otherwise its
		// grandparent is taken as the package revision.
		if(serverPeriodGroup.getParentNode() != null) {
			
			Element packageRevision = 
					(Element)serverPeriodGroup.getParentNode().getParentNode();
			// The key is the period with packageId appended and no separator, so period "P1" and
			// package "42" give "P142"; a draft node is expected under this key whenever the
			// revision is a draft.
			Element draftNode = draftMap.get(
					serverPeriodGroup.getAttribute("period")+packageId);

			if(packageRevision != null) {
				String packRevType = packageRevision.getAttribute("packageRevisonType");
				// Only draft revisions are merged here; any other type leaves draftNode and the
				// map untouched.
				if("D".equals(packRevType)) {
					
					// The map holds the revision merged so far for this period and package; no
					// entry means this is the first draft seen for the key.
					Element prevPackageRevision = packRevisionMap.get(
							serverPeriodGroup.getAttribute("period")+packageId);
					
					if(prevPackageRevision != null) {
						
						// check which has a higher revision number
						int prevRevNum = Integer.parseInt(
								prevPackageRevision.getAttribute(
										"packageRevisonNum"));
						// Both numbers go through Integer.parseInt, so an empty or non-numeric
						// value throws NumberFormatException; with a stored 2 and an incoming 3
						// the draft is replaced, while an incoming 2 or 1 changes nothing.
						int revNum = Integer.parseInt(
								packageRevision.getAttribute(
										"packageRevisonNum"));

						if(prevRevNum < revNum) {
							
							// remove the old return revisions from the draft node
							NodeList prevReturnList = draftNode
																.getElementsByTagName("returnRevisionPackage");
							// The NodeList is live and shrinks as children are removed, so it is
							// walked from the end to reach every item.
							for(int retIdx = prevReturnList.getLength() - 1;retIdx >= 0;retIdx--) {
								draftNode.removeChild(prevReturnList.item(retIdx));
							}
							
							// The draft node takes on the newer revision's submission, revision
							// and lodgement numbers before its returns are rebuilt.
							draftNode.setAttribute(
									"packageSubmitionId", 
									packageRevision.getAttribute(
											"packageSubmitionId"));
							draftNode.setAttribute(
									"packageRevisonNum", 
									packageRevision.getAttribute(
											"packageRevisonNum"));
							draftNode.setAttribute(
									"packageLodgementRevisionNum", 
									packageRevision.getAttribute(
											"packageLodgementRevisionNum"));
							
							NodeList returnList = packageRevision
									.getElementsByTagName("return");

							for(int retIdx = 0;retIdx < returnList.getLength();retIdx++) {
								Element returnNode = 
										(Element)returnList.item(retIdx);
								
								// check if the return is in the same period
								String period = 
										((Element)returnNode
												.getElementsByTagName("period")
												.item(0))
												.getAttribute("period");
	
								// Only returns whose first period matches the group's period,
								// ignoring case, are copied; the rest of the package belongs to
								// other periods.
								if(serverPeriodGroup.getAttribute(
										"period").equalsIgnoreCase(period)) { 

									Element serverReturnRevision = 
											(Element)returnNode.
													getElementsByTagName(
															"returnRevision").
																item(0);
									// The return copy must exist before addFormNodes runs, since
									// each form reads retRevisionNum, retSubId and
									// returnRevisionType from it.
									Element returnDetail = addReturnNode(
											root,
											returnNode,
											serverReturnRevision,
											"returnRevisionPackage",
											"D");
									
									// add Forms
									addFormNodes(root, 
												 returnDetail, 
												 serverReturnRevision);
									
									draftNode.appendChild(returnDetail);
								}
							}
							
							// As with the store below, this key is the period with packageId
							// appended.
							packRevisionMap.put(
									serverPeriodGroup.getAttribute("period")+packageId, 
									packageRevision);
							
						}
					}
					else {
						
						// create the package revision
						Element packDetail = root.createElement("packageRevison");
						// packDetail is never attached to root's tree; it only records this
						// revision in the map for later number comparisons.
						packDetail.setAttribute(
								"packageSubmitionId", 
								packageRevision.getAttribute(
										"packageSubmitionId"));
						packDetail.setAttribute(
								"packageRevisonNum", 
								packageRevision.getAttribute(
										"packageRevisonNum"));
						packDetail.setAttribute(
								"packageLodgementRevisionNum", 
								packageRevision.getAttribute(
										"packageLodgementRevisionNum"));
						
						// The draft node gets the same three numbers as packDetail, so both
						// describe this first revision.
						draftNode.setAttribute(
								"packageSubmitionId", 
								packageRevision.getAttribute(
										"packageSubmitionId"));
						draftNode.setAttribute(
								"packageRevisonNum", 
								packageRevision.getAttribute(
										"packageRevisonNum"));
						draftNode.setAttribute(
								"packageLodgementRevisionNum", 
								packageRevision.getAttribute(
										"packageLodgementRevisionNum"));
						
						NodeList returnList = packageRevision
								.getElementsByTagName("return");
						for(int retIdx = 0;retIdx < returnList.getLength();retIdx++) {
							Element returnNode = (Element)returnList.item(retIdx);

							// check if the return is in the same period
							String period = 
									((Element)returnNode
											.getElementsByTagName("period")
											.item(0))
											.getAttribute("period");

							if(serverPeriodGroup.getAttribute(
									"period").equalsIgnoreCase(period)) { 

								Element serverReturnRevision = 
										(Element)returnNode.
												getElementsByTagName(
														"returnRevision").
															item(0);
								Element returnDetail = addReturnNode(
										root, 
										returnNode, 
										serverReturnRevision, 
										"returnRevisionPackage",
										"D"); 

								// add Forms
								addFormNodes(root, 
											 returnDetail, 
											 serverReturnRevision);
								
								draftNode.appendChild(returnDetail);
							}
						}
						// Unlike the higher-number branch, this stores the packDetail copy rather
						// than the server element; it still carries packageRevisonNum, so the next
						// comparison works.
						packRevisionMap.put(
								serverPeriodGroup.getAttribute("period")+packageId, 
								packDetail);
					}
				}
			}
			
		}

		// The result is always null; all output goes into draftNode and packRevisionMap.
		return null;
	}

	
	/**
	 * This method gets the latest final revision of the Package.
	 *
	 */
	protected Element getLastFinalPackage(Element serverPeriodGroup,
												 Document root,
												 Element node) {
		// Stays null unless a final revision is copied and has at least one return, in which case
		// it holds the last return copy built.
		Element revisionDetail = null;
		
		if(serverPeriodGroup.getParentNode() != null) {

			// As in the draft path, the package revision is the period group's grandparent.
			Element serverPackageRevision = 
					(Element)serverPeriodGroup.getParentNode().getParentNode();

			String packageRevisionType = 
					serverPackageRevision.getAttribute("packageRevisonType");

			String packageLastFinalFlag = 
					serverPackageRevision.getAttribute("lastRevisionFinalFlag");

			// check if this revision has already been added to the view
			if("F".equals(packageRevisionType) && 
					!isRevisionWithinPeriod(node,serverPackageRevision)) {

				// Reached only for final revisions whose receipt number is not already under node,
				// so calling again with the same revision adds nothing.
				Element packRevisionNode = root.createElement("packageRevison");
				node.appendChild(packRevisionNode);
				packRevisionNode.setAttribute(
						"packageReceiptNo", 
						serverPackageRevision.getAttribute("packageReceiptNo"));
				packRevisionNode.setAttribute(
						"packageSubmitionId", 
						serverPackageRevision.getAttribute("packageSubmitionId"));
				packRevisionNode.setAttribute(
						"packageRevisonNum", 
						serverPackageRevision.getAttribute("packageRevisonNum"));
				packRevisionNode.setAttribute(
						"packageLodgementRevisionNum", 
						serverPackageRevision.getAttribute("packageLodgementRevisionNum"));
				// Every copied final revision is marked as available for confirmation, whether or
				// not it is the last one.
				packRevisionNode.setAttribute("confirmAvail", "Y");

				// When the server flags this as the last final revision, node itself takes on its
				// receipt, submission and revision numbers and becomes available for confirmation.
				if(packageLastFinalFlag.equals("Y")) {
					node.setAttribute("confirmAvail", "Y");
					node.setAttribute(
							"packageReceiptNo", 
							serverPackageRevision.getAttribute("packageReceiptNo"));
					node.setAttribute(
							"packageSubmitionId", 
							serverPackageRevision.getAttribute("packageSubmitionId"));
					node.setAttribute(
							"packageRevisonNum", 
							serverPackageRevision.getAttribute("packageRevisonNum"));
					node.setAttribute(
							"packageLodgementRevisionNum", 
							serverPackageRevision.getAttribute("packageLodgementRevisionNum"));
					
				}
				
				NodeList returnList = serverPackageRevision
						.getElementsByTagName("return");
				
				// Unlike the draft path, no period filter is applied: every return under the final
				// revision is copied.
				for(int retIdx = 0;retIdx < returnList.getLength();retIdx++) {
					Element returnNode = (Element)returnList.item(retIdx);
					
					// Only the first returnRevision found under each return is used for the copy
					// and its forms.
					Element serverReturnRevision = 
							(Element)returnNode.
									getElementsByTagName("returnRevision").item(0);
					
					revisionDetail = addReturnNode(
							root, 
							returnNode, 
							serverReturnRevision,
							"returnRevisionPackage",
							"F");

					// add Forms
					addFormNodes(root, 
								 revisionDetail, 
								 serverReturnRevision);
					
					packRevisionNode.appendChild(revisionDetail);
					
				}

			}
		}
		return revisionDetail;
	}

	
	/**
	 * Reports whether any packageRevison element at any depth under node has the same
	 * packageReceiptNo as the server revision, ignoring case; with no such elements the result is
	 * false.
	 */
	private boolean isRevisionWithinPeriod(
	   Element node,
	   Element serverPackageRevision) {
		
		boolean b = false;
		
		NodeList oldPackRev = node.getElementsByTagName("packageRevison");
		for(int packIdx = 0;packIdx < oldPackRev.getLength();packIdx++){
			
			String receiptNo = 
					((Element)oldPackRev.item(packIdx)).getAttribute("packageReceiptNo");
			
			String previousReceiptNo = serverPackageRevision.
					getAttribute("packageReceiptNo");

			if(receiptNo.equalsIgnoreCase(previousReceiptNo)) {
				b = true;
				// The first match settles the answer, so the loop stops there.
				break;
			}
		}
		
		return b;
	}
	
	/**
	 * Sorts both documents with this class's stylesheets, one for returns and one for packages.
	 */
	protected void sortDoc() throws EciClientException {
		sortBothDoc(SORTER_XSLT, 
					SORTER_PACKAGE_XSLT);
	}

	/**
	 * This method sets the form information for the revision
	 *
	 * @param root
	 * @param revisionDetail
	 * @param serverReturnRevision
	 */
	protected void addFormNodes(Document root,
								Element revisionDetail,
								Element serverReturnRevision) {
		
		// Copies each form found at any depth under the server return revision into a new form
		// element under revisionDetail.
		NodeList formList = serverReturnRevision.getElementsByTagName("form");
		for(int formIdx = 0;formIdx < formList.getLength();formIdx++) {

			Element formNode = (Element)formList.item(formIdx);
			Element formDetail = root.createElement("form");
			formDetail.setAttribute("code", formNode.getAttribute("code"));
			formDetail.setAttribute("frmRevisionNum",formNode.getAttribute("frmRevisionNum"));
			formDetail.setAttribute("seqNumForm", formNode.getAttribute("seqNumForm"));
			// In debug mode the form's set id and revision number are appended to its name, so
			// "Sales" with frmSetId 7 and frmRevisionNum 2 shows as "Sales # 7:2".
			if ( LogMgr.isDebugEnabled() ) {
				formDetail.setAttribute(
						"name", formNode.getAttribute("name") + " # " + formNode.getAttribute("frmSetId")+":"+formNode.getAttribute("frmRevisionNum"));
			} else {
				formDetail.setAttribute("name", formNode.getAttribute("name"));
			}
			formDetail.setAttribute("version", formNode.getAttribute("version"));
			formDetail.setAttribute("reportingConsolidationID",formNode.getAttribute("reportingConsolidationID"));
			formDetail.setAttribute("reportingConsolidation",formNode.getAttribute("reportingConsolidation"));
			formDetail.setAttribute("reportingConsolidationType",formNode.getAttribute("reportingConsolidationType"));
			formDetail.setAttribute("frmSetId",formNode.getAttribute("frmSetId"));
			// These three values come from the return copy built earlier, not from the server
			// form, so every form under one return shares them.
			formDetail.setAttribute("retRevisionNum",revisionDetail.getAttribute("retRevisionNum"));
			formDetail.setAttribute("retSubId",revisionDetail.getAttribute("retSubId"));
			formDetail.setAttribute("returnRevisionType", revisionDetail.getAttribute("returnRevisionType"));
			// Each form is marked downloadable before it is attached to the return copy.
			setNodeDownloadable(formDetail);
			revisionDetail.appendChild(formDetail);
			
		}
	}
	
	/**
	 * This method adds return information for the revision
	 *
	 * @param root
	 * @param returnNode
	 * @param serverReturnRevision
	 * @param returnName
	 * @param revisionType
	 * @return
	 */
	protected Element addReturnNode(Document root, 
									Element returnNode,
									Element serverReturnRevision,
									String returnName,
									String revisionType) {
		// The element's tag is whatever returnName the caller supplies; the callers here pass
		// "returnRevisionPackage".
		Element revisionDetail = root.createElement(returnName);
		if ( LogMgr.isDebugEnabled() ) {
			// In debug mode the return's name carries its sub id and revision number, so "Sales"
			// with retSubId 9 and retRevisionNum 1 shows as "Sales # 9:1".
			revisionDetail.setAttribute(
					"name", returnNode.getAttribute("name") + " # " + serverReturnRevision.getAttribute("retSubId")+":"+serverReturnRevision.getAttribute("retRevisionNum"));
		} else {
			revisionDetail.setAttribute("name", returnNode.getAttribute("name"));
		}
		revisionDetail.setAttribute("seqNumReturn", serverReturnRevision.getAttribute("seqNumReturn"));
		revisionDetail.setAttribute("retRevisionNum", serverReturnRevision.getAttribute("retRevisionNum"));
		revisionDetail.setAttribute("retSubId", serverReturnRevision.getAttribute("retSubId"));
		revisionDetail.setAttribute("returnRevisionType", serverReturnRevision.getAttribute("returnRevisionType"));
		setNodeDownloadable(revisionDetail);
		// The element is returned unattached, and the caller appends it where it belongs.
		return revisionDetail;
	}

}
