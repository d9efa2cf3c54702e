/*
 * Matches user credentials whose certificate subject carries a DN qualifier equal to the given
 * person ID. The subject is rendered in RFC 1779 form, reparsed with Bouncy Castle's X509Name, and
 * the first DN_QUALIFIER value is compared by exact equals; other credential types and subjects
 * without that attribute are rejected.
 */
package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for filtering credentials based on Person ID. Instances of this can be passed into
 * methods of ABRKeystore in order to filter by Person ID.
 */
public class PersonIDFilter implements Filter
{
	private final Logger m_logger = LoggerFactory.getLogger(PersonIDFilter.class);

	String m_personID = null;

	public PersonIDFilter(String personID)
	{
		m_personID = personID;
	}

	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/PersonIDFilter.filter()");

		boolean retval = false;

		// Only user credentials can match; device and any other types return false before the
		// certificate is read.
		if (cert.getCredentialType() != CredentialType.UserCredential)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/PersonIDFilter.filter()");
			return retval;
		}

		String name = cert.getX509Certificate().getSubjectX500Principal().getName("RFC1779");

		// Parsing with reverse set to false keeps the attribute order of the RFC 1779 string, and
		// DefaultLookUp maps attribute names to their OIDs.
		X509Name x509Name = new X509Name(false, X509Name.DefaultLookUp, name);
		Vector oids = x509Name.getOIDs();
	
		// get the location of the DN_QUALIFIER component of the DN 
		int i = oids.indexOf(X509Name.DN_QUALIFIER);
		if (i < 0)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/PersonIDFilter.filter()");
			return retval;
		}
		// getOIDs and getValues are parallel vectors, so the index found for DN_QUALIFIER selects
		// its value; when the subject holds several DN qualifiers, indexOf picks the first.
		Vector values = x509Name.getValues();
		String val = (String)values.elementAt(i);
		
		if (val.equals(m_personID))
			retval = true;
		if (retval == true)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "PersonIDFilter - filter(ABRCredential cert), cert personID was the same as constructor personID");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/PersonIDFilter.filter()");

		}
		else 
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "PersonIDFilter - filter(ABRCredential cert), cert personID was not the same as constructor personID");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/PersonIDFilter.filter()");
		}
		return retval;
	}
}
