package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;

/**
 * Provides an interface to be implemented by a filter to be used for ABRCredentials
 */
public interface Filter
{
	/**
	 * Implement this to return true only when cert is to be passed through the filter to the caller
	 * @param cert the credential to check
	 * @return true if the cert should pass through the filter
	 */
	public boolean filter(ABRCredential cert);
}
