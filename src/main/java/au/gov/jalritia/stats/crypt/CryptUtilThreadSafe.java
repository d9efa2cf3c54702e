/*
 * Serves keys and certificates using settings copied once from D2aServerProperties into final
 * fields. It reloads the keystore file with the "BC" provider on every getKeyAndCertificates or
 * getTrustedAnchors call, and keeps the loaded KeyStore only in local variables. Each load is
 * counted and timed through Yammer metrics. getInstance(D2aServerProperties) creates the shared
 * instance; the no-argument getInstance, which getCRLInputStream uses, returns null until that has
 * run.
 */
package au.gov.jalritia.stats.crypt;

import au.gov.jalritia.stats.D2aServerProperties;
import au.gov.jalritia.stats.StatsException;

import com.yammer.metrics.Metrics;
import com.yammer.metrics.core.Counter;
import com.yammer.metrics.core.MetricName;
import com.yammer.metrics.core.Timer;
import com.yammer.metrics.core.TimerContext;

import sydavel.security.components.CertUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang.StringUtils;

public class CryptUtilThreadSafe {

  public static final String DIGEST_ALGORITHM = "MD5";
  private static CryptUtilThreadSafe ourInstance = null;     //Singleton

  /**
   * All three counters and the timer are registered in the default Metrics registry under group
   * "apra.metrics". The timer reports durations and rates in milliseconds.
   */
  final Counter getTrustedAnchorsCount = Metrics.newCounter(new MetricName("apra.metrics", "CryptUtilThreadSafe", "getTrustedAnchorsCount"));
  final Counter getKeyStoreCount = Metrics.newCounter(new MetricName("apra.metrics", "CryptUtilThreadSafe", "getKeyStoreCount"));
  final Counter getKeyAndCertificatesCount = Metrics.newCounter(new MetricName("apra.metrics", "CryptUtilThreadSafe", "getKeyAndCertificatesCount"));
  final Timer getKeyStoreTimer = Metrics.newTimer(new MetricName("apra.metrics", "CryptUtilThreadSafe", "getKeyStoreTimer"),
          TimeUnit.MILLISECONDS, TimeUnit.MILLISECONDS);
  private final String applicationHome;
  private final String cipherApraServerAlias;
  private final String cipherKeystorePassword;
  private final String cipherKeystorePath;
  private final String cipherKeystoreType;
  private final String cryptCrlListPath;

  /**
   * Takes the first CN from the RFC 2253 subject, matched case-insensitively, and falls back to
   * the whole subject string when there is no CN or the name cannot be parsed.
   */
  public static String getCommonName(X509Certificate cert) {
    String dn = cert.getSubjectX500Principal().getName();
    try {
      for (Rdn rdn : new LdapName(dn).getRdns()) {
        if ("CN".equalsIgnoreCase(rdn.getType())) {
          return rdn.getValue().toString();
        }
      }
    } catch (InvalidNameException e) {
      // fall back to the full subject name
    }
    return dn;
  }

  public static List<String> getPossibleABNs(X509Certificate cert) {
    // TODO pull the possible ABNs from a certificate extension; for now only the subject DN is returned
    List<String> ret = new ArrayList<String>();
    // getSubjectDN().toString() is provider-formatted, so this string can differ from the RFC 2253
    // form that getCommonName parses.
    ret.add(cert.getSubjectDN().toString());
    return ret;
  }

  /**
   * A blank setting throws StatsException before any connection is made. A malformed URL or a
   * failed connection is reported as the same StatsException. A non-HTTP URL fails the cast with
   * ClassCastException. The caller owns the returned open stream and must close it.
   */
  public static InputStream getCRLInputStream() throws Exception {
    CryptUtilThreadSafe cu = CryptUtilThreadSafe.getInstance();
	InputStream myCRLStream = null;	
    try {
    	String mainCRL = cu.getCryptCrlListPath(); 
		if(StringUtils.isBlank(mainCRL))
			throw new StatsException("Please set property for the cryptCrlListPath.");
		 
		URL myURL = new URL( mainCRL );
		HttpURLConnection myConnection = (HttpURLConnection) myURL.openConnection();
		myCRLStream = myConnection.getInputStream();
    } catch (IOException e) {
	      throw new StatsException("Can't load the CRL URL as it cannot be located");
    }

    return myCRLStream;
	}
  public static CryptUtilThreadSafe getInstance() throws StatsException {
    // Returns null until the properties-taking overload has created the instance.
    return ourInstance;
  }

  public static CryptUtilThreadSafe getInstance(D2aServerProperties d2aServerProperties) throws StatsException {
    // Only the first call's properties take effect; later arguments are ignored.
    if (ourInstance == null) {
      ourInstance = new CryptUtilThreadSafe(d2aServerProperties);
    }
    return ourInstance;
  }

  /**
   * Public, so separate instances can also be built without touching the shared one.
   */
  public CryptUtilThreadSafe(D2aServerProperties d2aServerProperties) {
    this.applicationHome = d2aServerProperties.getApplicationHome();
    this.cipherKeystoreType = d2aServerProperties.getCipherKeystoreType();
    this.cipherKeystorePath = d2aServerProperties.getCipherKeystorePath();
    this.cipherApraServerAlias = d2aServerProperties.getCipherServerAlias();
    this.cryptCrlListPath = d2aServerProperties.getCryptCrlListPath();
    this.cipherKeystorePassword = d2aServerProperties.getCipherKeystorePassword();
  }

  public String getApplicationHome() {
    return applicationHome;
  }

  public String getCipherApraServerAlias() {
    return cipherApraServerAlias;
  }

  public String getCipherKeystorePassword() {
    return cipherKeystorePassword;
  }

  public String getCipherKeystorePath() {
    return cipherKeystorePath;
  }

  public String getCipherKeystoreType() {
    return cipherKeystoreType;
  }

  public String getCryptCrlListPath() {return cryptCrlListPath; }
  

  /**
   * get the key and certificates from a keystore
   *
   * @param keystorePassword not used; the configured keystore password is used instead
   * @param keyAlias         the name of the alias to get the key and certificates
   * @param keyPassword      the password for unlocking the key
   * @return populated with keys and certificates
   */
  public KeyAndCertificates getKeyAndCertificates(String keystorePassword, String keyAlias, String keyPassword) throws Exception {
    getKeyAndCertificatesCount.inc();

    PrivateKey key = null;
    X509Certificate[] signingCerts = null;

    // A fresh load on each call, so changes to the file on disk are seen on the next request.
    KeyStore keystore = getKeyStore();


    if (keyAlias != null && keyPassword != null) {
      try {
        // KeyStore.getKey returns null for a missing alias or a certificate-only entry. The cast
        // turns a secret-key entry into the ClassCastException reported below.
        key = (PrivateKey) keystore.getKey(keyAlias, keyPassword.toCharArray());
        if (key == null) {
          throw new StatsException("Selected entry not a key: " + keyAlias);
        }
      } catch (ClassCastException e) {
        throw new StatsException("Selected entry not a private key: " + keyAlias);
      }
      signingCerts = myCertificateList(keystore.getCertificateChain(keyAlias));
    }

    // Looked up whether or not a signing alias was given, and left null if the server alias is
    // absent.
    X509Certificate recipientsCert = (X509Certificate) keystore.getCertificate(cipherApraServerAlias);
    //verifiedSigners vector is empty for now. will be populated when encrypting.
    return new KeyAndCertificates(key, signingCerts, recipientsCert, new Vector());

  }

  public KeyAndCertificates getKeyAndCertificates(String keystorePassword, Vector keyAliases, String keyPassword, boolean useKME) throws Exception {
    // Uses only the first alias, so an empty vector throws. keystorePassword and useKME have no
    // effect.
    return getKeyAndCertificates(keystorePassword, (String) keyAliases.get(0), keyPassword);
  }

  private KeyStore getKeyStore() throws Exception {
    getKeyStoreCount.inc();

    // The context is stopped in finally, so failed loads are timed too.
    TimerContext context = getKeyStoreTimer.time();
    KeyStore myKeyStore = KeyStore.getInstance(cipherKeystoreType, "BC");
    // A missing file throws FileNotFoundException here, before the try, so it propagates
    // unwrapped.
    InputStream is = new FileInputStream(applicationHome + "/" + cipherKeystorePath);
    try {
        myKeyStore.load(is, cipherKeystorePassword.toCharArray());
    } catch (IOException e) {
        myKeyStore = null;
        throw new StatsException("You may have entered the wrong key store password or the file may be " +
                "corrupted. Can't load KeyStore from " + cipherKeystorePath + ".", e);
    } finally {
        is.close();
        context.stop();
    }
    return myKeyStore;
  }

  public List getTrustedAnchors() throws Exception {
    getTrustedAnchorsCount.inc();
    // Builds a new list from a freshly loaded keystore on each call.
    return new ArrayList<X509Certificate>(CertUtils.getTrustedCerts(getKeyStore()));
  }

  /**
   * Casts each entry, so a non-X.509 certificate throws ClassCastException and a null array throws
   * NullPointerException.
   */
  private X509Certificate[] myCertificateList(Certificate[] oCerts) {
    final X509Certificate[] oX509Certs = new X509Certificate[oCerts.length];
    for (int i = 0; i < oCerts.length; i++) {
      oX509Certs[i] = (X509Certificate) oCerts[i];
    }
    return oX509Certs;
  }

}
