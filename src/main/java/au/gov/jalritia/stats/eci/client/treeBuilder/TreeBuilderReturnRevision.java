package au.gov.jalritia.stats.eci.client.treeBuilder;

import au.gov.jalritia.stats.eci.client.ReturnChooserTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TreeBuilder that understands the underlying XML format.
 */
public class TreeBuilderReturnRevision extends AbstractTreeBuilder {

	/**
	 * Root label for the return tree. buildTree appends to it without clearing, so a second call
	 * duplicates every return.
	 */
	DefaultMutableTreeNode returnNode = new DefaultMutableTreeNode("Returns");

	
	// internal reference the Package Information and Return Details
	Document doc;

	/**
	 * Creates this tree Builder with a given Document that represents the underlying information.
	 * 
	 * @param doc
	 */
    public TreeBuilderReturnRevision(Document doc) {
        this.doc = doc;
    }
 
    /* (non-Javadoc)
	 * @see au.gov.jalritia.stats.eci.client.treeBuilder.AbstractTreeBuilder#buildTree()
	 */
	public DefaultMutableTreeNode buildTree() {
		// A null document yields only the empty "Returns" root rather than an exception.
		if (doc != null) {
			
            //Get a list of all return elements in the document.
            NodeList rtnList = doc.getElementsByTagName("return");
            // Return elements are found at any depth, in document order. Each becomes a top-level
            // child whatever its nesting.
            for (int i = 0; i < rtnList.getLength(); i++) {
            	DefaultMutableTreeNode rtn = new ReturnChooserTreeNode((Element) rtnList.item(i));
            	returnNode.add(rtn);
            	
            	// neext section are the periods
        		NodeList periodList = ((Element)rtnList.item(i)).getElementsByTagName("period");

        		for (int j = 0; j < periodList.getLength(); j++) {
        			DefaultMutableTreeNode period = new ReturnChooserTreeNode((Element)periodList.item(j));
        			rtn.add(period);

        			// The next are the revisions, each with its forms
        			NodeList revisionList = ((Element)periodList.item(j)).getElementsByTagName("returnRevision");
        			
        			// Revisions sit between period and form here. Forms below a period but outside
        			// any returnRevision get no node.
        			for (int k = 0; k < revisionList.getLength(); k++) {
        				DefaultMutableTreeNode revision = new ReturnChooserTreeNode((Element)revisionList.item(k));
                		period.add(revision);
                		
            			// Any form below the revision, at any depth, attaches directly to it.
            			NodeList formList = ((Element)revisionList.item(k)).getElementsByTagName("form");
            			
            			for (int l = 0; l < formList.getLength(); l++) {
            				DefaultMutableTreeNode form = new ReturnChooserTreeNode((Element)formList.item(l));
            				revision.add(form);            				
            			}
        			}
        		}
            }
        }
        return returnNode;
	}
	
	
	/* (non-Javadoc)
	 * @see au.gov.jalritia.stats.eci.client.treeBuilder.AbstractTreeBuilder#getNode()
	 */
	public DefaultMutableTreeNode getNode(){
		return getReturnNode();
	}
	
	
	/**
	 * Gets the fully qualified Return Tree that has been created.
	 * 
	 * @return the root node of the return tree
	 */
	public DefaultMutableTreeNode getReturnNode() {
		return returnNode;
	}

	/**
	 * Sets the Return Tree that has been created.
	 * 
	 * @param returnNode
	 */
	public void setReturnNode(DefaultMutableTreeNode returnNode) {
		this.returnNode = returnNode;
	}

}
