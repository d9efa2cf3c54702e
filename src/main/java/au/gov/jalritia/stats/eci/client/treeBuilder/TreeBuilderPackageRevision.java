package au.gov.jalritia.stats.eci.client.treeBuilder;

import au.gov.jalritia.stats.eci.client.ReturnChooserTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TreeBuilder that understands the underlying XML format.
 */
public class TreeBuilderPackageRevision extends AbstractTreeBuilder {

	/**
	 * Root label shown above every package. buildTree appends to this node and never clears it, so
	 * each further call adds the packages again.
	 */
	DefaultMutableTreeNode packageNode = new DefaultMutableTreeNode("Return Packages");

	
	// internal reference the Package Information and Return Details
	Document packageDoc;
	
	
	/**
	 * Creates this tree Builder with a given Document that represents the underlying information.
	 * 
	 * @param packageDoc
	 */
	public TreeBuilderPackageRevision(Document packageDoc){
		// The document must not be null: buildTree uses it without a check and throws
		// NullPointerException.
		this.packageDoc = packageDoc;	
	}
	 
	
	/* (non-Javadoc)
	 * @see au.gov.jalritia.stats.eci.client.treeBuilder.AbstractTreeBuilder#buildTree()
	 */
	public DefaultMutableTreeNode buildTree() throws DOMException, ParserConfigurationException {
        //Get a list of all package elements in the document.
        NodeList packList = packageDoc.getElementsByTagName("package");
		// Package elements are matched at any depth, in document order. With no package elements,
		// the bare root is returned.
		for (int packId = 0; packId < packList.getLength(); packId++) {
			DefaultMutableTreeNode packageNd = new ReturnChooserTreeNode((Element) packList.item(packId));
			packageNode.add(packageNd);

			// neext section are the periods
			NodeList periodList = ((Element) packList.item(packId)).getElementsByTagName("period");

			for (int j = 0; j < periodList.getLength(); j++) {
				DefaultMutableTreeNode period = new ReturnChooserTreeNode((Element) periodList.item(j));
				packageNd.add(period);
				
				// The period has 2 flavours
				
				// The first is a draft
        		NodeList draftList = ((Element)periodList.item(j)).getElementsByTagName("DraftPackage");
        		// Drafts are added before submitted packages in each period, whatever their XML
        		// order. Drafts have no revision level: each returnRevisionPackage below a draft
        		// hangs directly off it.
        		for (int jj = 0; jj < draftList.getLength(); jj++) {
        			
        			DefaultMutableTreeNode draft = new ReturnChooserTreeNode((Element)draftList.item(jj));
        			period.add(draft);
        			
        			NodeList returnList = ((Element)draftList.item(jj)).getElementsByTagName("returnRevisionPackage");
        			
        			for (int ii = 0; ii < returnList.getLength(); ii++) {
        				
        				DefaultMutableTreeNode returnNode = new ReturnChooserTreeNode((Element)returnList.item(ii));
        				draft.add(returnNode);
        				
        				NodeList formList = ((Element)returnList.item(ii)).getElementsByTagName("form");

        				for (int frmId = 0; frmId < formList.getLength(); frmId++) {
        					DefaultMutableTreeNode formNode = new ReturnChooserTreeNode((Element)formList.item(frmId));
        					returnNode.add(formNode);
        				}
        			}
        		}
        		
        		// The second is Submitted.
        		NodeList submittedList = ((Element)periodList.item(j)).getElementsByTagName("SubmittedPackage");
        		// Submitted packages add a level: returnRevisionPackage nodes are grouped under
        		// each packageRevison element rather than under the submitted node.
        		for (int jj = 0; jj < submittedList.getLength(); jj++) {
        			
        			DefaultMutableTreeNode submitted = new ReturnChooserTreeNode((Element)submittedList.item(jj));
        			period.add(submitted);
        			
        			// Tag names are matched exactly and case-sensitively, so elements with any
        			// other name add no node.
        			NodeList packRevisionList = ((Element)submittedList.item(jj)).getElementsByTagName("packageRevison");

        			for (int i = 0; i < packRevisionList.getLength(); i++) {
        				
        				DefaultMutableTreeNode packRevNode = new ReturnChooserTreeNode((Element)packRevisionList.item(i));
        				submitted.add(packRevNode);
        				
        				// The search covers any depth below the revision element, so returns and
        				// forms nested deeper still attach here.
        				NodeList returnList = ((Element)packRevisionList.item(i)).getElementsByTagName("returnRevisionPackage");
            			
            			for (int ii = 0; ii < returnList.getLength(); ii++) {
            			
            			
            				DefaultMutableTreeNode returnNode = new ReturnChooserTreeNode((Element)returnList.item(ii));
            				packRevNode.add(returnNode);
            				
            				NodeList formList = ((Element)returnList.item(ii)).getElementsByTagName("form");
            				
            				for (int frmId = 0; frmId < formList.getLength(); frmId++) {
            					DefaultMutableTreeNode formNode = new ReturnChooserTreeNode((Element)formList.item(frmId));
            					returnNode.add(formNode);
            				}
            			}        				
        			}				
        		}
        	}
        }
      return packageNode;
	}
	
	
	/* (non-Javadoc)
	 * @see au.gov.jalritia.stats.eci.client.treeBuilder.AbstractTreeBuilder#getNode()
	 */
	public DefaultMutableTreeNode getNode(){
		return getPackageNode();
	}
	

	/**
	 * Gets the fully qualified Package Tree that has been created.
	 * 
	 * @return the root node of the package tree
	 */
	public DefaultMutableTreeNode getPackageNode() {
		return packageNode;
	}


	/**
	 * Sets the Package Tree that has been created.
	 * 
	 * @param packageNode
	 */
	public void setPackageNode(DefaultMutableTreeNode packageNode) {
		this.packageNode = packageNode;
	}

}
