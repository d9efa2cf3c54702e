/*
 * Wraps one DOM element as a Swing tree node, so the chooser tree can show returns, periods, forms
 * and return packages labelled from their attributes. The type checks compare the element's tag
 * name. toString() delegates to toString(Element), and that text is what the tree displays for the
 * node.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.DateISO8601;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;

public class FormChooserTreeNode extends DefaultMutableTreeNode {
  
  public FormChooserTreeNode( Element ele ) {
    myElement = ele;
  }

  public Element getElement() { return myElement; }
  final Element myElement;

  /**
   * The tag comparison is exact and case-sensitive.
   */
  protected  boolean is(final String tag) { return getElement().getNodeName().equals( tag );}

  public boolean isReturn() { return is("return"); }

  public boolean isPeriod() { return is("period"); }

  public boolean isForm() { return is("form"); }
  
  /**
   * Only an exact, case-sensitive "D" in returnRevisionType counts as a draft.
   */
  public boolean isDraft() { return "D".equals(getElement().getAttribute("returnRevisionType")); }

  /**
   * Example labels: a return named "X" with version "2" gives "X v2". A form with code "A1", name
   * "Sales" and consolidation "Group" gives "A1: Sales - Group", and with an empty consolidation
   * it gives "A1: Sales". A period appends ", Due …" only when the formatted due date is
   * non-empty.
   */
  public String toString( Element ele ) {
    String tag = ele.getNodeName();
    String ret;
    if ( tag.equals("return") ) {
      ret = ele.getAttribute("name") + " v" + ele.getAttribute("version");
    }
    else if ( tag.equals("period")) {
      String dueDate = DateISO8601.displayString(ele.getAttribute("dueDate"));
      ret = "Period ending " + DateISO8601.getInstance().getDisplayString(ele.getAttribute("displayPeriod"));
      if (dueDate!=null && !dueDate.equals("")) ret+=", Due "+dueDate;      
    }
    else if ( tag.equals("form")) {
      String reportingConsolidation = ele.getAttribute( "reportingConsolidation" );
      if ( reportingConsolidation.length() > 0 ) reportingConsolidation = " - " + reportingConsolidation;
      ret = ele.getAttribute( "code") + ": " + ele.getAttribute( "name") + reportingConsolidation;
    }
    else if ( tag.equals("returnPackage")) {
        ret = ele.getAttribute( "packageNme");
   }
    else {
      ret = "Invalid Node: neither Return, Period nor Form";
    }
    return ret;
  }

  public String toString() { return toString( getElement()); }
}
