package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.forms.Form;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks a return's forms against the form list entry for its return and period, whether the
 * return is packaged or standalone.
 */
public class ReturnPackageUtil {
	private FormList formList = null;
	private String packageId = "";
	private String returnId = "";
	private String returnName = "";
	private String returnVersion = "";
	private String returnPeriod = "";
	private Map<FormChooserTreeNode, Form> formMap = new HashMap<FormChooserTreeNode, Form>();
	
	public ReturnPackageUtil(String packageId, String returnId, String returnName, String returnVersion, String returnPeriod, Map<FormChooserTreeNode, Form> formMap) {
		this.packageId = packageId;
		this.returnId = returnId;
		this.returnName = returnName;
		this.returnVersion = returnVersion;
		this.returnPeriod = returnPeriod;
		// A null map keeps the empty default, so the size checks below still work.
		if(formMap != null)
			this.formMap = formMap;
		
		// If the form list cannot be obtained, formList stays null. Later lookups then throw
		// inside their try blocks, and those methods report false.
		try {
			this.formList = FormList.getInstance();
		}catch (Exception e) {
			LogMgr.logError("Can't get form list object.");
		}
	}
	
	/**
	 * packageId starts empty here, so the first isReturnInPackage call looks it up.
	 */
	public ReturnPackageUtil(String returnId, String returnName, String returnVersion, String returnPeriod) {
		this.returnId = returnId;
		this.returnName = returnName;
		this.returnVersion = returnVersion;
		this.returnPeriod = returnPeriod;
		
		try {
			this.formList = FormList.getInstance();
		}catch (Exception e) {
			LogMgr.logError("Can't get form list object.");
		}
	}
	
	/**
	 * Determines if the return is present in a package or not.
	 * @return boolean true if it is present in a package
	 *                     false otherwise.
	 **/
	public boolean isReturnInPackage() {
		boolean b = false;
		//To avoid later checking again in return Dom, if the packageId is already set, return true.
		if(StringUtils.defaultString(this.packageId).length() > 0) {
			return true;
		}
		try {
			// A failed lookup can leave packageId null. defaultString treats that as empty, so the
			// next call looks it up again.
			this.packageId = formList.getPackageIdByReturn(returnId, returnName, returnVersion);
			if(StringUtils.defaultString(this.packageId).length() > 0)
				b = true;
		}catch (Exception e) {
			LogMgr.logError("Can't get package id from formList for return name " + returnName + ", return version " + returnVersion);
		}
		
		return b;
	}
	
	/**
	 * Determines if the return has all the forms in the form list.
	 * @return boolean true if return has all the forms.
	 *                     false if the return doesn't contain all the forms
	 **/
	public boolean returnHasAllForms() {
		Node returnNode = null;
		Node periodNode = null;
		int numFormInFormList = 0;
		Iterator formIterator = null;
		Form form = null;
		
		try {
			// Packaged and standalone returns come from different lookups.
			if(isReturnInPackage()) {
				returnNode = formList.getPackageReturnByReturn(returnId, returnName, returnVersion);
			}else {
				returnNode = formList.getNormalReturnByReturn(returnId, returnName, returnVersion);
			}
			
			if(returnNode == null)
				return false;
				
			periodNode = getPeriod(returnPeriod, returnNode);
			if(periodNode == null)
				return false;
			
			// The return must hold exactly as many forms as the period lists, and each of its
			// forms must match one by code and version.
			numFormInFormList = DomUtil.getCountNodeInNodeList(periodNode.getChildNodes());
			
			// If the return has fewer forms than the form list, return false.
			if(formMap.size() < numFormInFormList) {
				return false;
			}else if(formMap.size() == numFormInFormList){
				// Check if each form in return is present in form list.
				formIterator = formMap.keySet().iterator();
				while(formIterator.hasNext()) {
					Object frm = formIterator.next();
					form = formMap.get(frm);
					// A form matches only when an element child of the period has both the same
					// code and the same version.
					if(! findFormInPackage(form.getCode(), form.getVersion(), periodNode)){
						return false;
					}
				}
			}else { 
				// number of forms in formList is less than number of forms in return.
				return false;
			}
		}catch (Exception e) {
			LogMgr.logError("Fail to check returnHasAllForms. " + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Determines if the return xml document has all the forms in the form list.
	 * @param formNodes 
	 * @return boolean true if return xml document has all the forms.
	 *                     false if the return doesn't contain all the forms
	 **/
	public boolean returnHasAllForms(NodeList formNodes) {
		Node returnNode = null;
		Node periodNode = null;
		int numFormInFormList = 0;
		
		try {
			if(isReturnInPackage()) {
				returnNode = formList.getPackageReturnByReturn(returnId, returnName, returnVersion);
			}else {
				returnNode = formList.getNormalReturnByReturn(returnId, returnName, returnVersion);
			}
			
			if(returnNode == null)
				return false;
			
			periodNode = getPeriod(returnPeriod, returnNode);
			if(periodNode == null)
				return false;
			
			numFormInFormList = DomUtil.getCountNodeInNodeList(periodNode.getChildNodes());
			
			// If the return has fewer forms than the form list, return false.
			if(formNodes.getLength()/2 < numFormInFormList) {
				return false;
			}else if(formNodes.getLength()/2 == numFormInFormList){
				// Check if each form in return is present in form list.
				for(int i=0; i<formNodes.getLength(); i=i+2){
					Element formElement = (Element)formNodes.item(i);
					String formCode = formElement.getAttribute("code");
					String formVersion = formElement.getAttribute("version");
					if(! findFormInPackage(formCode, formVersion, periodNode)){
						return false;
					}
				}
			}else { 
				// number of forms in formList is less than number of forms in return.
				return false;
			}
		}catch (Exception e) {
			LogMgr.logError("Fail to check returnHasAllForms. " + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Find the return period node
	 * @param period
	 * @param rNode
	 * @return Node return period node 
	 */
	private Node getPeriod(String period, Node rNode) {
		NodeList periodList = rNode.getChildNodes();
		Node periodNode = null;
		NamedNodeMap periodAttr = null;
		// Only element children are checked, and the first match wins. An element without a period
		// attribute makes getNamedItem return null and this throws; callers catch it and report
		// false.
		for(int i=0;i<periodList.getLength();i++) {
			periodNode = periodList.item(i);
			if(periodNode.getNodeType() == Node.ELEMENT_NODE) {
				periodAttr = periodNode.getAttributes();                    
				if(periodAttr.getNamedItem("period").getNodeValue().equals(period)) {
					return periodNode;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Find all forms in a package and check if the form is present in the package.
	 * @param code The form code
	 * @param version The form version
	 * @param pNode The package node.
	 * @return boolean True if the form is present in a package, otherwise false.
	 */
	private boolean findFormInPackage(String code, String version, Node pNode) {
		// This local shadows the formList field and holds the period node's children.
		NodeList formList = pNode.getChildNodes(); 
		Node formNode = null;
		NamedNodeMap formAttr = null;
		
		/*For each form*/
		for(int i=0;i<formList.getLength();i++) {
			formNode = formList.item(i);
			if(formNode.getNodeType() == Node.ELEMENT_NODE) {
				formAttr = formNode.getAttributes();                    
				// Every element child must carry both attributes; a missing one throws, and the
				// callers turn that into false.
				if(formAttr.getNamedItem("code").getNodeValue().equals(code) &&
						formAttr.getNamedItem("version").getNodeValue().equals(version)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/* Inner class */
	class WindowModel {
		private String packageId = "";
		private String returnName = "";
		private String returnVersion = "";
		private String returnPeriod = "";
		private HashMap formMap = null;
		
		WindowModel(String packageId, String returnName, String returnVersion, String returnPeriod, HashMap formMap) {
			this.packageId = packageId;
			this.returnName = returnName;
			this.returnVersion = returnVersion;
			this.returnPeriod = returnPeriod;
			this.formMap = formMap;
		}
		
		String getPackakeId() {
			return this.packageId;
		}
		
		String getReturnName() {
			return this.returnName;
		}
		
		String getReturnVersion() {
			return this.returnVersion;
		}
		
		String getReturnPeriod() {
			return this.returnPeriod;
		}
		
		HashMap getFormMap() {
			return this.formMap;
		}
	}
}
