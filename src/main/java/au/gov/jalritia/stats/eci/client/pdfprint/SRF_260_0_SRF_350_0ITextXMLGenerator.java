/*
 * Overrides the table start tag so that each column's share is that component's width over the
 * row's summed width.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;

/**
 * Generator for SRF_260 and SRF_350 forms; column widths follow the
 * component widths and the table width is relative to maxWidth.
 */
public class SRF_260_0_SRF_350_0ITextXMLGenerator extends
    PlainITextXMLGenerator {
  
  /**
   * Unlike the parent, positions are ignored and the table is not full width. Widths 100 and 300
   * give total 400 and widths "25.0;75.0". With maxWidth 700, the table width is 400/700*100,
   * about 57.14%.
   */
  @Override
  protected void createStartTable(Map lineMap, StringBuffer xmlFrag) {
    
    int componentSize = lineMap.size();
    StringBuffer tabStartTxt = new StringBuffer("<table align=\"left\" columns=\"");
    tabStartTxt.append(componentSize + "\" ");
    StringBuffer widthsString = new StringBuffer(" widths=\"");
    Iterator iter = lineMap.keySet().iterator();
    float totalWidth = 0;
    float[] xList = new float[componentSize];
    int i = 0;
    float firstX = 10000;
    float lastX = 0;
    float previousX = 0;
    boolean center = false;
    
    
    // Map iteration order, sorted by X key, fixes the column order.
    while (iter.hasNext()) {
      Double lineX = (Double) iter.next();
      Component comp = (Component) lineMap.get(lineX);
      int w = comp.getWidth();
      xList[i++] = w;
      totalWidth+=w;
    }



    for (int j = 0; j < componentSize; j++) {
      widthsString.append(((xList[j]/totalWidth) * 100));
      if (j == componentSize - 1) {
        widthsString.append("\"");
      } else
        widthsString.append(";");
    }

    // Rows wider than maxWidth give a width above 100%.
    float width = totalWidth/maxWidth * 100;
    tabStartTxt.append(" width=\"" + width + "%\" ");
    tabStartTxt.append(widthsString.toString());
    tabStartTxt.append(" cellpadding=\"2.0\" cellspacing=\"2.0\" >");
    xmlFrag.append(tabStartTxt.toString());

  }

}
