/*
 * Orders a list of credentials by organisation ABN, ascending or descending as chosen at
 * construction, and exposes the same ABN comparison so a CompositeSorter can spot ties. Sorting
 * always runs the ascending comparator first. Descending order is then produced by copying the
 * sorted list backwards into a new list. Both sort and compare build a fresh instance of the
 * private comparator, which compares the values returned by getOrganisationABN.
 */
package au.gov.selreto.auth.credential.store.sorters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an ABRCredential collection ABN sorter
 * 
 * 
 */
public class ABNSorter extends Sorter {

	private final Logger m_logger = LoggerFactory.getLogger(ABNSorter.class);
	
	/**
	 * Only SortOrder.ASC keeps ascending order; any other value, null included, makes sort return
	 * the reversed list.
	 */
	private SortOrder m_order = null;
	
	/**
	 * Create a new ABNSorter
	 * @param order The sort order to use
	 */
	public ABNSorter(SortOrder order) {
		m_order = order;
	}
	
	@Override
	public List<ABRCredential> sort(List<ABRCredential> abrCredentials) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/ABNSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
		// Not a copy: Collections.sort below reorders the caller's list in place, so the caller
		// sees ascending order even when a reversed list is returned.
		List<ABRCredential> ret = abrCredentials;
		Collections.sort(ret, new ABRCredentialComparitor());
		
		if(m_order == SortOrder.ASC) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/ABNSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
			return ret;
		} else {
			List<ABRCredential> rev = new LinkedList<ABRCredential>();
			// The condition i + 1 > 0 is the same as i >= 0; for three items i runs 2, 1, 0, so
			// the last item comes first. Reversing also flips the relative order of equal ABNs,
			// which the stable sort had preserved.
			for(int i = ret.size() - 1; i + 1 > 0; i--) {
				rev.add(ret.get(i));
			}
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/ABNSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
			return rev;
		}
	}

	/**
	 * Ignores m_order and always gives the ascending comparison; tie detection only asks whether
	 * the result is zero, which is the same in either direction.
	 */
	@Override
	public int compare(ABRCredential abrCredential1, ABRCredential abrCredential2) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/ABNSorter.compare()");
		int ret = new ABRCredentialComparitor().compare(abrCredential1, abrCredential2);
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/ABNSorter.compare()");
		return ret;
	}
	
	private class ABRCredentialComparitor implements Comparator<ABRCredential> {		
		
		private final Logger m_logger = LoggerFactory.getLogger(ABRCredentialComparitor.class);
		
		@Override
		public int compare(ABRCredential arg0, ABRCredential arg1) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/ABNSorter$ABRCredentialComparitor.compare()");
			int ret = arg0.getOrganisationABN().compareTo(arg1.getOrganisationABN());
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/ABNSorter$ABRCredentialComparitor.compare()");
			return ret;
		}
		
	}

}
