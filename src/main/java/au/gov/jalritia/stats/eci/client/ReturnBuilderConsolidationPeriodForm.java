package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.util.DomUtil;

import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Creates a tree as below.  It is not responsible for creating the JTree
 * it is merely responsible for creating the DefaultMutableTreeNodes, this
 * take some of the responsibility away from the ReturnChooser.
 * 
 * Reporting Consolidation
 *   Period
 *     Forms
 *       Return
 *   
 */	
public class ReturnBuilderConsolidationPeriodForm extends ReturnBuilderConsolidation{

	/**
	 *  This method is used to take the returnDoc document and create
	 *  the sortedDoc document with the ordering of elements that is specified
	 *  in the class comment (Note we do not go to the level of return revision this is because
	 *  building of the tree only needs to go to this level because the children
	 *  are available through the return element).
	 */	   	
	@Override
	public void sortDoc() throws EciClientException {
		// A fresh document is built on every call, so repeated sorts never carry entries over from
		// an earlier returnDoc.
		sortedDoc = DomUtil.createDocument(null, "returnList", null);
		Element root = sortedDoc.getDocumentElement();
		NodeList rtnList = returnDoc.getElementsByTagName("return");
		for (int i = 0; i < rtnList.getLength(); i++) {
			Element rtn = (Element) rtnList.item(i);
			NodeList periodList = rtn.getElementsByTagName("period");
			for (int j = 0; j < periodList.getLength(); j++) {
				Element prd = (Element) periodList.item(j);
				String prdPeriod = prd.getAttribute("period");
				NodeList revList = prd
						.getElementsByTagName("returnRevision");
				for (int k = 0; k < revList.getLength(); k++) {
					Element rev = (Element) revList.item(k);
					NodeList frmList = rev.getElementsByTagName("form");
					for (int l = 0; l < frmList.getLength(); l++) {
						Element sortedCons = null;
						Element sortedPeriod = null;
						Element sortedForm = null;
						Element frm = (Element) frmList.item(l);
						String frmConsolidationId = frm
								.getAttribute("reportingConsolidationID");
						String frmCode = frm.getAttribute("code");
						String frmRevision = frm
								.getAttribute("frmRevisionNum");
						boolean foundElem = false;
						// Consolidations are looked up by reportingConsolidationID but inserted by
						// type and name, so two IDs with equal names both appear.
						NodeList sortedConsList = root
								.getElementsByTagName("reportingConsolidation");
						for (int x = 0; x < sortedConsList.getLength(); x++) {
							sortedCons = (Element) sortedConsList.item(x);
							if (frmConsolidationId.equals(sortedCons
									.getAttribute("reportingConsolidationID"))) {
								foundElem = true;
								break;
							}
						}
						if (!foundElem) {
							sortedCons = sortedDoc
									.createElement("reportingConsolidation");
							setConsolidationAttributes(sortedCons, frm);
							insertConsolidation(sortedCons, root, frm,
									sortedConsList);
						}
						foundElem = false;
						// Periods are merged on the period attribute, while insertPeriod orders
						// them by displayPeriod.
						NodeList sortedPeriodList = sortedCons
								.getElementsByTagName("period");
						for (int x = 0; x < sortedPeriodList.getLength(); x++) {
							sortedPeriod = (Element) sortedPeriodList.item(x);
							if (prdPeriod.equals(sortedPeriod
									.getAttribute("period"))) {
								foundElem = true;
								break;
							}
						}
						if (!foundElem) {
							sortedPeriod = sortedDoc.createElement("period");
							setPeriodAttributes(sortedPeriod, prd);
							insertPeriod(sortedPeriod, sortedCons, prd,
									sortedPeriodList);
						}
						foundElem = false;
						NodeList sortedFormList = sortedPeriod
								.getElementsByTagName("form");
						for (int x = 0; x < sortedFormList.getLength(); x++) {
							sortedForm = (Element) sortedFormList.item(x);
							if (frmCode.equals(sortedForm.getAttribute("code"))) {
								foundElem = true;
								break;
							}
						}
						// A repeated form code takes the attributes of the highest frmRevisionNum
						// seen, and an equal or lower revision leaves it unchanged. Its position
						// stays the same because the code is the same.
						if (foundElem) {
							String sortedFrmRevision = sortedForm
									.getAttribute("frmRevisionNum");
							// new Integer throws NumberFormatException when frmRevisionNum is
							// empty or non-numeric, on either the stored or the incoming form.
							int sortedRevision = new Integer(sortedFrmRevision)
									.intValue();
							int revision = new Integer(frmRevision).intValue();
							if (revision > sortedRevision) {
								setFormAttributes(sortedForm, frm, rev);
							}
						} else {
							sortedForm = sortedDoc.createElement("form");
							setFormAttributes(sortedForm, frm, rev);
							insertForm(sortedForm, sortedPeriod, sortedFormList);
						}
						
						Element sortedReturn = sortedDoc.createElement("return");
						// The package revision is taken as the ancestor four levels above the
						// form. Any other nesting depth gives the wrong element or a
						// ClassCastException.
						Element packRevisionElement = (Element)frm.getParentNode().getParentNode().getParentNode().getParentNode();
						String decorateMessage = "";
						if(isDRAFT(rev)){
							decorateMessage = " - Draft";
						}
						String isDownloadable = "Y";
						setReturnAttributes(sortedReturn, frm, rtn, rev, packRevisionElement, decorateMessage,isDownloadable);

						// The returns sit directly under sortedForm, as removeChild in
						// insertLatestReturnRevision requires.
						NodeList sortedReturnList = sortedForm.getElementsByTagName("return");
						insertLatestReturnRevision(sortedReturn, sortedForm, sortedReturnList);
					}
				}
			}
		}
	}

	/**
	 *  This method will take the sortedDoc and create a tree of nodes
	 *  in the order shown in the class comment.  This order is just
	 *  a part of the return because we do not go all the way to the receipt
	 *  level.
	 *  
	 * @return  The root node of the tree
	 */	   
    @Override
    protected TreeNode createTreeNodes()throws EciClientException{
    	return  createTreeNodes("reportingConsolidation","period","form","return");
    }
}
