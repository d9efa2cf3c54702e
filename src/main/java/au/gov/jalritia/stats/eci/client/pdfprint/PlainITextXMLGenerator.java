package au.gov.jalritia.stats.eci.client.pdfprint;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PlainITextXMLGenerator extends ITextXMLGenerator {
  /**
   * maxWidth is the base for table width percentages in subclasses; rows with Y below firstPageY
   * are treated as first-page header rows.
   */
  protected float maxWidth = 700;
  protected float firstPageY = 150;

  public PlainITextXMLGenerator() {
    super();

  }


  /**
   * Generates the Itext XML rows from the Map of rows and cells
   * 
   * @param oMap
   *          Map with key as the Y component of the row sorted according to Y
   *          component and value as the Map of cells in the row sorted
   *          according to the X component of the Dimension Object of the
   *          Component in a cell
   */
  @Override
  public String generateXML(Map oMap, Map oBorderMapList, boolean bNilForm) {
    Iterator iter = oMap.keySet().iterator();
    StringBuffer xmlFrag = new StringBuffer();
    int count = 0;
    while (iter.hasNext()) {
      Double oYComp = (Double) iter.next();
      Map oLineMap = (Map) oMap.get(oYComp);
      // Rows come in Y order, so header rows are handled before body rows.
      if (oYComp.floatValue() < firstPageY) {
        printFirstPage(oLineMap, xmlFrag);
        // The first five header rows continue; a page break follows each header row from the sixth
        // on. For a nil form, the first break ends the output and all later rows are dropped.
        if (!(count++ > 4))
          continue;
        xmlFrag.append("<newpage />");
        if (bNilForm)
          break;
      } else
        printRow(oLineMap, xmlFrag);
    }
    return xmlFrag.toString();
  }


  /**
   * Prepares the Row XML Text.
   * 
   * @param lineMap
   *          Map of components and their X component
   * @param xmlFrag
   *          StringBuffer which is used for constructing the XML Text
   */
  private void printRow(Map lineMap, StringBuffer xmlFrag) {

    Iterator iter = lineMap.keySet().iterator();
    StringBuffer rowText = new StringBuffer();
    while (iter.hasNext()) {
      Double lineX = (Double) iter.next();
      Component comp = (Component) lineMap.get(lineX);
      // A table or text area is written by itself and returns, so labels and fields already
      // collected for this line are not written.
      if (comp instanceof JScrollPane) {
        JScrollPane oScrollPane = (JScrollPane) comp;
        JComponent oCompScroll = (JComponent) oScrollPane.getViewport()
                .getView();
        if (oCompScroll instanceof JTable) {
          JTable oTable = (JTable) oScrollPane.getViewport().getView();
          printTable(oTable, xmlFrag);
          return;
        } else if (oCompScroll instanceof JTextArea) {
          JTextArea oText = (JTextArea) oScrollPane.getViewport().getView();
          printTextAreaScroll(oText, xmlFrag);
          return;
        }
      } else if (comp instanceof JLabel) {
        JLabel labelComp = (JLabel) comp;
        printLabel(labelComp, rowText);

      } else if (comp instanceof JTextField) {
        JTextField textFComp = (JTextField) comp;
        printTextField(textFComp, rowText);
      }

    }
    createStartTable(lineMap, xmlFrag);
    xmlFrag.append("\n");
    xmlFrag.append("<row>");
    xmlFrag.append("\n");
    xmlFrag.append(rowText.toString());
    xmlFrag.append("</row>");
    createEndTable(lineMap, xmlFrag);
  }

  /**
   * Prepares the XML Text of a first page row.
   * 
   * @param lineMap
   *          Map of components and their X component
   * @param xmlFrag
   *          StringBuffer which is used for constructing the XML Text
   */
  private void printFirstPage(Map lineMap, StringBuffer xmlFrag) {

    Iterator iter = lineMap.keySet().iterator();
    int size = lineMap.size();
    StringBuffer rowText = new StringBuffer();
    String tabStartText = "<table width=\"100.0%\" cellpadding=\"2.0\" cellspacing=\"2.0\">";
    // One label gives a single-column table; two or more give three equal columns.
    if (size > 1) {
      tabStartText = "<table columns=\"3\" width=\"100.0%\" widths=\"33.3;33.3;33.3\" cellpadding=\"2.0\" cellspacing=\"2.0\">";
    }
    while (iter.hasNext()) {
      Double lineX = (Double) iter.next();
      Component comp = (Component) lineMap.get(lineX);
      if (comp instanceof JLabel) {
        JLabel labelComp = (JLabel) comp;
        printLabel(labelComp, rowText);
      }
    }
    xmlFrag.append(tabStartText);
    xmlFrag.append("\n");
    xmlFrag.append("<row>");
    xmlFrag.append("\n");
    xmlFrag.append(rowText.toString());
    // Two labels get an empty third cell to fill the three-column row.
    if (size == 2)
      xmlFrag.append("<cell></cell>");
    xmlFrag.append("</row>");
    createEndTable(lineMap, xmlFrag);
  }


  /**
   * Prepare XML Text from a label
   * 
   * @param label
   *          JLabel
   * @param xmlFrag
   *          StringBuffer with Text of the cell
   */
  private void printLabel(JLabel label, StringBuffer xmlFrag) {
    // Printed 2 points smaller than on screen: 12 becomes 10.
    int fontSize = label.getFont().getSize() - 2;
    StringBuffer cellText = new StringBuffer();
    cellText.append("<cell horizontalalign=\"left\"><paragraph size=\"");
    cellText.append(fontSize + "\" ");
    cellText.append(getFontStyle(label.getFont().getStyle()));
    cellText.append(">");
    cellText.append(prepareXMLString(label.getText()));
    cellText.append("</paragraph></cell>");
    xmlFrag.append(cellText.toString());
  }

  /**
   * Prepare XML Text from a text box
   * 
   * @param textField
   *          JTextField
   * @param xmlFrag
   *          StringBuffer with Text of the cell
   */
  private void printTextField(JTextField textField, StringBuffer xmlFrag) {
    int fontSize = textField.getFont().getSize() - 2;
    String cellString = textField.getText();
    StringBuffer cellText = new StringBuffer();
    // Only TRAILING aligns right; every other alignment, including RIGHT and CENTER, prints left.
    String hAlign = textField.getHorizontalAlignment() == JTextField.TRAILING ? "right"
            : "left";
    cellText.append("<cell horizontalalign=\"" + hAlign + "\" "
            + "borderwidth=\"0.25\" "
            + "left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
    cellText.append("<paragraph size=\"");
    cellText.append(fontSize + "\" ");
    cellText.append(">");
    cellText.append(prepareXMLString(textField.getText()));
    cellText.append("</paragraph></cell>");
    xmlFrag.append(cellText.toString());
  }

  private String getFontStyle(int fontStyleN) {
    String fontStyle = null;
    // BOLD|ITALIC matches neither case and prints without a style.
    switch (fontStyleN) {
    case Font.BOLD:
      fontStyle = " fontstyle=\"bold\"";
      break;
    case Font.ITALIC:
      fontStyle = " fontstyle=\"italic\"";
      break;
    default:
      fontStyle = "";
      break;
    }
    return fontStyle;
  }

  /**
   * Writes the table start tag, with column widths taken from the
   * positions and widths of the components in the row.
   * 
   * @param lineMap
   *          Map of components and their X component
   * @param xmlFrag
   *          StringBuffer with the itext string.
   */
  protected void createStartTable(Map lineMap, StringBuffer xmlFrag) {
    int componentSize = lineMap.size();
    StringBuffer tabStartTxt = new StringBuffer("<table align=\"left\" columns=\"");
    tabStartTxt.append(componentSize + "\" ");
    StringBuffer widthsString = new StringBuffer(" widths=\"");
    Iterator iter = lineMap.keySet().iterator();
    float totalWidth = 0;
    float[] xList = new float[componentSize];
    int i = 0;
    // Starts high so the first component sets the leftmost X.
    float firstX = 10000;
    float lastX = 0;
    float previousX = 0;
    boolean center = false;

    while (iter.hasNext()) {
      Double lineX = (Double) iter.next();
      Component comp = (Component) lineMap.get(lineX);
      int x = comp.getX();
      int w = comp.getWidth();
      firstX = firstX < x ? firstX : x;
      int firstXIntValue = Float.valueOf(firstX).intValue();
      // Triggered when the leftmost component so far lies beyond x=200; it stays on for the rest
      // of the line.
      if (firstXIntValue > 200 && firstXIntValue == x) {
        center = true;
      }
      if (center) {
        // In this mode the left edge is pulled back 200 and each column takes the bare component
        // width, ignoring position.
        if (firstXIntValue == x)
          firstX -= 200;
        x=0;
        lastX += w;
        xList[i++] = w;
        continue;
      }


      String labelText = "";
      if (comp instanceof JLabel) {
        JLabel labelComp = (JLabel) comp;
        labelText = labelComp.getText();
      }
      // Widths of 75, and of 60 on labels starting "(A", are printed as 90.
      if (w == 60 && labelText.startsWith("(A")) {
        w = 90;
      }
      if (w == 75) {
        w = 90;
      }
      lastX = lastX > x ? lastX : x + w;
      // The gap before a component goes into its column: x=0 w=100 then x=150 w=50 gives columns
      // 100 and 100, so widths 50;50.
      xList[i++] = (x + w) - previousX;
      previousX = x + w;
    }
    totalWidth = center ? lastX : lastX - firstX;
    for (int j = 0; j < componentSize; j++) {
      widthsString.append(((xList[j] / totalWidth) * 100));
      if (j == componentSize - 1) {
        widthsString.append("\"");
      } else
        widthsString.append(";");
    }

    tabStartTxt.append(" width=\"100%\" ");
    tabStartTxt.append(widthsString.toString());
    tabStartTxt.append(" cellpadding=\"2.0\" cellspacing=\"2.0\" >");
    xmlFrag.append(tabStartTxt.toString());

  }


  /**
   * Writes the table end tag.
   * 
   * @param lineMap
   *          Map of components and their X component
   * @param xmlFrag
   *          StringBuffer with the itext string.
   */
  private void createEndTable(Map lineMap, StringBuffer xmlFrag) {
    xmlFrag.append("</table>");
  }

}
