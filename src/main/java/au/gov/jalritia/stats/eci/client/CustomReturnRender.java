/*
 * Draws the nodes of a return chooser tree. Each node's icon depends on the element name and
 * attributes of the XML element behind a FormChooserTreeNode, on whether the node is a leaf, and
 * on whether it is expanded. A trailing Draft marker in the label is shown in bold. Icons are
 * loaded once, from properties, in the constructor; one that fails to load is logged and left
 * null.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Element;

public class CustomReturnRender extends DefaultTreeCellRenderer {

  private ImageIcon draftReturn;

  private ImageIcon notReturnedLeaf;

  private ImageIcon notReturnedBranch;

  private ImageIcon openFolder;

  private final StatsProperties myProps = StatsProperties.getInstance();

  public CustomReturnRender() throws StatsException {

    // Each icon loads in its own try, so one missing image does not stop the others. A null icon
    // later makes setIcon show no icon.
    try {
      this.draftReturn = new ImageIcon(
          myProps.getResourceFromPropertyEx(
            "downloadPreviouslySubmittedReturn.chooser.branch.empty.image"));
    }
    catch( Exception e ) {
      LogMgr.logWarning(
        "Couldn't load icon for downloadPreviouslySubmittedReturn.chooser.branch.empty.image",
         e );
    }

    try {
      this.notReturnedLeaf = new ImageIcon(
          myProps.getResourceFromPropertyEx(
            "downloadPreviouslySubmittedReturn.chooser.branch.leaf.default.image"));
    }
    catch( Exception e ) {
      LogMgr.logWarning(
          "Couldn't load icon for downloadPreviouslySubmittedReturn.chooser.branch.leaf.default.image",
           e );
    }

    try {
      this.notReturnedBranch = new ImageIcon(
          myProps.getResourceFromPropertyEx(
            "downloadPreviouslySubmittedReturn.chooser.branch.default.image"));
    }
    catch( Exception e ) {
      LogMgr.logWarning(
          "Couldn't load icon for downloadPreviouslySubmittedReturn.chooser.branch.default.image",
           e );
    }

    try {
      this.openFolder = new ImageIcon(
          myProps.getResourceFromPropertyEx(
            "downloadPreviouslySubmittedReturn.chooser.branch.openFolder.image"));

    }
    catch( Exception e ) {
      LogMgr.logWarning(
          "Couldn't load icon for downloadPreviouslySubmittedReturn.chooser.branch.openFolder.image",
           e );
    }
  }

  public Component getTreeCellRendererComponent(
    JTree tree,
    Object value,
    boolean sel,
    boolean expanded,
    boolean leaf,
    int row,
    boolean hasFocus)  {

    // The default renderer first sets the text, colours and default icon; the checks below only
    // override the icon.
    super.getTreeCellRendererComponent(
    tree, value, sel,
    expanded, leaf, row,
    hasFocus);

    // Draft and submitted-package leaves, empty packages and empty plain roots share the
    // draftReturn icon. Other leaves keep the default leaf icon, and branches get
    // notReturnedBranch.
    if (isDraftReturn(value) || isSubmittedPackage(value)) {
      setIcon(this.draftReturn);
    }
    else
      if (leaf) {
        if (isEmptyPackage(value)) {
          setIcon(this.draftReturn);
        }
        if(isEmptyRoot(value))
          setIcon(this.draftReturn);
      }
      else {
        setIcon(this.notReturnedBranch);
      }
    // Checked last, so an expanded node shows the open folder whatever was chosen above.
    if (expanded) {
      setIcon(this.openFolder);
    }
    String text = getText();
    // Assumes the label ends in " - Draft": "Q1 Return - Draft" becomes "<html>Q1 Return -
    // <b>Draft</b></html>". A label that starts with the marker (index 0) is left plain.
    if( text.indexOf(" - Draft") > 0  ) {
      putClientProperty("html", null);
      setText(
        "<html>" +
        text.substring(0, text.length() - " - Draft".length() ) +
        " - <b>Draft</b></html>");
    };
    return this;
  }

  private boolean isEmptyPackage(Object value) {
    if (value instanceof FormChooserTreeNode) {
      FormChooserTreeNode node = (FormChooserTreeNode) value;
      // form and return elements are never empty packages; any other element counts as empty once
      // it has no children.
      if(node.getElement().getNodeName().equals("form") || node.getElement().getNodeName().equals("return"))
        return false;
        return node.getChildCount() == 0;
    }
    return false;
  }
  private boolean isEmptyRoot(Object value) {
    // Matches only plain tree nodes, such as a placeholder root, at level 0 or 1 that have no
    // children.
    if (value instanceof DefaultMutableTreeNode && !(value instanceof FormChooserTreeNode)) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      if(node.isLeaf() && node.getLevel() <= 1){
          return (node.getChildCount() == 0);
      }
    }
    return false;
  }

  private boolean isDraftReturn(Object value) {
    if (value instanceof FormChooserTreeNode) {
      FormChooserTreeNode node = (FormChooserTreeNode) value;
      Element element = node.getElement();
      // DOM returns an empty string for a missing attribute. So only leaves whose draftName is
      // "Draft Returns", in any letter case, qualify.
      String attr = element.getAttribute("draftName");
      if( attr != null && attr.equalsIgnoreCase("Draft Returns")) {
      return node.isLeaf();
      }
    }
    return false;
  }
  private boolean isSubmittedPackage(Object value) {
    if (value instanceof FormChooserTreeNode) {
      FormChooserTreeNode node = (FormChooserTreeNode) value;
      Element element = node.getElement();
      String attr = element.getAttribute("submittedPackageName");
      if( attr != null && attr.equalsIgnoreCase("Submitted Package")) {
      return node.isLeaf();
      }
    }
    return false;
  }
}
