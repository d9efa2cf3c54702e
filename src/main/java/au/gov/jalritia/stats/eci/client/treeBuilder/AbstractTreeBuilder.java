package au.gov.jalritia.stats.eci.client.treeBuilder;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;

/**
 * An abstract class defining the required methods for creating trees.
 */
public abstract class AbstractTreeBuilder {
	
	/**
	 * When invoked the fully qualified tree will be built.
	 * 
	 * @return the root node of the built tree
	 * @throws DOMException
	 * @throws ParserConfigurationException
	 */
	public abstract DefaultMutableTreeNode buildTree() throws DOMException, ParserConfigurationException;


	/**
	 * Returns the root node of the tree.
	 * 
	 * @return the root node of the tree
	 */
	public abstract DefaultMutableTreeNode getNode();
}
