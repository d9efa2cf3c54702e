/*
 * Validates or orders X.509 certificate chains with the platform PKIX validator and builder,
 * against a set of trust anchors held in the instance. Anchors come from explicit
 * addTrustedCertificate calls. If none were added and the instance is not strict, populateTrusted
 * infers them from the chain being checked. A strict instance with no added anchors hands PKIX an
 * empty set, which PKIX rejects, so strict callers must add anchors before verifying or ordering.
 */
package sydavel.security.components;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

class ChainVerifier {
    
    /**
     * Shared by every verify and order call and only ever added to, so anchors inferred from one
     * chain stay in place for later calls.
     */
    private HashSet trusted = new HashSet();
    /**
     * Set by the first addTrustedCertificate call and never reset; from then on no anchors are
     * inferred from chains.
     */
    private boolean addTrustedCalled = false;
    private boolean isStrict = false;
    
    ChainVerifier(boolean isStrict) {
        this.isStrict = isStrict;
    }
    
    boolean verifyChain(X509Certificate[] chain)
        throws CertificateException {
        return verifyChain(chain, false);
    }
    
    /**
     * The array must run leaf first, each certificate issued by the next, because generateCertPath
     * keeps that order. Success returns true and every failure is rethrown as
     * CertificateException, so false is never returned.
     */
    boolean verifyChain(X509Certificate[] chain,
                        boolean revocation)
                        throws CertificateException {
        CertificateFactory fact = CertificateFactory.getInstance("X.509");
        List list = Arrays.asList(chain);
        CertPath path = fact.generateCertPath(list);
        try {
          
            if( (!addTrustedCalled)  && (!isStrict) )
                populateTrusted(chain);
            CertPathValidator validator =
                  CertPathValidator.getInstance("PKIX");
            PKIXParameters params = new PKIXParameters(trusted);
            params.setRevocationEnabled(revocation);
            // Null leaves signature checking to the default provider lookup.
            params.setSigProvider(null);
            validator.validate(path, params);
            return true;
        }
        catch(NoSuchAlgorithmException e) {
            throw new CertificateException(e.toString());
        }
        catch(InvalidAlgorithmParameterException e) {
            throw new CertificateException(e.toString());
        }
        catch(CertPathValidatorException e) {
            throw new CertificateException(e.toString());
        }
    }

    void addTrustedCertificate(X509Certificate cert) {
        addTrustedCalled = true;
        trusted.add(new TrustAnchor(cert, null));
    }
    
    /**
     * Lets the PKIX builder find a path from leaf to an anchor, drawing intermediates from
     * unorderedCerts, and returns the path leaf first. The anchor itself is not part of a PKIX
     * path, so it is not in the result.
     */
    X509Certificate[] orderCertificateChain(X509Certificate leaf,
                                            X509Certificate[] unorderedCerts)
        throws CertificateException {
            try {
                if( (!addTrustedCalled) && (!isStrict) )
                    populateTrusted(unorderedCerts);
                CertPathBuilder cpb = CertPathBuilder.getInstance("PKIX");
                X509CertSelector selector = new X509CertSelector();
                selector.setCertificate(leaf);
                PKIXBuilderParameters params = new PKIXBuilderParameters(trusted,
                                               selector);
                CollectionCertStoreParameters p = new
                    CollectionCertStoreParameters(Arrays.asList(unorderedCerts));
                CertStore cs = CertStore.getInstance("Collection", p);
                params.addCertStore(cs);
                CertPathBuilderResult result = cpb.build(params);
                List list = result.getCertPath().getCertificates();
                X509Certificate[] certs = new X509Certificate[list.size()];
                list.toArray(certs);
                return certs;
            }
            catch(Exception e) {
                throw new CertificateException(e.toString());
            }
    }
    
    private void populateTrusted(X509Certificate[] certs) {
            if( (null == certs) || (certs.length == 0) ) {
                throw new RuntimeException("internal error");
            }
            for(int i = 0; i < certs.length; i++) {
                // Example: for [leaf, intermediate, root] only root has equal issuer and subject
                // names, so only root becomes an anchor.
                if(certs[i].getIssuerDN().equals(certs[i].getSubjectDN())) {
                    trusted.add(new TrustAnchor(certs[i], null));
                }
            }
            // Checks the whole shared set, not just this call's additions, so the fallback applies
            // only when no anchor exists yet. For [leaf, intermediate] with no self-issued entry,
            // intermediate becomes the anchor.
            if( trusted.size() == 0 ) {
                trusted.add(new TrustAnchor(certs[certs.length-1], null));
            }
        }
        

}
