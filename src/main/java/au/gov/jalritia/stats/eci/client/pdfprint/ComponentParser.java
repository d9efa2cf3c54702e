package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.forms.Form;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.Border;

/**
 * Singleton that walks a form's Swing layout and groups the components to print by absolute y,
 * then by x. Results of the last parse call stay in fields, so isNilForm and getBorderMap describe
 * only the most recent form.
 */
public class ComponentParser {
  // the singleton class
  private static ComponentParser oParser = new ComponentParser();

  private Map oBorderMap;

  private boolean bNilForm;

  private ComponentParser() {
  }

  // return the instance
  public static ComponentParser getInstance() {
    return oParser;
  }

  // parse the form to get the list of components that need to be displayed in the PDF
  public Map parse(Form oForm) {
    // Keys are absolute y (panel y plus component y). Values are TreeMaps of x to component, so
    // each row comes out left to right.
    Map oMap = new HashMap();
    oBorderMap = new TreeMap();
    Map oInternalMap = null;
    double dMapPos = 0.0;
    double dPrevY = 0.0;
    JComponent oComp = oForm.getGUI();
    int nCnt = oComp.getComponentCount();
    int nCheckBoxCnt = 0;
    bNilForm = false;
    boolean isYAdjusted = false;
    double adJustmentVal = 0.0;
    int panelCount = 0;

    try {
      // The form is shown and the window packed first so components have real bounds. A failure is
      // only printed, and parsing goes on with whatever bounds exist.
      EciFactory.getWindow().showFormInReturn(oForm);
      EciFactory.getWindow().pack();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // components are read from JViewport -> JPanel (view) -> JPanel -> component
    for (int i = 0; i < nCnt; i++) {
      Component oIntComp = oComp.getComponent(i);
      if (oIntComp instanceof JViewport) {
        JViewport oPort = (JViewport) oIntComp;
        JPanel oView = (JPanel) oPort.getView();
        int nCnt1 = oView.getComponentCount();
        for (int j = 0; j < nCnt1; j++) {
          JPanel oPanel = null;
          try {
            // Children of the view that are not panels are skipped. panelCount keeps the view
            // index of the last panel read.
            oPanel = (JPanel) oView.getComponent(j);
            panelCount = j;
          } catch (ClassCastException cce) {
            continue;
          }
          double dPanelY = oPanel.getY();
          // adjust potential change
          if (isYAdjusted) {
            // Once panel index 1 has set a shift, every later panel gets the same shift, so their
            // spacing is kept.
            dPanelY = dPanelY + adJustmentVal;
          }
          int nPanelComps = oPanel.getComponentCount();
          for (int k = 0; k < nPanelComps; k++) {
            // need to check if any component is a JComponent. then cast it to JComponent and read border.
            // if JComponent not found, sends blank border
            Component oPanelComp = oPanel.getComponent(k);
            Border oBorder = null;
            try {
              JComponent oJComp = (JComponent) oPanelComp;
              if( oJComp instanceof JLabel ) {
                oBorder = oJComp.getBorder();
                // need to make sure that the border that is taken is not of a disabled or zero width label
                JLabel oLabel = (JLabel) oJComp;
                if( !oLabel.isEnabled() || oLabel.getWidth() <= 0 ) {
                  // A disabled or zero-width label is left out of the result entirely, not just
                  // its border.
                  continue;
                }
              } else if( oJComp instanceof JTextField ) {
                // skip hidden or zero width text fields
                JTextField oTxt = (JTextField) oJComp;
                if( !oTxt.isVisible() || oTxt.getWidth() <= 0 ) {
                  continue;
                }
              } else if( oJComp instanceof JCheckBox ) {
                // else check if the checkbox is selected. only first time possible
                if( nCheckBoxCnt == 0 ) {
                  JCheckBox oBox = (JCheckBox) oPanelComp;
                  if( oBox.isSelected() ) {
                    bNilForm = true;
                  }
                }
                nCheckBoxCnt++;
              }
            } catch (ClassCastException cce) {
              // not of Swing component type
            }
            double dX = oPanelComp.getBounds().getX();
            double dY = oPanelComp.getBounds().getY();
            // For the panel at view index 1, a y below 231 is lifted to 231. For example, y 200
            // gives a shift of 31, which is reused for the following panels.
            if( panelCount == 1 && !isYAdjusted ) {
              double tmp = 0.0;
              if( dPanelY < 231.0 ) {
                // adjust y position
                tmp = 231 - dPanelY;
                adJustmentVal = tmp;
                dPanelY = dPanelY + tmp;
                isYAdjusted = true;
              }
            }
            dY = dY + dPanelY;
            Map oTextMap = null;
            // Components with the same absolute y join one row. A second component at the same x
            // replaces the first.
            if( oMap.containsKey(new Double(dY)) ) {
              oTextMap = (Map) oMap.get(new Double(dY));
            } else {
              oTextMap = new TreeMap();
            }
            oTextMap.put(new Double(dX), oPanelComp);
            oMap.put(new Double(dY), oTextMap);

            // Only labels can set oBorder. The whole row holding a bordered label is stored for
            // box grouping, not just the label.
            if( oBorder != null ) {
              // add as border
              if( oInternalMap == null || oInternalMap.size() == 0 ) {
                oInternalMap = new TreeMap();
              }
              oInternalMap.put(new Double(dY), oTextMap);
            }
          }
        }
        // process internal map and form list of borders
        if( oInternalMap != null && oInternalMap.size() > 0 ) {
          if( oBorderMap == null ) {
            oBorderMap = new TreeMap();
          }
          processBorderMap(oInternalMap);
        } else {
          // With no bordered rows, getBorderMap returns null, so callers must allow for it.
          oBorderMap = null;
        }
      }
    }
    // Returned as a TreeMap so rows come out in ascending y.
    TreeMap oSortedMap = new TreeMap();
    oSortedMap.putAll(oMap);
    return oSortedMap;
  }

  public boolean isNilForm() {
    return bNilForm;
  }

  public Map getBorderMap() {
    return oBorderMap;
  }

  private void processBorderMap(Map oIntMap) {
    System.out.println("internal map size = " + oIntMap.size());
    // procedure to find "borders": lines closer than 40 units in y are grouped into one "BOX",
    // each box is keyed by its last y position
    Iterator oItr = oIntMap.keySet().iterator();
    // Rows arrive in ascending y because the input is a TreeMap. Example: rows at 100, 120, 150
    // and 300 give two boxes, keyed 150 and 300. A row at y 0 looks like "no previous row", so the
    // next row never closes a box after it.
    double dPrevYCo = 0.0;
    Map oTempMap = new TreeMap();
    while( oItr.hasNext() ) {
      double dYCo = ((Double) oItr.next()).doubleValue();
      if( dPrevYCo != 0 && Math.abs(dYCo - dPrevYCo) > 40.0 ) {
        // previous "BOX" is over
        if( oTempMap.size() > 0 ) {
          oBorderMap.put(new Double(dPrevYCo), oTempMap);
        }
        oTempMap = new TreeMap();
        dPrevYCo = 0.0;
      }
      Map oLineMap = (Map) oIntMap.get(new Double(dYCo));
      oTempMap.put(new Double(dYCo), oLineMap);
      dPrevYCo = dYCo;
    }
    if( oTempMap.size() > 0 ) {
      oBorderMap.put(new Double(dPrevYCo), oTempMap);
    }
  }
}
