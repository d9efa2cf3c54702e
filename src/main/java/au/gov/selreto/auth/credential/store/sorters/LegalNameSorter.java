/*
 * Orders credentials by organisation legal name in the direction given at construction, and offers
 * the matching comparison for tie detection by a CompositeSorter. sort applies the private
 * comparator through Collections.sort. It then returns the sorted list itself, or builds a
 * reversed copy for any order other than ASC. compare runs the same comparator, so it always
 * reflects ascending order regardless of m_order.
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
 * This class is an ABRCredential collection legal name sorter
 * 
 * 
 */
public class LegalNameSorter extends Sorter {
	
	private final Logger m_logger = LoggerFactory.getLogger(LegalNameSorter.class);
	
	/**
	 * Null or any value other than ASC yields descending output.
	 */
	private SortOrder m_order = null;
	
	/**
	 * Create a new LegalNameSorter
	 * @param order The SortOrder to apply to the sorting
	 */
	public LegalNameSorter(SortOrder order) {
		m_order = order;
	}
	
	@Override
	public List<ABRCredential> sort(List<ABRCredential> abrCredentials) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/LegalNameSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
		// The same list object the caller passed; it is sorted in place and stays ascending even
		// on the descending path.
		List<ABRCredential> ret = abrCredentials;
		Collections.sort(ret, new LegalNameCertificateComparitor());
		
		if(m_order == SortOrder.ASC) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/LegalNameSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
			return ret;
		} else {
			LoggingUtilities.log(Level.TRACE, m_logger, "LegalNameSorter - sort, reversing order of sorting");
			List<ABRCredential> rev = new LinkedList<ABRCredential>();
			// Walks from the last index down to 0, since i + 1 > 0 means i >= 0; for example,
			// names [A, B, C] come out as [C, B, A]. An empty list skips the loop and gives an
			// empty result.
			for(int i = ret.size() - 1; i + 1 > 0; i--) {
				rev.add(ret.get(i));
			}
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/LegalNameSorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
			return rev;
		}
	}

	@Override
	public int compare(ABRCredential abrCredential1, ABRCredential abrCredential2) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/LegalNameSorter.compare()");
		int ret = new LegalNameCertificateComparitor().compare(abrCredential1, abrCredential2);
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/LegalNameSorter.compare()");
		return ret;
	}
	
	/**
	 * Compares the values of getOrganisationLegalName with their own compareTo. A new instance is
	 * created on each call to sort or compare and holds no state beyond its logger.
	 */
	private class LegalNameCertificateComparitor implements Comparator<ABRCredential> {
		
		private final Logger m_logger = LoggerFactory.getLogger(LegalNameCertificateComparitor.class);

		@Override
		public int compare(ABRCredential arg0, ABRCredential arg1) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/LegalNameSorter$LegalNameCertificateComparitor.compare()");

			int ret = arg0.getOrganisationLegalName().compareTo(arg1.getOrganisationLegalName());
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/LegalNameSorter$LegalNameCertificateComparitor.compare()");

			return ret;
		}
		
	}

}
