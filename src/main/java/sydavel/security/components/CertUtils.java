/*
 * Static helpers that load one X.509 CRL from a stream and collect a KeyStore's
 * trusted-certificate entries, each returned as an untyped Collection.
 */
package sydavel.security.components;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

public class CertUtils {
    private CertUtils(){}

    /**
     * Parses exactly one CRL from the stream and wraps it in a one-element list, the shape
     * DataCrypt.verify accepts for its crls argument.
     */
    public static Collection getCRLs(InputStream in) throws CRLException,
                                                     CertificateException {
        CertificateFactory fact = CertificateFactory.getInstance("X.509");
        X509CRL crl = (X509CRL) fact.generateCRL(in);
        ArrayList list = new ArrayList();
        list.add(crl);
        return list;
    }

    /**
     * Walks every alias but keeps only certificate entries, so private-key entries are skipped
     * even though they carry certificates.
     */
    public static Collection getTrustedCerts(KeyStore ks) throws KeyStoreException {
        ArrayList list = new ArrayList();
        Enumeration en = ks.aliases();
        while( en.hasMoreElements() ) {
            String alias = (String)en.nextElement();
            if( ks.isCertificateEntry(alias) ) {
                X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
                list.add( cert );
            }
        }
        return list;
    }

}
