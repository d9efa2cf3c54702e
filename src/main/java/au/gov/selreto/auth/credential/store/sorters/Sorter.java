/*
 * Base for credential sorters: each subclass implements sort over a credential list and a pairwise
 * compare; SortOrder lists the two directions, ASC and DEC.
 */
package au.gov.selreto.auth.credential.store.sorters;

import au.gov.selreto.auth.credential.store.ABRCredential;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Sorter
{
  private final Logger m_logger = LoggerFactory.getLogger(Sorter.class);
  
  public static enum SortOrder
  {
    ASC, DEC;
  }
  
  public abstract List<ABRCredential> sort(List<ABRCredential> in);
  protected abstract int compare(ABRCredential lhs, ABRCredential rhs);
}
