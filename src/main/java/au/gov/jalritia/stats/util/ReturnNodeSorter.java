package au.gov.jalritia.stats.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReturnNodeSorter implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * This method sorts the form nodes into ascending order.
	 * No sorting will be done if less than 2 form nodes to sort
	 * @param returnElement
	 */
	public static void sortFormsAscending(Element returnElement) {
		// There must be at least 2 forms under the return node to sort them
		List<Node> formNodes = getFormNodes(returnElement);
		if (formNodes.size()<=1) {
			return;
		}
		// Sort the form elements using the FormCodeComparator
		Collections.sort(formNodes, new FormCodeComparator());
		// appendChild moves an existing child to the end, so appending in sorted order leaves the
		// forms in that order.
		for(Node formNode : formNodes) {
			 returnElement.appendChild(formNode);
		}
	}

	/**
	 * Return a list of form nodes belong to a return element.
	 * @param returnElement The return element in return.xml
	 * @return List<Node> A list of form nodes belong to a return element.
	 */
	private static List<Node> getFormNodes(Element returnElement) {
		// Copied into a list because getElementsByTagName is live and matches form elements at any
		// depth. Moving nodes while walking that list directly would skip or repeat forms.
		List<Node> formNodes = new ArrayList<Node>();
		NodeList childNodeList = returnElement.getElementsByTagName("form");
		for(int i=0; i<childNodeList.getLength(); i++) {
			formNodes.add(childNodeList.item(i));
		}
		return formNodes;
	}
}
