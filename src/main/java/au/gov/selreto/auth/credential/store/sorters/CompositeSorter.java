/*
 * Sorts credentials by several keys in priority order, using each Sorter both to order the list
 * and to detect ties. multiSort sorts by the first sorter, then walks neighbouring pairs. It
 * gathers each run of elements that compare equal and recursively sorts only that run with the
 * remaining sorters. Elements outside a run are copied in place, so the first key decides the
 * overall order and later keys only break its ties. Recursion stops when no sorters remain or
 * fewer than two credentials are left.
 */
package au.gov.selreto.auth.credential.store.sorters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class sorts a collection of ABRCredential objects based on multiple sorting fields.
 * 
 */

public class CompositeSorter extends Sorter {
	
	private final Logger m_logger = LoggerFactory.getLogger(CompositeSorter.class);
	
	/**
	 * The first sorter is the primary key and each later one only breaks ties left by those before
	 * it.
	 */
	private List<Sorter> m_sorters = null;
	
	/**
	 * Create a new CompositeSorter
	 * @param sorters The list of Sorters (in order of sorting hierarchy)
	 */
	public CompositeSorter(List<Sorter> sorters) {
		m_sorters = sorters;
	}
	
	public List<ABRCredential> sort(List<ABRCredential> abrCredentials) {
		
		List<ABRCredential> ret;
		
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
		ret = multiSort(m_sorters, abrCredentials);
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
		
		return ret;
	}
	
	/**
	 * Sort list of certificates as per the multiple fields and return the list
	 * @param sorters A list of Sorters to be used in the sorting
	 * @param abrCredentialList The list of ABRCredential object to be sorted
	 * @return A sorted list of ABRCredential objects
	 */
	private List<ABRCredential> multiSort(List<Sorter> sorters, List<ABRCredential> abrCredentialList) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.multiSort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/sorters/Sorter;>;Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
		
		List<ABRCredential> ret;
		
		// With no sorters left, the list comes back in whatever order the earlier levels gave it.
		if(sorters.size() == 0) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Reached end of sorters list in CompositeSorter - multiSort, end of recursion");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.multiSort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/sorters/Sorter;>;Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
			return abrCredentialList;
		} else {
			// A list of zero or one element is already ordered; returning here also keeps the pair
			// loop below from reading an empty list.
			if(abrCredentialList.size() < 2) {
				LoggingUtilities.log(Level.TRACE, m_logger, "No more certs to sort in CompositeSorter - multiSort, end of recursion");
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.multiSort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/sorters/Sorter;>;Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
				return abrCredentialList;
			} else { // there are more sorters to process and multiple certificates to sort
				List<ABRCredential> mergedList = new LinkedList<ABRCredential>();
				List<ABRCredential> sortedList = null;
				List<ABRCredential> pausedList = null;
				List<ABRCredential> singleList = null;
				
				// The shown sorters reorder the given list in place and return either it or a new
				// reversed list; only the returned list is read from here on.
				sortedList = sorters.get(0).sort(abrCredentialList);
				pausedList = new LinkedList<ABRCredential>();
				// Example with ABNs [1, 2, 2, 3]: at i=0 the pair differs with no open run, so 1
				// is appended. At i=1 the pair ties, so the run becomes [2, 2]. At i=2 the pair
				// differs with a run open, so the run is sorted by the next sorters and appended.
				// The final 3 is handled after the loop.
				for(int i = 0; i < sortedList.size() - 1; i++){
					if(0 == sorters.get(0).compare(sortedList.get(i), sortedList.get(i + 1))) {
						// Element i joins only when it starts a run; otherwise it was already
						// added as element i+1 in the previous step, so nothing is duplicated.
						if(pausedList.size() == 0) {
							pausedList.add(sortedList.get(i));
						}
						pausedList.add(sortedList.get(i+1));
					} else if(pausedList.size() > 0) {
						singleList = multiSort(sorters.subList(1, sorters.size()), pausedList);
						pausedList = new LinkedList<ABRCredential>();
						for(int j = 0; j < singleList.size(); j++) {
							mergedList.add(singleList.get(j));
						}
					} else {
						mergedList.add(sortedList.get(i));
					}
				}
				// The last element is never appended inside the loop: it is either the tail of an
				// open run or a lone element added in the else branch.
				if(pausedList.size() > 0) {
					// Runs are sorted with a subList view of the remaining sorters, which leaves
					// m_sorters itself unchanged.
					singleList = multiSort(sorters.subList(1, sorters.size()), pausedList);
					pausedList = new LinkedList<ABRCredential>();
					for(int j = 0; j < singleList.size(); j++) {
						mergedList.add(singleList.get(j));
					}
				} else {
					mergedList.add(sortedList.get(sortedList.size() - 1));
				}
				
				ret = mergedList;
			}
		}
		
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.multiSort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/sorters/Sorter;>;Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
		return ret;
	}
	
	@Override
	protected int compare(ABRCredential abrCredential1, ABRCredential abrCredential2) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.compare()");
		
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/CompositeSorter.compare()");

		return -1;
	}

}
