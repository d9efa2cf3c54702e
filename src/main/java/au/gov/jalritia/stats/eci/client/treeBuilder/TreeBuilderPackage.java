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
public class TreeBuilderPackage extends AbstractTreeBuilder {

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
	public TreeBuilderPackage(Document packageDoc){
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
			// The cast holds because getElementsByTagName returns only Element nodes.
			DefaultMutableTreeNode packageNd = new ReturnChooserTreeNode((Element) packList.item(packId));
			packageNode.add(packageNd);

			// neext section are the periods
			NodeList periodList = ((Element) packList.item(packId)).getElementsByTagName("period");

			// Periods, and every level below them, are found among all descendants, not just
			// direct children.
			for (int j = 0; j < periodList.getLength(); j++) {
				DefaultMutableTreeNode period = new ReturnChooserTreeNode((Element) periodList.item(j));
				packageNd.add(period);
				
				// The period has 2 flavours
				
				// The first is a draft
        		NodeList draftList = ((Element)periodList.item(j)).getElementsByTagName("DraftPackage");
        		// Drafts are added to the period before submitted packages, so they always come
        		// first in the tree whatever their order in the XML.
        		for (int jj = 0; jj < draftList.getLength(); jj++) {
        			
        			DefaultMutableTreeNode draft = new ReturnChooserTreeNode((Element)draftList.item(jj));
        			period.add(draft);
        			
        			NodeList returnList = ((Element)draftList.item(jj)).getElementsByTagName("return");
        			
        			for (int i = 0; i < returnList.getLength(); i++) {
        				
        				DefaultMutableTreeNode returnNode = new ReturnChooserTreeNode((Element)returnList.item(i));
        				draft.add(returnNode);
        				
        				NodeList formList = ((Element)returnList.item(i)).getElementsByTagName("form");

        				for (int frmId = 0; frmId < formList.getLength(); frmId++) {
        					DefaultMutableTreeNode formNode = new ReturnChooserTreeNode((Element)formList.item(frmId));
        					returnNode.add(formNode);
        				}
        			}
        		}
        		
        		// The second is Submitted.
        		NodeList submittedList = ((Element)periodList.item(j)).getElementsByTagName("SubmittedPackage");
        		// Same return and form levels as the draft branch, attached under the submitted
        		// node instead.
        		for (int jj = 0; jj < submittedList.getLength(); jj++) {
        			
        			DefaultMutableTreeNode submitted = new ReturnChooserTreeNode((Element)submittedList.item(jj));
        			period.add(submitted);
        			
        			NodeList returnList = ((Element)submittedList.item(jj)).getElementsByTagName("return");
        			
        			for (int i = 0; i < returnList.getLength(); i++) {
        				
        				DefaultMutableTreeNode returnNode = new ReturnChooserTreeNode((Element)returnList.item(i));
        				submitted.add(returnNode);
        				
        				NodeList formList = ((Element)returnList.item(i)).getElementsByTagName("form");

        				for (int frmId = 0; frmId < formList.getLength(); frmId++) {
        					DefaultMutableTreeNode formNode = new ReturnChooserTreeNode((Element)formList.item(frmId));
        					returnNode.add(formNode);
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
