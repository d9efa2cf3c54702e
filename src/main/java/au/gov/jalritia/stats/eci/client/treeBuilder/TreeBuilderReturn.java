package au.gov.jalritia.stats.eci.client.treeBuilder;

import au.gov.jalritia.stats.eci.client.ReturnChooserTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TreeBuilder that understands the underlying XML format.
 */
public class TreeBuilderReturn extends AbstractTreeBuilder {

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
	 * @param doc parsed xml document.
	 */
    public TreeBuilderReturn(Document doc) {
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

        		// Periods and forms are also searched among all descendants, so a form nested
        		// deeper inside a period still lands directly under that period.
        		for (int j = 0; j < periodList.getLength(); j++) {
        			DefaultMutableTreeNode period = new ReturnChooserTreeNode((Element)periodList.item(j));
        			rtn.add(period);

        			// The next the form element etc
        			NodeList formList = ((Element)periodList.item(j)).getElementsByTagName("form");
        			
        			for (int k = 0; k < formList.getLength(); k++) {
        				Element formItem = (Element)formList.item(k);
                		DefaultMutableTreeNode form = new ReturnChooserTreeNode(formItem);
                		period.add(form);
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
