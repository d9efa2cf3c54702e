package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.DateISO8601;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Creates a jTree based on the Consolidation, this is an abstract
 * class that will be extended by either ReturnBuilderConsolidationPeriodForm 
 * or ReturnBuilderConsolidationFormPeriod
 * as the way to create the tree either start with Period or 
 * start with form so this class puts the common code into one
 * location.
 */
public abstract class ReturnBuilderConsolidation extends ReturnBuilder {
	
	/**
	 *  This method will take the sortedDoc and create a tree of nodes
	 *  in the order specified from the parameters.  This order is just
	 *  a part of the return because we do not go all the way to the receipt
	 *  level.  Basically we have to change the order in the ReturnBuilderConsolidationPeriodForm
	 *  and ReturnBuilderConsolidationFormPeriod subclasses.
	 *  
	 * @param   sortName1  		  - tag name of the first level, e.g. "reportingConsolidation"
	 * @param   sortName2         - tag name of the second level, e.g. "period" or "form"
	 * @param   sortName3         - tag name of the third level, e.g. "form" or "period"
	 * @param   sortName4         - tag name of the fourth level, e.g. "return"
	 * @return  The root node of the tree
	 */	   
	protected TreeNode createTreeNodes(String sortName1,String sortName2,String sortName3,String sortName4)
      throws EciClientException {
		// create the root node that holds the first level nodes.
	  DefaultMutableTreeNode root = new  DefaultMutableTreeNode("Consolidations");
	  // With no sortedDoc the result is just the "Consolidations" root with no children.
	  if (sortedDoc != null) {
		    // getElementsByTagName matches descendants at any depth, so each sort name must occur
		    // only at its own level. A name that is reused deeper would also be picked up by the
		    // levels above it.
		    NodeList so1List = sortedDoc.getElementsByTagName(sortName1);
		    for (int i = 0; i < so1List.getLength(); i++) {
		    	DefaultMutableTreeNode t1 = new ReturnChooserTreeNode((Element) so1List.item(i));
		    	root.add(t1);
		    	NodeList so2List = ((Element)so1List.item(i)).getElementsByTagName(sortName2);
			    for (int k = 0; k < so2List.getLength(); k++) {
			    	DefaultMutableTreeNode t2 = new ReturnChooserTreeNode((Element) so2List.item(k));
			    	t1.add(t2);
			    	NodeList so3List = ((Element)so2List.item(k)).getElementsByTagName(sortName3);
			    	for (int j = 0; j < so3List.getLength(); j++) {
				    	DefaultMutableTreeNode t3 = new ReturnChooserTreeNode((Element) so3List.item(j));
				    	t2.add(t3);
				    	NodeList so4List = ((Element)so3List.item(j)).getElementsByTagName(sortName4);
				    	for (int retIdx = 0; retIdx < so4List.getLength(); retIdx++) {
				    		DefaultMutableTreeNode t4 = new ReturnChooserTreeNode((Element) so4List.item(retIdx));
				    		t3.add(t4);
				    	}
			    	}
			    }
		    }
	  }
	  return root;
	}

	/**
	 * insertConsolidation later sorts on the consolidation type and name copied here from the
	 * source form.
	 */
	protected void setConsolidationAttributes(Element sortedCons,Element form) {
      sortedCons.setAttribute("reportingConsolidation",form.getAttribute("reportingConsolidation"));
      sortedCons.setAttribute("reportingConsolidationID",form.getAttribute("reportingConsolidationID"));
	  sortedCons.setAttribute("reportingConsolidationType",form.getAttribute("reportingConsolidationType"));
	}

    protected void setPeriodAttributes(Element sortedPeriod,Element period) {
      sortedPeriod.setAttribute("period",period.getAttribute("period"));
      sortedPeriod.setAttribute("displayPeriod",period.getAttribute("displayPeriod"));
	} 

	/**
	 * Form attributes come from the source form, and the receipt attributes (returnRevisionType,
	 * retSubId, retRevisionNum) come from its returnRevision. The period-form layout calls this
	 * again to overwrite an existing form when a higher frmRevisionNum turns up.
	 */
	protected void setFormAttributes(Element sortedForm,Element form, Element revision) {
      sortedForm.setAttribute("code",form.getAttribute("code"));
      sortedForm.setAttribute("name",form.getAttribute("name"));
       sortedForm.setAttribute("version",form.getAttribute("version"));
      sortedForm.setAttribute("frmRevisionNum",form.getAttribute("frmRevisionNum"));
      sortedForm.setAttribute("reportingConsolidation",form.getAttribute("reportingConsolidation"));
      sortedForm.setAttribute("reportingConsolidationID",form.getAttribute("reportingConsolidationID"));
      sortedForm.setAttribute("frmSetId",form.getAttribute("frmSetId"));
      sortedForm.setAttribute("returnRevisionType",revision.getAttribute("returnRevisionType"));
       sortedForm.setAttribute("retSubId",revision.getAttribute("retSubId"));
       sortedForm.setAttribute("retRevisionNum",revision.getAttribute("retRevisionNum"));
	}	

	/**
	 * The attribute names written here are read back by getTagToDisplay and
	 * insertLatestReturnRevision, so names such as packageRevisonNum must match the source
	 * elements exactly. Callers pass the source form as sortedForm, so frmSetId and frmRevisionNum
	 * come from that form.
	 */
	protected void setReturnAttributes(Element sortedReturn,Element sortedForm,Element returnElement,
			Element returnRevisionElement, Element packRevisionElement, String decorateMessage,String isDownloadable) {
      sortedReturn.setAttribute("name",returnElement.getAttribute("name"));
      sortedReturn.setAttribute("returnId",returnElement.getAttribute("returnId"));
      sortedReturn.setAttribute("packageRevisonNum",packRevisionElement.getAttribute("packageRevisonNum"));
      sortedReturn.setAttribute("frmSetId",sortedForm.getAttribute("frmSetId"));
      sortedReturn.setAttribute("frmRevisionNum",sortedForm.getAttribute("frmRevisionNum"));
	  sortedReturn.setAttribute("retSubId",returnRevisionElement.getAttribute("retSubId"));
	  sortedReturn.setAttribute("retRevisionNum",returnRevisionElement.getAttribute("retRevisionNum"));
	  sortedReturn.setAttribute("returnRevisionType",returnRevisionElement.getAttribute("returnRevisionType"));
	  sortedReturn.setAttribute("decorateMessage",decorateMessage);
	  sortedReturn.setAttribute("downloadAvail",isDownloadable);

	}

	/**
	 *  This method is used to insert a sorted consolidation into the tree 
	 *  so that it is sorted by Consolidation Type and then by Consolidation Name
	 *  within the Type.
	 * 
	 * @param   sortedCons        - The newly created consolidation to insert
	 * @param   root              - The parent node of the newly created consolidation
	 * @param   form              - The form supplying the consolidation name and type
	 * @param   sortedConsList    - The consolidations already in the tree
	 */	   
	protected void insertConsolidation(Element sortedCons,Element root, Element form, NodeList sortedConsList) {
		// Keeps root's consolidations ordered by type, then by name, both compared with
		// case-sensitive String.compareTo. For example, with existing [A/x, B/m, B/z], a new B/p
		// goes before B/z and a new C/a is appended. A new entry whose name equals an existing one
		// goes before it.
		boolean insertedBefore = false;
		boolean foundType = false;
		String frmConsolidationDesc = form.getAttribute("reportingConsolidation");
		String frmConsolidationType = form.getAttribute("reportingConsolidationType");
		for(int x=0;x<sortedConsList.getLength();x++) {
			Element findCons = (Element)sortedConsList.item(x);
			String oldConsolidationDesc = findCons.getAttribute("reportingConsolidation");
			String oldConsolidationType = findCons.getAttribute("reportingConsolidationType");
			// sortedConsList is live and grows when an element is inserted, so the loop must stop
			// right after the insert.
			if (frmConsolidationType.compareTo(oldConsolidationType)<0) {
				root.insertBefore(sortedCons,findCons);
				insertedBefore = true;
				break;
			} else if (frmConsolidationType.compareTo(oldConsolidationType)==0) {
				foundType = true;
				if (frmConsolidationDesc.compareTo(oldConsolidationDesc)<=0) {
					root.insertBefore(sortedCons,findCons);
					insertedBefore = true;
					break;
				}
			} else if (foundType) {
				root.insertBefore(sortedCons,findCons);
				insertedBefore = true;
				break;
			}
		}
		if (!insertedBefore) {
			root.appendChild(sortedCons);
		}
	}
	
	/**
	 *  This method is used to insert a sorted period into the tree so that
	 *  it is most current to oldest.
	 *  
	 * @param sortedPeriod - The newly created period to insert
	 * @param sortedDestination - The parent node of the newly created period
	 * 
	 */			
	protected void insertPeriod(Element sortedPeriod,Element sortedDestination, Element period, NodeList sortedPeriodList) {
		// Orders periods newest first by comparing displayPeriod strings in descending order. This
		// matches date order only while every value has the same ISO 8601 layout; for example,
		// 2020-06-30 goes ahead of 2020-03-31. An equal displayPeriod lands after the existing
		// ones.
		boolean insertedBefore = false;
		String prdDisplayPeriod = period.getAttribute("displayPeriod");
		for(int x=0;x<sortedPeriodList.getLength();x++) {
			Element findPeriod = (Element)sortedPeriodList.item(x);
			String oldPrdDisplayPeriod = findPeriod.getAttribute("displayPeriod");
			if (prdDisplayPeriod.compareTo(oldPrdDisplayPeriod) > 0) {
				sortedDestination.insertBefore(sortedPeriod,findPeriod);
				insertedBefore = true;
				break;
			}
		}
		if (!insertedBefore) {
			sortedDestination.appendChild(sortedPeriod);
		}
	}
	
	/**
	 *  This method is used to insert a sorted form into the tree so that
	 *  the forms are in alphabetical order of their code within the
	 *  insertion point.
	 *  
	 * @param sortedForm - The newly created form to insert
	 * @param sortedDestination - The parent node of the newly created form
	 */			
	protected void insertForm(Element sortedForm,Element sortedDestination, NodeList sortedFormList) {
		// Ascending by code. An equal code is placed after the existing ones, though callers only
		// insert a code that is not already present.
		boolean insertedBefore = false;
		String frmCode = sortedForm.getAttribute("code");
		for(int x=0;x<sortedFormList.getLength();x++) {
			Element findForm = (Element)sortedFormList.item(x);
			String oldCode = findForm.getAttribute("code");
			if (frmCode.compareTo(oldCode) < 0) {
				sortedDestination.insertBefore(sortedForm,findForm);
				insertedBefore = true;
				break;
			}
		}
		if (!insertedBefore) {
			sortedDestination.appendChild(sortedForm);
		}
	}
	
	/**
	 *  This method is used to insert a sorted return into the tree so that
	 *  the returns are in order of returnId within the insertion point.
	 *  Only the most recent RETURN of the same returnId
	 *  gets inserted into the tree.  However the return with a 'Draft'
	 *  Return type always gets displayed irrespective of the non-draft return revision.
	 *  So we must consider the return revision and the return revision type before
	 *  deciding to insert the revision.
	 *  
	 * @param sortedReturn - The newly created return to insert
	 * @param sortedDestination - The parent node of the newly created return
	 */			
	protected void insertLatestReturnRevision(Element sortedReturn,Element sortedDestination, NodeList sortedReturnList) {
		
		String returnId = sortedReturn.getAttribute("returnId");
		String returnRevisionNum = sortedReturn.getAttribute("retRevisionNum");
		boolean insertNewReturn = true;
		// A missing or empty retRevisionNum counts as 0. Any other non-numeric value throws
		// NumberFormatException.
		int newReturnRevNum = !"".equals(returnRevisionNum) ? Integer.parseInt(returnRevisionNum) : 0;
		
		for(int index=0; index<sortedReturnList.getLength(); index++){
			Element returnEle = (Element)sortedReturnList.item(index);
			String returnRevisionNumEle = returnEle.getAttribute("retRevisionNum");
			int eleReturnRevNum = !"".equals(returnRevisionNumEle) ? Integer.parseInt(returnRevisionNumEle) : 0;
			
			// returnId matching ignores case. A draft only competes with an existing draft, and a
			// non-draft only with an existing non-draft, so each returnId keeps at most one of
			// each. On an equal revision the newcomer replaces the existing entry.
			if(returnId.equalsIgnoreCase(returnEle.getAttribute("returnId"))){
				if(isDRAFT(sortedReturn)){
					if(isDRAFT(returnEle) && newReturnRevNum >= eleReturnRevNum){
						// The existing entry must be a direct child of sortedDestination, or
						// removeChild throws. Removing it also shrinks the live sortedReturnList
						// used below.
						sortedDestination.removeChild(sortedReturnList.item(index));
						break;
					}else if(isDRAFT(returnEle) && newReturnRevNum < eleReturnRevNum){
						insertNewReturn = false;
						break;
					}
				}else if(!isDRAFT(returnEle)){
					 if(newReturnRevNum >= eleReturnRevNum){
						sortedDestination.removeChild(sortedReturnList.item(index));
						break;
					 }else{
						insertNewReturn = false;
						break;
					 }
				}
			}
		}
		// The return is placed before the first entry with a greater returnId. A draft also goes
		// before an entry with an equal returnId, so it sits ahead of the non-draft with the same
		// id.
		if(insertNewReturn){
			boolean insertedBefore = false;
			for(int x=0;x<sortedReturnList.getLength();x++) {
				Element findReturn = (Element)sortedReturnList.item(x);
				String oldReturnId = findReturn.getAttribute("returnId");
				if ((compareStrings(returnId, oldReturnId) < 0) || 
						((compareStrings(returnId, oldReturnId) == 0) && isDRAFT(sortedReturn))) {
					sortedDestination.insertBefore(sortedReturn,findReturn);
					insertedBefore = true;
					break;
				}
			}
			if (!insertedBefore) {
				sortedDestination.appendChild(sortedReturn);
			}
		}
		
	}
	
	/**
	 * Only the exact, case-sensitive value "D" counts as draft. A missing returnRevisionType reads
	 * as empty, so that element is not a draft.
	 */
	protected boolean isDRAFT(Element ele){
		boolean draft = false;
		if(ele.getAttribute("returnRevisionType").equals("D")){
			draft = true;
		}
		return draft;
	}
	
	/**
	 * Builds a node's label from its tag name. For example, a return named Q1 with returnId 12,
	 * retRevisionNum 3 and a draft decoration gives "Q1 - Id: 12 - Rev: 3 - Draft". Absent
	 * attributes read as empty strings, so missing values leave gaps instead of failing.
	 */
	private String getTagToDisplay(Element ele) {
		String tag = ele.getNodeName();
		String ret;
		if (tag.equals("return")) {
			ret = ele.getAttribute("name")
					+ " - Id: "
					+ ele.getAttribute("returnId")
					+ " - Rev: "
					+ ele.getAttribute("retRevisionNum")
					+ ele.getAttribute("decorateMessage");
		} else if (tag.equals("period")) {
			ret = "Period ending "
					+ DateISO8601.displayString(ele
							.getAttribute("displayPeriod"))
					+ ele.getAttribute("decorateMessage");
		} else if (tag.equals("form")) {
			String reportingConsolidation = ele
					.getAttribute("reportingConsolidation");
			// The separator is added only when a consolidation name exists, so forms without one
			// show no trailing dash.
			if (reportingConsolidation.length() > 0) {
				reportingConsolidation = " - " + reportingConsolidation;
			}
			ret = ele.getAttribute("code") + ": " + ele.getAttribute("name")
					+ reportingConsolidation
					+ ele.getAttribute("decorateMessage");
		
		} else if (tag.equals("returnRevision")) {
			ret = "Return receipt " + ele.getAttribute("retSubId")
					+ " revision " + ele.getAttribute("retRevisionNum");
		} else if (tag.equals("reportingConsolidation")) {
			ret = ele.getAttribute("reportingConsolidation");
		} else {
			ret = "No description found.";
		}
		return ret;
	}

}
