/*
 * Orders credentials by family name. sort runs Collections.sort with the inner comparator, which
 * ranks user credentials by family name and treats device credentials as an empty name. It then
 * returns either the sorted list itself or a reversed copy, depending on the order fixed at
 * construction. The public compare builds a fresh comparator per call, so it gives the same
 * pairwise result that sort uses.
 */
package au.gov.selreto.auth.credential.store.sorters;

import static au.gov.selreto.auth.utilities.LoggingUtilities.Level.ERROR;
import static au.gov.selreto.auth.utilities.LoggingUtilities.Level.TRACE;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRUserCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Name2Sorter extends Sorter {
  private final Logger m_logger = LoggerFactory.getLogger(Name2Sorter.class);
  
  /**
   * Set once in the constructor; any value other than ASC, including null, takes the descending
   * path in sort.
   */
  private Sorter.SortOrder m_order = null;
  
  public Name2Sorter(Sorter.SortOrder order) { 
    m_order = order;
  }

  public List<ABRCredential> sort(List<ABRCredential> credentials)
  {
    LoggingUtilities.log(TRACE, m_logger, "Entering", 
        "au/gov/selreto/auth/credential/store/sorters/Name2Sorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
    
    // No copy is made: the caller's list is sorted in place, and on the ASC path that same object
    // is returned.
    List<ABRCredential> out = credentials;
    Collections.sort(out, new Name2CertificateComparitor());

    if (m_order == Sorter.SortOrder.ASC)
    {
      LoggingUtilities.log(TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/sorters/Name2Sorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");

      return out;
    }
    else
    {
      // descending order: copy the ascending result in reverse
      List<ABRCredential> out_asc = new LinkedList<ABRCredential>();
      // The condition i + 1 > 0 is i >= 0, so index 0 is included; sorted [A, B, C] gives i = 2,
      // 1, 0 and yields [C, B, A], while the input list stays ascending.
      for (int i = out.size() - 1; i + 1 > 0; i--)
        out_asc.add(out.get(i));

      LoggingUtilities.log(TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/sorters/Name2Sorter.sort(Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");

      return out_asc;
    }
  }
    
  public int compare(ABRCredential lhs_credential, ABRCredential rhs_credential)
  {
    LoggingUtilities.log(TRACE, m_logger, "Entering", 
        "au/gov/selreto/auth/credential/store/sorters/Name2Sorter.compare()");

    // The comparator holds no state beyond its logger, so a new one per call gives the same
    // results that sort gets.
    Name2CertificateComparitor comparator = new Name2CertificateComparitor();
    int compare = comparator.compare(lhs_credential, rhs_credential);

    LoggingUtilities.log(TRACE, m_logger, "Exiting ", 
        "au/gov/selreto/auth/credential/store/sorters/Name2Sorter.compare()");

    return compare;
  }

  private class Name2CertificateComparitor
    implements Comparator<ABRCredential>
  {
    private final Logger m_logger = LoggerFactory.getLogger(Name2CertificateComparitor.class);
    
    public int compare(ABRCredential lhs_credential, ABRCredential rhs_credential)
    {
      LoggingUtilities.log(TRACE, m_logger, "Entering", 
          "au/gov/selreto/auth/credential/store/sorters/Name2Sorter$Name2CertificateComparitor.compare()");

      String lhs_name = null;
      String rhs_name = null;

      // Device credentials compare as an empty name, so they sort ahead of any user with a
      // non-empty family name.
      if (lhs_credential.getCredentialType() == CredentialType.UserCredential)
      {
        ABRUserCredential lhs_user_credential = (ABRUserCredential) lhs_credential;
        lhs_name = lhs_user_credential.getFamilyName();
      }
      else if (lhs_credential.getCredentialType() == CredentialType.DeviceCredential)
      {
        lhs_name = "";
      }
      else
      {
        LoggingUtilities.log(ERROR, m_logger, "Invalid credential type found in Name2Sorter");
      }

      if (rhs_credential.getCredentialType() == CredentialType.UserCredential)
      {
        ABRUserCredential rhs_user_credential = (ABRUserCredential) rhs_credential;
        rhs_name = rhs_user_credential.getFamilyName();
      }
      else if (rhs_credential.getCredentialType() == CredentialType.DeviceCredential)
      {
        rhs_name = "";
      }
      else
      {
        LoggingUtilities.log(ERROR, m_logger, "Invalid credential type found in Name2Sorter");
      }

      // String.compareTo is case-sensitive by UTF-16 code unit, so "Zed" sorts before "adams"
      // because 'Z' is 90 and 'a' is 97. A name left null by an unrecognised credential type on
      // either side makes this call throw NullPointerException.
      int compare = lhs_name.compareTo(rhs_name);

      LoggingUtilities.log(TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/sorters/Name2Sorter$Name2CertificateComparitor.compare()");

      return compare;
    }
  }
}
