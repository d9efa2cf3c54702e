/*
 * Wraps one input stream of message data and turns it into CMS signed or enveloped output with the
 * Bouncy Castle streaming generators, or parses CMS signed or enveloped input from it. sign and
 * envelope copy the stream into a generator on a background thread and return the read end of a
 * pipe, so output is produced as the caller reads. For signed input, unsign must run first because
 * it creates the parser kept in sparser. verify or extractEncodedSignatureComponentOfFirstSigner
 * then drain the content and check signers through that parser. The wrapped stream is consumed by
 * whichever operation reads it, so each instance suits one operation sequence.
 */
package sydavel.security.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public final class DataCrypt {
    /**
     * Provider name for generator, parser and signer calls; these fail unless a provider by this
     * name is registered with the JCA.
     */
    private static final String PROVIDER = "BC";
    /**
     * Content cipher for envelope: AES-256 in CBC mode.
     */
    private static final String ENC_ALG =
        CMSEnvelopedDataStreamGenerator.AES256_CBC;
    
    /**
     * Digest used by every signer added in sign.
     */
    private static final String DIGEST_ALG =
        CMSSignedDataStreamGenerator.DIGEST_SHA1;
    
    
    private final InputStream dataStream;
    /**
     * Set only by unsign; verify and extractEncodedSignatureComponentOfFirstSigner read it, so
     * they depend on unsign having run on this instance.
     */
    private CMSSignedDataParser sparser;
    
    public DataCrypt(InputStream in) {
        dataStream = in;
    }
    
    /**
     * keys[i] signs with certs[i], and certificates beyond keys.length are only embedded. Example:
     * 1 key and 3 certs give one signer using certs[0], with all three certificates stored in the
     * output.
     */
    public InputStream sign(X509Certificate[] certs, PrivateKey[] keys)
                            throws MessageSecurityException, IOException {
        if( (null == keys) || (null == certs) || (keys.length == 0) )
          throw new MessageSecurityException(
                    "Must have at least one private key and matching cert");
        if( keys.length > certs.length )
              throw new MessageSecurityException("Every private key must have a matching"
                                             + " cert");
        try { 
            
                final CMSSignedDataStreamGenerator gen =
                               new CMSSignedDataStreamGenerator();
                CertStore cs = getCertStore(certs);
                gen.addCertificatesAndCRLs(cs);
                for(int i = 0; i < keys.length; i++) {
                    gen.addSigner(keys[i], certs[i],
                                  DIGEST_ALG, PROVIDER);
                }
                // The generator writes into the pipe while the caller reads. The writer thread
                // blocks whenever the pipe buffer is full until the caller reads, so the output
                // completes only if the returned stream is consumed.
                final PipedOutputStream pout = new PipedOutputStream();
                PipedInputStream pin = new PipedInputStream(pout);
                Thread thr = new Thread(){
                          public void run() {
                              try {
                                  OutputStream os =
                                      gen.open(pout, true);
                                  int rd;
                                  // Copies one byte at a time until end of stream. Closing os
                                  // completes the CMS structure, then pout is closed so the reader
                                  // reaches end of stream.
                                  while( ( rd = dataStream.read() ) != -1 )
                                    os.write(rd);
                                  os.close();
                                  pout.close();
                              }
                              catch(IOException e) {
                                  throw new RuntimeException("copying error:"
                                                             + e.toString());
                              }
                          }
                      };
                thr.start();
                return pin;
            }
        catch(CMSException e) {
            throw new MessageSecurityException(e);
        }
        catch(GeneralSecurityException e) {
            throw new MessageSecurityException(e);
        }
    }

    /**
     * Before encrypting, requires each recipient certificate to chain by PKIX to one of
     * trustAnchors. additionalCerts serve as intermediates and crls are used when revocation is
     * on. The first certificate that fails stops the loop with a MessageSecurityException.
     */
    private InputStream envelope(X509Certificate[] recipientCerts,
                                 Collection trustAnchors,
                                 X509Certificate[] additionalCerts,
                                 boolean revocationEnabled,
                                 Collection crls)
                            throws MessageSecurityException, IOException {
        try {
            Set trusted = toTrustAnchorSet(trustAnchors);
            CertStore certStore = getCertStore(additionalCerts);
            CertStore crlStore = toCertStore(crls);
            for(int i = 0; i < recipientCerts.length; i++) {
              buildCertPath(trusted, recipientCerts[i], certStore, crlStore,
                            revocationEnabled);
            }
        }
        catch( CertPathBuilderException e ) {
            throw new MessageSecurityException(e);
        }
        catch( CertificateException e) {
            throw new MessageSecurityException(e);
        }
        catch(GeneralSecurityException e) {
            throw new MessageSecurityException(e);
        }
        // Reached only when every recipient certificate built a path.
        return envelope( recipientCerts );
    }
    
    /**
     * Encrypts for each given certificate with no path check; every recipient can decrypt the same
     * content with its own private key.
     */
    public InputStream envelope(X509Certificate[] recipientCerts)
                            throws MessageSecurityException, IOException {
        if( (null == recipientCerts) || (recipientCerts.length == 0) )
            throw new MessageSecurityException("Must have at least one cert");
        final CMSEnvelopedDataStreamGenerator gen =
                        new CMSEnvelopedDataStreamGenerator();
        for(int i = 0; i < recipientCerts.length; i++) {
            // One key-transport entry per certificate, so the content key is wrapped once for each
            // recipient's public key.
            gen.addKeyTransRecipient(recipientCerts[i]);
        }
        final PipedOutputStream pout = new PipedOutputStream();
        PipedInputStream pin = new PipedInputStream(pout);
        Thread thr = new Thread() {
            public void run() {
                try {
                    // Opening inside run means setup failures such as an unknown provider surface
                    // only on this thread and end the copy, rather than reaching the envelope
                    // caller.
                    OutputStream os = gen.open(pout, ENC_ALG, PROVIDER);
                    int rd;
                    while( (rd = dataStream.read()) != -1 ) {
                        os.write(rd);
                    }
                    os.close();
                    pout.close();
                }
                catch( CMSException e ) {
                    throw new RuntimeException("copying error: "+e.toString());
                }
                catch( IOException g ) {
                    throw new RuntimeException("copying error: "+g.toString());
                }
                catch( GeneralSecurityException h ) {
                    throw new RuntimeException("copying error: " +h.toString());
                }
            }
        };
        thr.start();
        return pin;
    }
    
    /**
     * Parses the CMS signed structure and returns its embedded content stream, keeping the parser
     * so verify can check signatures later. Reading the returned stream consumes the content;
     * verify drains whatever remains.
     */
    public InputStream unsign() throws MessageSecurityException, 
                                   IOException {
        try {
            sparser = new CMSSignedDataParser( dataStream );
            CMSTypedStream cmsStream = sparser.getSignedContent();
            return cmsStream.getContentStream();
        }
        catch(CMSException e) {
            throw new MessageSecurityException(e);
        }
    }
    
    
    /**
     * Verifies with revocation checking off and no caller-supplied CRLs.
     */
    public void verify(Collection trustAnchors,
                       Collection signers)
                       throws MessageSecurityException,
                              IOException {
        verify(trustAnchors, false, null, signers);
    }
    
    
    
    /**
     * Every signer must pass both its signature check and a PKIX path to trustAnchors, and the
     * first failure throws. On normal return, signers holds each signer's certificate in the
     * store's order. After a failure, it keeps only the certificates of signers checked before it.
     */
    public void verify(Collection trustAnchors,
                       boolean revocationEnabled,
                       Collection crls,
                       Collection signers)
                       throws MessageSecurityException,
                              IOException {
        if( (null == trustAnchors) || (trustAnchors.size() == 0) )
            throw new MessageSecurityException("Must have at least one trust"
                                              + " anchor");
        // signers is an output collection and must arrive empty, so that afterwards it holds only
        // this call's results.
        if( (null == signers) || (!signers.isEmpty()) )
            throw new MessageSecurityException("Signers must be non-null but"
                                              + " empty");
        try {
            // the signed content has to be read before the signer infos are available
            sparser.getSignedContent().drain();
            Set trusted = toTrustAnchorSet(trustAnchors);
            CertStore crlStore = toCertStore( crls );
            // Certificates embedded in the message are used both to find each signer's certificate
            // and as path intermediates; caller CRLs go into a separate store.
            CertStore includedCerts =
                 sparser.getCertificatesAndCRLs("Collection", PROVIDER);
            SignerInformationStore signerInfos =
                 sparser.getSignerInfos();
            Collection c = signerInfos.getSigners();
            if( c.size() == 0 ) {
                throw new MessageSecurityException("No signatures found");
            }
            Iterator it = c.iterator();
            while( it.hasNext() ) {
                 SignerInformation signer =
                     (SignerInformation)it.next();
                 SignerId sid = signer.getSID();
                 // Signer certificates are looked up only among the embedded certificates, so a
                 // signer whose certificate wasn't included makes the whole call fail.
                 X509Certificate signingCert = getTargetCert(includedCerts,
                                                             sid);
                 if( null == signingCert ) {
                    throw new MessageSecurityException(
                            "Signer cert not in P7 data nor in known signers");
                 }
                 signer.getSignature();
                 // Checks the signature with the signing certificate's public key through the BC
                 // provider; a false result becomes an exception naming the subject.
                 boolean verifies = signer.verify( signingCert, PROVIDER );
                 if( !verifies ) {
                     throw new MessageSecurityException(
                                 "Failed to verify signature with signing cert: "
                                 + signingCert.getSubjectDN());
                 }
                 // A valid signature is not enough: the signing certificate must also chain to one
                 // of trustAnchors, using the embedded certificates as intermediates.
                 buildCertPath(trusted, signingCert, includedCerts, crlStore,
                               revocationEnabled);
                 signers.add(signingCert);
            }
        }
        catch(CMSException e) {
          throw new MessageSecurityException( e );
       }
       catch(CertPathBuilderException g ) {
           throw new MessageSecurityException(g);
       }
       catch( CertPathValidatorException e ) {
           throw new MessageSecurityException(e);
       }
        catch(CertStoreException e) {
          throw new MessageSecurityException(e);
       }
        catch(CertificateException e) {
          throw new MessageSecurityException(e);
       }
       catch(GeneralSecurityException e) {
          throw new MessageSecurityException(e);
       }
    }


    /**
     * Returns the raw signature bytes of the first signer without checking the signature or any
     * path. It adds that signer's certificate to signers, which may be null if the certificate
     * wasn't embedded. Unlike verify, signers is not required to be empty.
     */
    public byte[] extractEncodedSignatureComponentOfFirstSigner(Collection signers)
       throws MessageSecurityException, IOException {
    	 try {
    	    CMSTypedStream cts = sparser.getSignedContent();
    	    try { 
    	    		cts.drain();
    	    }
    	    catch( Exception ignored ) {
    	    	// failures while reading the content are ignored
    	    }
              CertStore includedCerts =
            	  sparser.getCertificatesAndCRLs("Collection", PROVIDER);
              SignerInformationStore signerInfos = sparser.getSignerInfos();
              Collection c = signerInfos.getSigners();
              if (c.isEmpty()) {
                  throw new MessageSecurityException("No signatures found");
              }
              // Takes the first element in the store's iteration order; any other signers are
              // ignored.
              SignerInformation si = (SignerInformation) c.toArray()[0];
              X509Certificate signingCert = getTargetCert(includedCerts,si.getSID());
              signers.add(signingCert);
              return si.getSignature();
    	 }
         catch(CMSException e) {
            throw new MessageSecurityException( e );
         }
         catch(CertStoreException e) {
           throw new MessageSecurityException(e);
        }
        catch(GeneralSecurityException e) {
           throw new MessageSecurityException(e);
        }
   }
    
    
    /**
     * Wraps each certificate as an anchor without name constraints; every element must be an
     * X509Certificate or the cast fails.
     */
    private static Set toTrustAnchorSet(Collection trusted) {
        Set retval = new HashSet();
        Iterator it = trusted.iterator();
        while( it.hasNext() )
            retval.add(new TrustAnchor(
                           (X509Certificate)it.next(), null));
        return retval;
    }
    
    /**
     * A null array gives an empty store, so callers may pass no extra certificates.
     */
    private static CertStore getCertStore(X509Certificate[] certs)
                   throws InvalidAlgorithmParameterException,
                          NoSuchAlgorithmException {
               CollectionCertStoreParameters p = new
                 CollectionCertStoreParameters(certs != null ?
                    Arrays.asList(certs) : Collections.EMPTY_LIST);
               return CertStore.getInstance("Collection", p);
    }
    
    /**
     * Null gives an empty store, so calls without revocation need no CRL collection.
     */
    private static CertStore toCertStore(Collection crls)
                   throws InvalidAlgorithmParameterException,
                          NoSuchAlgorithmException {
           CollectionCertStoreParameters p = new
             CollectionCertStoreParameters(crls !=  null ?
                crls : Collections.EMPTY_LIST);
           return CertStore.getInstance("Collection", p);
    }
    
    /**
     * Returns the first certificate matching the selector, or null when none matches; callers pass
     * a SignerId as the selector.
     */
    private static X509Certificate getTargetCert(CertStore cs,
                                                 X509CertSelector sid)
        throws CertStoreException {
        Collection c = cs.getCertificates(sid);
        if( c.size() >= 1 ) {
            return (X509Certificate)(c.iterator().next());
        }
        return null;
    }
    
    /**
     * Building the path also validates it. Nothing is returned, and failure shows only as an
     * exception, such as CertPathBuilderException when no path to an anchor exists.
     */
    private static void buildCertPath(Set trustAnchors,
                                      X509Certificate crt,
                                      CertStore certStore,
                                      CertStore crlStore,
                                      boolean revocationEnabled)
        throws CertificateException,
               NoSuchAlgorithmException,
               CertPathBuilderException,
               CertPathValidatorException,
               InvalidAlgorithmParameterException,
               NoSuchProviderException {
         CertPathBuilder cpb = CertPathBuilder.getInstance("PKIX");
         X509CertSelector selector = new X509CertSelector();
         selector.setCertificate(crt);
         PKIXBuilderParameters params = new PKIXBuilderParameters(trustAnchors,
                                        selector);
         params.addCertStore(certStore);
         // CRLs reach the revocation check through this store, but only when revocationEnabled is
         // true.
         params.addCertStore(crlStore);
         // Signatures along the path are checked with the SunRsaSign provider.
         params.setSigProvider("SunRsaSign");
         params.setRevocationEnabled(revocationEnabled);
         cpb.build(params);
    }
        
    
    /**
     * Decrypts using the first recipient entry whose identifier matches recipientCert, with
     * recipientKey. The key is not checked against the certificate, so a mismatched pair fails
     * only when decryption is attempted.
     */
    public InputStream unenvelope(PrivateKey recipientKey,
                                  X509Certificate recipientCert)
                                  throws MessageSecurityException,
                                         IOException {
    	if( (null == recipientKey) || (null == recipientCert) )
    	    throw new MessageSecurityException("Must have matching private key"
    	                                     + " and cert");
    	try {
   	        CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser( dataStream );
   	        RecipientInformationStore recipients = ep.getRecipientInfos();
   	        Collection c = recipients.getRecipients();
   	        Iterator it = c.iterator();
   	        RecipientInformation recipient = null;
   	        while( it.hasNext() ) {
   	        	RecipientInformation r = (RecipientInformation)it.next();
   	        	RecipientId rid = r.getRID();
   	        	if( rid.match( recipientCert ) ) {
   	        		recipient = r;
   	        		break;
   	        	}
   	        }
   	        if( recipient == null ) {
   	        	throw new MessageSecurityException("Recipient in CMS is NULL");
   	        }
   	        CMSTypedStream recData = recipient.getContentStream(recipientKey, 
   	        		                                            PROVIDER);
   	        return recData.getContentStream();
    	}
    	catch( CMSException e ) {
    		throw new MessageSecurityException( e );
    	}
    	catch(GeneralSecurityException ee) {
    		throw new MessageSecurityException(ee);
    	}
    }
    
    /**
     * Keys and certificates are paired by index. Every certificate that matches any recipient
     * entry is added to useableCerts, and the pair from the last match found is used to decrypt.
     */
    public InputStream unenvelope(PrivateKey[] recipientKeys,
                                  X509Certificate[] recipientCerts,
                                  Collection useableCerts)
       throws MessageSecurityException,
              IOException {
       if( (null == recipientKeys ) || (null == recipientCerts )
           || (recipientKeys.length == 0) || (recipientCerts.length == 0) ) {
           throw new MessageSecurityException("Must have matching private key"
                                            + " and cert");
       }
       if( recipientKeys.length != recipientCerts.length ) {
           throw new MessageSecurityException("Number of private keys and certs"
                                             + " must be equal");
      }
      // useableCerts is an output collection and must be empty on entry, so that afterwards it
      // holds only this call's matches.
      if( (null == useableCerts ) || (!useableCerts.isEmpty()) ) {
          throw new MessageSecurityException("useableCerts must be non-null but"
                                           + " empty on entry");
      }
       try {
    	        CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser( dataStream );
    	        RecipientInformationStore recipients = ep.getRecipientInfos();
    	        Collection c = recipients.getRecipients();
    	        Iterator it = c.iterator();
    	        RecipientInformation recipient = null;
    	        int index = -1;
    	        while( it.hasNext() ) {
    	        	RecipientInformation r = (RecipientInformation)it.next();
    	        	RecipientId rid = r.getRID();
    	        	// No break, so every entry is compared with every certificate and each match
    	        	// overwrites the previous one. Example: certs [A, B] with entries for B then A
    	        	// end with index 0, which decrypts with recipientKeys[0], and useableCerts
    	        	// holds B then A.
    	        	for(int k=0; k < recipientKeys.length; k++) {
    	        	    X509Certificate cert = recipientCerts[k];
    	                if( rid.match( cert ) ) {
    	        		   useableCerts.add( cert );
    	        	       recipient = r;
    	        	       index = k;
    	        	    }
    	        	}
    	        }
    	        // When no certificate matches, the method returns null instead of throwing, unlike
    	        // the single-key overload.
    	        if( recipient == null ) {
    	        	return null;
    	        }
    	        CMSTypedStream recData = recipient.getContentStream(recipientKeys[index], 
    	        		                                            PROVIDER);
    	        return recData.getContentStream();
    	}
    	catch( CMSException e ) {
    		throw new MessageSecurityException( e );
    	}
    	catch(GeneralSecurityException ee) {
    		throw new MessageSecurityException(ee);
    	}
    }
    	
       
}
