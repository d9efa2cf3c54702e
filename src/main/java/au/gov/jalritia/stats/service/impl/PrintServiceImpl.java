package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.BaseHeaderPageable;
import au.gov.jalritia.stats.ComposePageable;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.service.PrintService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Builds one Pageable from every tab of a tabbed pane, with a shared header, footer and page
 * numbering across all tabs.
 */
public class PrintServiceImpl implements PrintService
{
    StatsProperties properties=null;
        
    public PrintServiceImpl(StatsProperties properties)
    {
        super();
        this.properties=properties;
    }
    
    /**
     * Pages are laid out before the print dialog opens, so the page count and break points come
     * from the component layout at this moment. Nothing is printed if the user cancels the dialog.
     */
    public void printTabbedPane(JTabbedPane tabbedPane) throws Exception
    {
        try 
        {
            PrinterJob job = PrinterJob.getPrinterJob();
            PageFormat portrait=job.defaultPage();

            job.setPageable(getPageable(portrait, tabbedPane));
            
            if (job.printDialog() ) 
            {
                job.print();
            }// end if

        } 
        catch (Exception e) 
        {
            throw e;
        } // end try/catch
    }// end printTabbedPane()
    
    private Pageable getPageable(PageFormat pageFormat, JTabbedPane tabbedPane) throws EciClientException
    {
        ComposePageable outerComposePageable=new ComposePageable();
        outerComposePageable.setControlsPageNumbering(true);//it seems that this has to be done before adding a pageable so that it can override the pageNumbering that may be setup in that pageable.
        for (int i=0;i<tabbedPane.getTabCount(); i++)
        {            
            // Every tab component must be a JComponent, or this cast throws ClassCastException.
            JComponent tab=(JComponent) tabbedPane.getComponentAt(i);
            outerComposePageable.add(getOneTabPageable(pageFormat, tab));
        }//end for each tab
        
        String headerText=properties.getProperty("validation.page.header.text","Validation Warnings and Errors");
        if (headerText.length()>0)//headerText is empty when set to an empty value in properties
            outerComposePageable.setHeader(headerText);
        outerComposePageable.setHeaderAlignment(1);
        String footerText=properties.getProperty("validation.page.footer.text","Page <page_number> of <page_count>");
        if (footerText.length()>0)    
            outerComposePageable.addCenterFooter(footerText);
        // This runs after all tabs are added, so the count covers every page. Any page added later
        // would not be included in the replaced text.
        outerComposePageable.addTokenReplacement("<page_count>", Integer.toString(outerComposePageable.getNumberOfPages() ));
            
        return outerComposePageable;
    }//end getPageable(PageFormat pageFormat, JTabbedPane tabbedPane)    
    
    /**
     * Only JScrollPane children of the tab are split into pages. A tab with none, or with only
     * empty views, contributes no pages.
     */
    private Pageable getOneTabPageable(PageFormat pageFormat, JComponent tab)
    {
        ComposePageable oneTabComposePageable=new ComposePageable();
        //each JScrollPane child of the tab is split into pages: a new page is started whenever the
        //   view children from the current page start would no longer fit into the imageable height
        Component[] tabChildren=tab.getComponents();
        for (int tabChildIdx=0; tabChildIdx<tabChildren.length ; tabChildIdx++)
            if (tabChildren[tabChildIdx] instanceof JScrollPane)
            {
                JScrollPane scrollpane=(JScrollPane) tabChildren[tabChildIdx];
                Container view=(Container) scrollpane.getViewport().getView();
                Component[] viewChildren=view.getComponents();
                
                int beginIdx=0;
                for (int viewChildIdx=0; viewChildIdx<viewChildren.length ; viewChildIdx++)
                {
                    // This reserves 60 units for header and footer. For example, with an imageable
                    // height of 648 and a scroll pane at y 20, a child whose bottom is more than 568
                    // below the top of the page's first child starts a new page.
                    int pageHeaderAndFooterHeight=60;
                    if (viewChildIdx>beginIdx && pageHeaderAndFooterHeight + scrollpane.getY()+viewChildren[viewChildIdx].getY()+viewChildren[viewChildIdx].getHeight()-viewChildren[beginIdx].getY() > pageFormat.getImageableHeight())
                    {
                        // The page covers the half-open range from beginIdx up to but not
                        // including viewChildIdx, so the current child becomes the first child of
                        // the next page.
                        oneTabComposePageable.add(new OnePagePageable(pageFormat, tab, beginIdx, viewChildIdx, scrollpane));
                        beginIdx=viewChildIdx;
                    }
                }
                // This adds the children left over after the last break. It is false only when the
                // view has no children.
                if (beginIdx<viewChildren.length)
                {
                    oneTabComposePageable.add(new OnePagePageable(pageFormat, tab, beginIdx, viewChildren.length, scrollpane));
                }
            }                        

        return oneTabComposePageable;
    }
    
    /**
     * One printed page showing a half-open range of scroll pane view children. The indices were
     * fixed when the pages were built, so the view must still hold those children when printing.
     */
    class OnePagePageable extends BaseHeaderPageable implements Pageable, Printable
    {
        private final PageFormat myPageFormat;
        private final JComponent myTab;//this is the tab within the tabbed pane
        private final int myBeginIndex, myEndIndex;
        private JScrollPane myScrollPane;//the scroll pane whose children this page shows, or null for every scroll pane
       
        OnePagePageable(PageFormat pageFormat, JComponent tab, int beginIndex, int endIndex)
        {     
            super();
            this.myPageFormat=pageFormat;
            this.myTab=tab;
            this.myBeginIndex=beginIndex;
            this.myEndIndex=endIndex;
        }//end constructor

        OnePagePageable(PageFormat pageFormat, JComponent tab, int beginIndex, int endIndex, JScrollPane scrollPane)
        {
            this(pageFormat, tab, beginIndex, endIndex);
            this.myScrollPane=scrollPane;
        }//end constructor
        
        public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
        {
            return myPageFormat;
        }
        public int getNumberOfPages() 
        {
            return 1;
        }
        public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
        {
            return this;
        }
    
        //PRINT takes the scroll pane view children from beginIndex to endIndex, together with the
        //   other children of the tab, and prints them onto a single page below the header,
        //   translating the graphics origin to each child's location.
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
        {
            // Any index other than 0 is reported as missing, because this pageable has exactly one
            // page.
            if (pageIndex!=0) return Printable.NO_SUCH_PAGE;//only one page

            Graphics2D g=(Graphics2D) graphics;

            // The origin moves into the imageable area first, so the header and footer are drawn
            // inside the margins.
            g.translate(pageFormat.getImageableX(),pageFormat.getImageableY());

            float headerAndFooterHeight=printHeaderAndFooter(g, pageFormat.getImageableWidth(), pageFormat.getImageableHeight());         
            // Content starts below the height returned for the header and footer.
            g.translate(0.0, headerAndFooterHeight);

//Scale page width to fit but wrap text will still go off page
            if (myTab.getWidth()>pageFormat.getImageableWidth())
            {
                // Only x is scaled. For example, a tab 900 wide on a 450 imageable width prints at
                // half width and full height.
                g.scale(pageFormat.getImageableWidth()/myTab.getWidth(),1);                    
            }

            Component[] tabChildren=myTab.getComponents();
            // The same Point is reused as the out-parameter for every getLocation call. Each call
            // overwrites it before use.
            Point point=new Point();
            for (int tabChildIdx=0; tabChildIdx<tabChildren.length ; tabChildIdx++)
            {
                if (tabChildren[tabChildIdx] instanceof JScrollPane)
                {
                    if (myScrollPane!=null && tabChildren[tabChildIdx]!=myScrollPane) continue;//other scroll panes have their own pages
                    JScrollPane scrollpane=(JScrollPane) tabChildren[tabChildIdx];
                    Container view=(Container) scrollpane.getViewport().getView();
                    
                    Component[] viewChildren=view.getComponents();
                    Point scrollPanePoint=scrollpane.getLocation();
                    //offset from the scrollpane location so that the first child of this page starts at the scrollpane location
                    scrollPanePoint.y-=(viewChildren[myBeginIndex].getY());
                    for (int viewChildIdx=myBeginIndex; viewChildIdx<myEndIndex ; viewChildIdx++)
                    {
                        Point childPoint=viewChildren[viewChildIdx].getLocation(point);
                        childPoint.translate(scrollPanePoint.x, scrollPanePoint.y);

                        g.translate(childPoint.x, childPoint.y);//shift for the child location
                        viewChildren[viewChildIdx].print(g);
                        g.translate(-childPoint.x, -childPoint.y);//shift back for next iteration
                    }//end for each label in scrollpane for this page
                }
                else//other tab children are printed at their own location
                {
                    // Non-scroll children print at their own location on every page of this tab.
                    Point childPoint=tabChildren[tabChildIdx].getLocation(point);
                    g.translate(childPoint.x, childPoint.y);//shift for the child location
                    tabChildren[tabChildIdx].print(g);
                    g.translate(-childPoint.x, -childPoint.y);//shift back for next iteration
                }
            }//next tab child

            return Printable.PAGE_EXISTS;
        }//end print(Graphics g, PageFormat pageFormat, int pageIndex) 
    }//end one page pageable class

} // end class PrintServiceImpl
