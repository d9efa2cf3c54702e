/*
 * Orders credentials by a name chosen per credential type: given names for user credentials,
 * device name for device credentials. sort applies this comparison ascending through
 * Collections.sort, then returns the list itself for ASC or a reversed copy otherwise. compare
 * exposes the same ascending comparison so a CompositeSorter can find ties. Because the name is
 * picked per element, a user credential and a device credential can be compared with each other
 * directly.
 */
package au.gov.selreto.auth.credential.store.sorters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRDeviceCredential;
import au.gov.selreto.auth.credential.store.ABRUserCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an ABRCredential collection determined name (given name on user certificate or device name on device certificate) sorter
 * 
 * 
 */
public class Name1Sorter extends Sorter {
	
	private final Logger m_logger = LoggerFactory.getLogger(Name1Sorter.class);
	
	/**
	 * Anything other than SortOrder.ASC, null included, makes sort reverse its output.
	 */
	private SortOrder m_order = null;
	
	/**
	 * Create a new Name1Sorter
	 * @param order The SortOrder to apply to the sort
	 */
	public Name1Sorter(SortOrder order) {
		m_order = order;
	}
	
	@Override
	public List<ABRCredential> sort(List<ABRCredential> abrCredentials) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/Name1Sorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
		// Sorting is done in place on the caller's list, which is left ascending whichever order
		// is returned.
		List<ABRCredential> ret = abrCredentials;
		Collections.sort(ret, new Name1CertificateComparitor());
		
		if(m_order == SortOrder.ASC) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/Name1Sorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
			return ret;
		} else {
			List<ABRCredential> rev = new LinkedList<ABRCredential>();
			// Builds a new list from the last index down to the first; for [x, y] the result is
			// [y, x].
			for(int i = ret.size() - 1; i + 1 > 0; i--) {
				rev.add(ret.get(i));
			}
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/Name1Sorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
			return rev;
		}
	}
	
	/**
	 * Always ascending, because tie detection needs only to know whether the result is zero.
	 */
	@Override
	public int compare(ABRCredential abrCredential1, ABRCredential abrCredential2) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/Name1Sorter.compare()");
		int ret = new Name1CertificateComparitor().compare(abrCredential1, abrCredential2);
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/Name1Sorter.compare()");
		return ret;
	}
	
	private class Name1CertificateComparitor implements Comparator<ABRCredential> {
		
		private final Logger m_logger = LoggerFactory.getLogger(Name1CertificateComparitor.class);
		
		@Override
		public int compare(ABRCredential arg0, ABRCredential arg1) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/sorters/Name1Sorter$Name1CertificateComparitor.compare()");
			String name0 = null;
			String name1 = null;
			
			// The casts rely on getCredentialType matching the object's class. UserCredential must
			// come with an ABRUserCredential and DeviceCredential with an ABRDeviceCredential,
			// otherwise the cast throws ClassCastException.
			if(arg0.getCredentialType() == CredentialType.UserCredential) {
				name0 = ((ABRUserCredential)arg0).getGivenNames();	
			} else if(arg0.getCredentialType() == CredentialType.DeviceCredential) {
				name0 = ((ABRDeviceCredential)arg0).getDeviceName();	
			} else {
				// For any other credential type the error is logged and the name stays null.
				LoggingUtilities.log(Level.ERROR, m_logger, "Invalid credential type found in Name1Sorter");
			}
			if(arg1.getCredentialType() == CredentialType.UserCredential) {
				name1 = ((ABRUserCredential)arg1).getGivenNames();
			} else if(arg1.getCredentialType() == CredentialType.DeviceCredential) {
				name1 = ((ABRDeviceCredential)arg1).getDeviceName();	
			} else {
				LoggingUtilities.log(Level.ERROR, m_logger, "Invalid credential type found in Name1Sorter");
			}

			// String.compareTo orders by character value and is case-sensitive, so "Zoe" sorts
			// before "adam".
			int ret = name0.compareTo(name1);
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/sorters/Name1Sorter$Name1CertificateComparitor.compare()");
			return ret;
		}
		
	}

}
