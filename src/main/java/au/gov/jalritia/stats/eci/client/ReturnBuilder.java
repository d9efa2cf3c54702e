package au.gov.jalritia.stats.eci.client;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for turning a return Document into a sorted Document and a tree. Subclasses set sortedDoc
 * in sortDoc().
 */
public abstract class ReturnBuilder {

	// Constants
	protected static final String DRAFT_SUFFIX = " - Draft";
	protected static final String YES = "Y";
	protected static final String NO = "N";

	protected Document returnDoc;
	protected Document sortedDoc; // Could be null if no reports found in
									// returnDoc
	protected TreeModel returnTree; // Could be null if no reports found in
									// returnDoc

	// Last selected package and return tree paths.
	protected TreePath tpPackage = null;
	protected TreePath tpReturn = null;

	/**
	 * @return the tree
	 */
	public TreeModel getTree() {
		return returnTree;
	}

	/**
	 * @param doc the return document
	 */
	public void initReturn(Document doc) {
		returnDoc = doc;
	}

	public Document getReturn() {
		// Returns the sorted document, not the one passed to initReturn. It is null until a
		// subclass sets sortedDoc.
		return sortedDoc;
	}

	/**
	 * Make sure that sortedDoc is created before calling this method. This would be because the intended final document
	 * contains a combination of different segments of draft and final reports in the original returnDoc.
	 */
	protected abstract void sortDoc() throws EciClientException;

	/**
	 * Make sure that sortedDoc is created before calling this method.
	 * 
	 * @return top node in the tree
	 */
	protected abstract TreeNode createTreeNodes() throws EciClientException;

	/**
	 * Creates a TreeModel from a Document. The implementation requires parsing the XML input Document.
	 */
	protected void createTreeRepresentation() throws EciClientException {
		if (sortedDoc != null) {
			// A null sortedDoc leaves no tree, so getTree() then returns null.
			returnTree = new DefaultTreeModel(createTreeNodes());
		} else {
			returnTree = null;
		}
	}

	/**
	 * Determines what data is in the return doc, whether it is package or draft and final return data ...
	 * 
	 * @return boolean
	 */
	protected boolean isReturnPackage() {
		NodeList packageLst = returnDoc.getElementsByTagName("package");
		for (int i = 0; i < packageLst.getLength(); i++) {
			Node pg = packageLst.item(i);
			// Every package element must carry packageId, otherwise getNamedItem returns null and
			// this line throws NullPointerException.
			String packageName = pg.getAttributes().getNamedItem("packageId").getNodeValue();
			// The first non-blank packageId is enough. Packages with blank ids are skipped.
			if (StringUtils.isNotBlank(packageName))
				return true;
		}
		return false;
	}

	public TreePath getTpPackage() {
		return tpPackage;
	}

	public void setTpPackage(TreePath tpPackage) {
		this.tpPackage = tpPackage;
	}

	public TreePath getTpReturn() {
		return tpReturn;
	}

	public void setTpReturn(TreePath tpReturn) {
		this.tpReturn = tpReturn;
	}

	/**
	 * Compares two strings, that should contain integer values, e.g. 1, 2, 10, 100 Used to compare the textual values
	 * within the report name elements in the XML doc which contain report names like: <reportName
	 * reportCode="210.0">210.0</reportName> ...
	 * 
	 * @param str1
	 * @param str2
	 * @return negative, zero or positive corresponding to less than, equals and greater than
	 */
	protected int compareStrings(String str1, String str2) {
		final char ZEROPAD = '0';

		// Non-numeric text sorts after numbers, and two non-numeric strings are compared as
		// text.
		if (!StringUtils.isNumeric(str1))
			return StringUtils.isNumeric(str2) ? 1
					: StringUtils.defaultString(str1).compareTo(StringUtils.defaultString(str2));
		if (!StringUtils.isNumeric(str2))
			return -1;
		if (str1.equals(str2))
			return 0;

		// Zero-padding to equal length makes character order match numeric order. "9" vs "10"
		// becomes "09" vs "10", giving -1.
		if (str1.length() < str2.length())
			str1 = StringUtils.leftPad(str1, str2.length(), ZEROPAD);
		else
			str2 = StringUtils.leftPad(str2, str1.length(), ZEROPAD);
		return str1.compareTo(str2);
	}

	protected void setNodeDownloadable(Element el) {
		el.setAttribute("downloadAvail", YES);
	}

	protected void setNodeConfirmable(Element el) {
		el.setAttribute("confirmAvail", YES);
	}
}
