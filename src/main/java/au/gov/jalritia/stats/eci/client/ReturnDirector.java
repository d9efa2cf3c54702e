/*
 * Passes calls through to a ReturnBuilder, which must be set with setReturnBuilder before any
 * other method is used. constructReturn rejects a null document, then initialises, sorts and
 * builds the tree representation in that order.
 */
package au.gov.jalritia.stats.eci.client;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

/**
 * Controlling class for building docs. Can be extended if need arises.
 * 
 */

public class ReturnDirector {
	private ReturnBuilder returnBuilder;

	public void setReturnBuilder(ReturnBuilder rb) {
		returnBuilder = rb;
	}

	public TreeModel getTreeModel() {
		return returnBuilder.getTree();
	}

	public Document getDocument() {
		return returnBuilder.getReturn();
	}

	public TreePath getTpPackage() {
		return returnBuilder.getTpPackage();
	}

	public TreePath getTpReturn() {
		return returnBuilder.getTpReturn();
	}

	public void constructReturn(Document doc) throws EciClientException {
		if (doc == null) {
			throw new EciClientException("no document to construct");
		}
		returnBuilder.initReturn(doc);
		returnBuilder.sortDoc();
		returnBuilder.createTreeRepresentation();
	}
}
