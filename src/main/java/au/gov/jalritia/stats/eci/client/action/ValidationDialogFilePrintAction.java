/*
 * Prints the validation dialog's tabs as one numbered print job. getPageable walks every tab, and
 * getOneTabPageable splits the rows inside each tab's scroll pane into page-sized slices, each
 * held by an OnePagePageable as a begin and end row index. The outer ComposePageable adds the
 * header and centred footer and fills in <page_count> once all pages exist. Each OnePagePageable
 * paints the tab's other components plus its row slice, shifted up so the slice starts at the
 * scroll pane's top. Wide content is scaled horizontally to fit the page.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.BaseHeaderPageable;
import au.gov.jalritia.stats.ComposePageable;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.ValidationDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * Action for printing the Validation Dialog
 */
public class ValidationDialogFilePrintAction extends EciAction {

  private static final Logger logger = Logger.getLogger(ValidationDialogFilePrintAction.class);

  /**
   * Constructor for ValidationDialogFilePrintAction
   */
  public ValidationDialogFilePrintAction (ValidationDialog validationDialog, JTabbedPane tabbedPane) {
    super(StatsProperties.get("validation.print.text", "Print..."), validationDialog);

    this.tabbedPane = tabbedPane;
    addDescriptionAndIcon(KeyEvent.VK_P, null, "validation.print.description", "validation.print.image");
  }

  /**
   * Tabs are read when the action runs, not at construction. getPageable casts each tab to
   * JComponent, so every tab must be one.
   */
  private JTabbedPane tabbedPane;

  protected void eciAction(ActionEvent ev) throws Exception {
    logger.debug("eciAction() called");
    PrinterJob job = PrinterJob.getPrinterJob();
    // Page breaks are computed against this default format before the print dialog appears.
    PageFormat portrait = job.defaultPage();
    job.setPageable(getPageable(portrait));
    // If the user cancels the dialog, nothing prints and no exception is thrown.
    if (job.printDialog()) {
      job.print();
    }
  }

  private Pageable getPageable(PageFormat format) throws EciClientException {
    ComposePageable cp = new ComposePageable();
    cp.setControlsPageNumbering(true);
    for (int i=0; i< tabbedPane.getTabCount(); i++) {
      JComponent tab = (JComponent) tabbedPane.getComponentAt(i);
      cp.add(getOneTabPageable(format, tab));
    }

    String header = StatsProperties.getInstance().getProperty("validation.page.header.text","Validation Warnings and Errors");
    // An empty header property leaves the page without a header.
    if (header.length() > 0) {
      cp.setHeader(header);
    }
    cp.setHeaderAlignment(1);

    String footer = StatsProperties.get("validation.page.footer.text","Page <page_number> of <page_count>");
    if (footer.length() > 0) {
      cp.addCenterFooter(footer);
    }

    // The page count is read here, after every tab's pages have been added, so the token is
    // replaced with the full total.
    cp.addTokenReplacement("<page_count>",Integer.toString(cp.getNumberOfPages()));

    return cp;
  }

  /**
   * A tab with no JScrollPane child contributes no pages. spViewChildIdx holds the first row of
   * the page being built.
   */
  private Pageable getOneTabPageable(PageFormat format, JComponent tab) {
    ComposePageable cp = new ComposePageable();

    Component[] tabChildren = tab.getComponents();

    for (int i=0; i< tabChildren.length; i++) {
      if (tabChildren[i] instanceof JScrollPane) {
        JScrollPane sp = (JScrollPane) tabChildren[i];
        Container spView = (Container) sp.getViewport().getView();
        Component[] spViewChildren = spView.getComponents();
        int spViewChildIdx = 0;
        for (int j = 0; j < spViewChildren.length; j++) {
          //TODO : pageHeaderAndFooterHeight should be calculated properly but it is 60 for now
          int pageHeaderAndFooterHeight = 60;
          //Dividing Validation Dialog content by each page
          if (j > spViewChildIdx && pageHeaderAndFooterHeight + sp.getY() + spViewChildren[j].getY() + spViewChildren[j].getHeight() - spViewChildren[spViewChildIdx].getY() > format.getImageableHeight()) {
            // A page ends when the row's bottom offset plus the scroll pane's y and 60 exceeds the
            // imageable height. For example, with a height of 700, a scroll pane y of 40 and rows
            // 30 tall and 30 apart, row 20's bottom reaches 730, so rows 0 to 19 form the first page.
            cp.add(new OnePagePageable(format, tab, spViewChildIdx, j));
            spViewChildIdx = j;
          }
        }
        // Adds the rows left after the last break as the final page. With zero rows, 0 < 0 fails
        // and no page is added. The j > spViewChildIdx test above keeps at least one row per page,
        // even when a single row is taller than the page.
        if (spViewChildIdx < spViewChildren.length) {
          cp.add(new OnePagePageable(format, tab, spViewChildIdx, spViewChildren.length));
        }
      }
    }
    return cp;
  }

  /**
   * One printed page covering rows myBeginIndex up to, but not including, myEndIndex of a tab's
   * scroll pane view. It reports one page and serves as its own Printable.
   */
  public class OnePagePageable extends BaseHeaderPageable implements Pageable, Printable {

    private final PageFormat myPageFormat;
    private final JComponent myTab;
    private final int myBeginIndex, myEndIndex;

    OnePagePageable(PageFormat format, JComponent tab, int spViewBeginIndex, int spViewEndIndex) {
      myPageFormat = format;
      myTab = tab;
      myBeginIndex = spViewBeginIndex;
      myEndIndex = spViewEndIndex;
    }

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
      return myPageFormat;
    }

    public int getNumberOfPages() {
      return 1;
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
      return this;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
      // Only index 0 exists, matching getNumberOfPages.
      if (pageIndex != 0) return Printable.NO_SUCH_PAGE;
      Graphics2D g = (Graphics2D)graphics;
      g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      float headerHeight = printHeaderAndFooter(g, pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
      // Content starts below the header by the height printHeaderAndFooter returns.
      g.translate(0, headerHeight);

      double maxWidth = calMaxWidth(myTab);
      //If the maxWidth is greater than pageFormat.getImageableWidth(), it will resize according to
      //pageFormat.getImageableWidth
      if (maxWidth > pageFormat.getImageableWidth()) {
          // Only x is scaled. For example, rows 800 wide on a 400-wide page give a factor of 0.5,
          // and heights are left unchanged.
          g.scale(pageFormat.getImageableWidth()/maxWidth,1.0);
      }

      Component[] tabChildren = myTab.getComponents();
      // getLocation(point) writes into this single Point and returns it, so each p below is the
      // same object, overwritten per component.
      Point point = new Point();
      for (int i=0; i<tabChildren.length; i++) {

        if (tabChildren[i] instanceof JScrollPane) {
          JScrollPane sp = (JScrollPane) tabChildren[i];

          Container spView = (Container) sp.getViewport().getView();
          Component[] spViewChildren = spView.getComponents();
          Point spOffset = sp.getLocation();
          // Subtracting the first row's y lifts the slice to the pane's top. For example, with the
          // pane at y 40 and the first row at y 600, that row is drawn at 40.
          spOffset.y -= spViewChildren[myBeginIndex].getY();

          for (int j = myBeginIndex; j < myEndIndex; j++) {
            Point p = spViewChildren[j].getLocation(point);
            p.translate(spOffset.x, spOffset.y);
            g.translate(p.x, p.y);
            spViewChildren[j].print(g);
            // Undoing the translation after each component keeps every later component positioned
            // from the same origin.
            g.translate(-p.x, -p.y);
          }

        } else {
            // Components outside scroll panes are printed at their positions on every page of this
            // tab.
            Point p = tabChildren[i].getLocation(point);
            g.translate(p.x, p.y);
          tabChildren[i].print(g);
          g.translate(-p.x, -p.y);
        }
      }

      return Printable.PAGE_EXISTS;
    }

    /**
     * This method calculates the max width among the components in the Jtabbed pane.
     *
     * @return the maxWidth width of the component
     */
    double calMaxWidth(JComponent tab) {
      // Only rows in this page's slice are measured, and non-scroll components are ignored. A tab
      // with no scroll pane yields 0, so no scaling happens.
      Component[] tabChildren = tab.getComponents();
        double maxWidth = 0.0;
      for (int i=0; i<tabChildren.length; i++) {
        if (tabChildren[i] instanceof JScrollPane) {
          JScrollPane sp = (JScrollPane) tabChildren[i];

          Container spView = (Container) sp.getViewport().getView();
          Component[] spViewChildren = spView.getComponents();

          for(int j= myBeginIndex; j< myEndIndex; j++){
            if (spViewChildren[j].getWidth() > maxWidth) {
              maxWidth = spViewChildren[j].getWidth();
            }
          }
        }
      }

      return maxWidth;
    }
  }
}
