package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A way of chaining filters. An instance of this can be passed into methods of ABRKeystore in order to filter
 * data in any of the ways provided to this CompositeFilter. If any filter in the composite returns false, the
 * CompositeFilter will return false. Therefore it acts as an AND of the filters.
 */
public class CompositeFilter implements Filter
{
	private final Logger	m_logger	= LoggerFactory.getLogger(CompositeFilter.class);

	List<Filter>			m_filters	= null;

	/**
	 * The list is kept by reference, not copied, so later changes to it change this filter. An
	 * empty list lets every credential through.
	 */
	public CompositeFilter(List<Filter> filters)
	{
		m_filters = filters;
	}

	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/CompositeFilter.filter()");

		// Evaluation stops at the first filter returning false and later filters are not called,
		// so list order affects both cost and any side effects.
		for (int i = 0; i < m_filters.size(); i++)
		{
			if (m_filters.get(i).filter(cert) == false)
			{
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/CompositeFilter.filter()");
				return false;
			}
		}
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/CompositeFilter.filter()");
		return true;
	}
}
