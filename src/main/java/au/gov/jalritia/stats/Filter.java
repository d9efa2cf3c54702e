package au.gov.jalritia.stats;

/**
 * Tests one element. The test may throw; FilterIterator turns any failure into
 * NoSuchElementException.
 */
public interface Filter {

	/**
	 * Tells whether the given object passes this filter
	 * @param ds
	 * @return true if the object is accepted
	 * @throws Exception
	 */
	public boolean accept(Object ds) throws Exception;
	
	
}
