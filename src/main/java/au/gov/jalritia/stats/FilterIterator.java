/*
 * Wraps an iterator and yields only the elements the Filter accepts. hasNext advances the
 * underlying iterator to the next accepted element and caches it. next returns that cached element
 * without advancing, so each next must follow a hasNext call. Exceptions from the filter or the
 * source are rethrown as NoSuchElementException carrying the stack trace.
 */
package au.gov.jalritia.stats;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilterIterator implements Iterator {
	private final Filter filter;
	private final Iterator iterator; 
	
	/**
	 * Iterates over the elements of the given iterator that the filter accepts
	 */
	public FilterIterator(Filter filter, Iterator iterator) {
		this.filter = filter;
		this.iterator = iterator;
	}
	
	public boolean hasNext() {
		try {
			while (iterator.hasNext()) {
				next = iterator.next();
				
				if (filter.accept(next)) {
					return true;
				}
			}
		}
		catch (Throwable t) {
			throw new NoSuchElementException(
				"Can't access next item. Nested exception:\n" +
					StatsUtil.getStackTrace(t));
		}
		
		next = null;
		return false;
	}
	
	private Object next = null;
	public Object next() {
		// An accepted null element can't be told apart from the end and makes next throw.
		if (next == null) {
			throw new NoSuchElementException();
		}
		
		return next;
	}
	
	public void remove() {
		iterator.remove();
	}
}
