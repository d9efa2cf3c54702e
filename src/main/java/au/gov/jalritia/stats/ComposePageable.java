/*
 * Joins several Pageable documents into one continuous page sequence for printing. Each added
 * child is wrapped in a ChildProxy that records the global index of its first page. Lookups scan
 * the proxies in order to find the one that owns a page, then translate the global index into the
 * child's own index. When page numbering is enabled, fetching a page's Printable first sets the
 * page-number token to the 1-based page and pushes this header down to every child that accepts
 * one.
 */
package au.gov.jalritia.stats;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComposePageable extends BaseHeaderPageable implements Pageable {
	public void add(Pageable child) {
		// The new child starts where the running total ends: after a 3-page child, a 2-page child
		// starts at index 3 and covers global pages 3 and 4.
		myChildProxies.add(new ChildProxy(myNumberOfPages, child));
		
		myNumberOfPages += child.getNumberOfPages();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getNumberOfPages()
	 */
	public int getNumberOfPages() {
		return myNumberOfPages;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int pageIndex)
	throws IndexOutOfBoundsException {
		return getChildProxy(pageIndex).getPageFormat(pageIndex);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPrintable(int)
	 */
	public Printable getPrintable(int pageIndex)
	throws IndexOutOfBoundsException {
		// The token is updated on each request, before the child's Printable is returned, so it
		// holds the number of the page being fetched.
		if (myControlsPageNumbering) {
			addTokenReplacement(PAGE_NUMBER, Integer.toString(pageIndex + 1));
			set(this);
		}
		
		return getChildProxy(pageIndex).getPrintable(pageIndex);
	}
	
	public void setControlsPageNumbering(boolean controls) {
		myControlsPageNumbering = controls;
	}
	
	private List myChildProxies = new ArrayList();
	private int myNumberOfPages = 0;
	private boolean myControlsPageNumbering = false;
	
	/**
	 * Scans in the order children were added; an index outside 0 to getNumberOfPages()-1 matches
	 * no proxy (while the children's page counts stay as they were when added) and raises the
	 * exception with 1-based numbers.
	 */
	private ChildProxy getChildProxy(int pageIndex)
	throws IndexOutOfBoundsException {
		Iterator i = myChildProxies.iterator();
		while (i.hasNext()) {
			ChildProxy proxy = (ChildProxy)i.next();
			
			if (proxy.hasPage(pageIndex)) {
				return proxy;
			}
		}
		
		throw new IndexOutOfBoundsException(
			"Requested page " + (pageIndex + 1) +
			", but there are only " + getNumberOfPages() + " pages.");
		
	}
	
	public void set(HeaderPageable header) {
		super.set(header);
		
		Iterator i = myChildProxies.iterator();
		while (i.hasNext()) {
			ChildProxy proxy = (ChildProxy)i.next();
			
			if (proxy.getComposedPageable() instanceof HeaderPageable) {
				((HeaderPageable)proxy.getComposedPageable()).set(header);
			}
		}		

	}

	public static final String FORM_CODE = "<form_code>";
	public static final String FORM_NAME = "<form_name>";
	public static final String PAGE_NUMBER = "<page_number>";
	public static final String PAGE_COUNT = "<page_count>";	
	
	/**
	 * Returns itself as the Printable so that the global-to-child index translation happens at
	 * print time; for example, global page 4 in a proxy starting at 3 prints the child's page 1.
	 */
	private class ChildProxy extends BaseHeaderPageable
	implements Pageable, Printable {
		
		ChildProxy(int startingPageIndex, Pageable child) {
			myStartingPageIndex = startingPageIndex;
			myPageable = child;
		}
		
		Pageable getComposedPageable() { return myPageable; }
		
		public int getNumberOfPages() {
			return getComposedPageable().getNumberOfPages();
		}
		
		public PageFormat getPageFormat(int pageIndex)
		throws IndexOutOfBoundsException {
			return getComposedPageable().getPageFormat(
				getChildPageIndex(pageIndex));
		}
		
		public Printable getPrintable(int pageIndex)
		throws IndexOutOfBoundsException {
			return this;
		}
		
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		throws PrinterException {
			int childPageIndex = getChildPageIndex(pageIndex);
			Printable child = myPageable.getPrintable(childPageIndex);
			return child.print(graphics, pageFormat, childPageIndex);
		}
		
		int getChildPageIndex(int pageIndex) {
			return pageIndex - myStartingPageIndex;
		}
		
		boolean hasPage(int pageIndex) {
			int childPageIndex = getChildPageIndex(pageIndex);
			return 0 <= childPageIndex && childPageIndex < getNumberOfPages();
		}
		
		private int myStartingPageIndex;
		private Pageable myPageable;
	}
}
