/*
 * Orders derivation nodes so that form-level derivations come before table-row derivations, for
 * use as a TreeSet comparator. A node counts as form-level when its third ancestor is named form.
 * Row-level nodes are then ordered by table code and row seq. Any remaining tie falls back to rule
 * text, then parent item code, and finally hash code. Ancestors are reached through
 * getParentSafely, which stops at the root instead of returning null.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.util.DomUtil;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

/**
 * Returns sorted set of derivations in the following manner:
 *
 * Form level derivations first
 * Table row derivations second
 */
public class DerivationComparator implements Comparator<Node> {
	static final int NODE2_BEFORE_NODE1 = -1;

	static final int NODE2_AFTER_NODE1 = 1;

	static final int NODE1_EQUAL_NODE2 = 0;

	/**
	 * A negative result places node1 first: a null node1 sorts before any node, and a form-level
	 * node1 sorts before a row-level node2.
	 */
	@Override
	public int compare(Node node1, Node node2) {
		if (node1 == null && node2 == null) {
			return NODE1_EQUAL_NODE2;
		}

		if (node1 == null) {
			return NODE2_BEFORE_NODE1;
		}

		if (node2 == null) {
			return NODE2_AFTER_NODE1;
		}

		boolean isFirstDerivationFormLevel = isFormDerivation(node1);
		boolean isSecondDerivationFormLevel = isFormDerivation(node2);

		if (isFirstDerivationFormLevel && !isSecondDerivationFormLevel) {
			return NODE2_BEFORE_NODE1;
		}

		if (!isFirstDerivationFormLevel && isSecondDerivationFormLevel) {
			return NODE2_AFTER_NODE1;
		}

		// Both nodes are at the same level here; only row-level pairs compare table and row, so
		// two form-level nodes go straight to the text comparison.
		if (!isFirstDerivationFormLevel) {
			int tableNameCompare = getTableName(node1).compareTo(getTableName(node2));

			if (tableNameCompare != NODE1_EQUAL_NODE2) {
				return tableNameCompare;
			}

			int tableRow1 = getTableRow(node1);
			int tableRow2 = getTableRow(node2);

			// Rows ascend by seq: seq 2 against seq 5 returns -1, so row 2 comes first.
			if (tableRow1 > tableRow2) {
				return NODE2_AFTER_NODE1;
			}

			if (tableRow2 > tableRow1) {
				return NODE2_BEFORE_NODE1;
			}
		}

		int textCompare = ruleTextCompare(node1, node2);

		if (textCompare != NODE1_EQUAL_NODE2) {
			return textCompare;
		}

		// Only the same node yields 0; distinct nodes with identical keys get a nonzero hash-code
		// result, so a TreeSet does not drop one as a duplicate.
		if (node1.isSameNode(node2)) {
			return NODE1_EQUAL_NODE2;
		}

		// if code reaches here that means two derivation nodes are equal in
		// terms of is_form_derivation, table name, table row and rule_text

		if (node2.hashCode() > node1.hashCode()) {
			return NODE2_AFTER_NODE1;
		}

		return NODE2_BEFORE_NODE1;
	}

	private int ruleTextCompare(Node o1, Node o2) {
		String ruleText1 = DomUtil.getText(o1);
		String ruleText2 = DomUtil.getText(o2);

		int compareTo = ruleText1.compareTo(ruleText2);

		if (compareTo != NODE1_EQUAL_NODE2) {
			return compareTo;
		}

		return compareDerivationItemCode(o1, o2);
	}

	private int compareDerivationItemCode(Node o1, Node o2) {
		// Ties on rule text fall back to the code attribute of each derivation's parent item.
		String ruleText1 = DomUtil.getAttributeValue(getParentSafely(o1), "code");
		String ruleText2 = DomUtil.getAttributeValue(getParentSafely(o2), "code");

		return ruleText1.compareTo(ruleText2);
	}

	private String getTableName(Node node) {
		if (node == null) {
			return StringUtils.EMPTY;
		}

		// The table code is read from the third ancestor, while the row seq is read from the
		// second.
		Node tableGroup = getParentSafely(getParentSafely(getParentSafely(node)));

		return DomUtil.getAttributeValue(tableGroup, "code");
	}

	private int getTableRow(Node node) {
		if (node == null) {
			return NODE1_EQUAL_NODE2;
		}
		Node tableRowGroup = getParentSafely(getParentSafely(node));

		String seq = DomUtil.getAttributeValue(tableRowGroup, "seq");

		// A missing or empty seq gives row 0.
		if (StringUtils.isNotEmpty(seq)) {
			return Integer.parseInt(seq);
		}

		return NODE1_EQUAL_NODE2;
	}

	private boolean isFormDerivation(Node derivationNode) {
		if (derivationNode == null) {
			return false;
		}

		return "form".equalsIgnoreCase(getParentSafely(getParentSafely(getParentSafely(derivationNode)))
				.getNodeName());
	}

	/**
	 * Returns the node itself when it has no parent, so chained calls stop at the root rather than
	 * yield null.
	 */
	private Node getParentSafely(Node node) {
		if (node == null) {
			return null;
		}

		Node returnNode = node.getParentNode();

		if (returnNode == null) {
			return node;
		}

		return returnNode;
	}
}
