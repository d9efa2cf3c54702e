/*
 * Reads a JAR written with a signature and digest trailer, digesting bytes returned by the
 * three-argument read until the signature entry appears. There, both entry iterators stop and
 * compare the running digest with the one recovered from the signature block. They then check the
 * signer against trust anchors or, if allowed, a remote validator, and close fails unless a check
 * succeeded.
 */
package au.gov.jalritia.stats.util.crypt;

import au.gov.jalritia.stats.StatsUtil;

import com.yammer.metrics.Metrics;
import com.yammer.metrics.core.Counter;
import com.yammer.metrics.core.MetricName;

import sydavel.security.components.DataCrypt;
import sydavel.security.components.MessageSecurityException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

public class JarDigestUnsignInputStream extends JarInputStream {
    private static final Logger log = Logger.getLogger( JarDigestUnsignInputStream.class.getName() );
    private final String AUSKEY_ISSUER_STRING = "CN=Test Australian Business Register CA,OU=Certification Authority,O=Australian Business Register,C=AU"; 

    /**
     * Counters keyed by metric name, each bumped once per remote validation attempt from
     * verifyRemotely's finally block.
     */
    final Counter ausKeySuccess = Metrics.newCounter(
    		new MetricName("apra.metrics", "JarDigestUnsignInputStream", "AusKeySuccess"));
    final Counter ausKeyFailure = Metrics.newCounter(
    		new MetricName("apra.metrics", "JarDigestUnsignInputStream", "AusKeyFailure"));

    
	private DataCrypt dc;
	/**
	 * Caller-owned lists: trustAnchors feeds local verification, and verifiedSigners is filled
	 * with signer data and checked for emptiness.
	 */
	private final List trustAnchors;
	private final List verifiedSigners;
    private MessageDigest md = null;
    private boolean digestOn = true;
    /**
     * Set only by a successful local or remote check; close throws while it is false.
     */
    private boolean verificationComplete = false;
    /**
     * When true, a failed local check is final and the remote validator is never called.
     */
    private boolean forceLocalVerification = true;

    
	public static JarDigestUnsignInputStream create(InputStream in, MessageDigest md,
                                                    List trustAnchors, List verifiedSigners, boolean verifyLocally) throws IOException
	{
		return new JarDigestUnsignInputStream(in, md, trustAnchors, verifiedSigners, verifyLocally);
	}


    private JarDigestUnsignInputStream( InputStream in, MessageDigest md, List trustAnchors,
                                        List verifiedSigners, boolean verifyLocally ) throws IOException {
        
        super( in );
        this.trustAnchors = trustAnchors;
        this.verifiedSigners = verifiedSigners;
        this.md = md;
        this.forceLocalVerification = verifyLocally;
    }


	public int read(byte[] b, int off, int len) throws IOException {
		int read = super.read(b, off, len);
		
        // read is -1 at the end of an entry, so only bytes actually placed in b are digested.
        if ( digestOn && read > -1 ) {
            md.update( b, off, read );
        }

        return read;
	}
	
    
	public ZipEntry getNextEntry() throws IOException {
		ZipEntry ze = super.getNextEntry();
		if(ze != null) {
			// Reaching the signature entry ends iteration: verification runs here and null marks
			// the archive as finished, so the trailing digest entry is never returned.
			if(ze.getName().equals("SIGNATURE_PROTOCOL_TWO_SIG_BLOCK")) {
				verifyDigestsAndClose();
				return null;
			}
		}

		return ze;
	}


	public JarEntry getNextJarEntry() throws IOException
	{
		JarEntry je = super.getNextJarEntry();
		if(je != null)
			if(je.getName().equals("SIGNATURE_PROTOCOL_TWO_SIG_BLOCK")){
				verifyDigestsAndClose();
				return null;
			}
	
		return je;
	}
	
	
	public void close() throws IOException
	{
		super.close();
		// The underlying stream is closed first; closing before the signature entry was reached
		// then throws here.
		if(!verificationComplete)
			throw new IOException("Verification process was not successfully completed.");	
	}
	

	/**
	 * The digest is finalized before the signature entry's own bytes are read through this stream,
	 * keeping them out of the comparison; unsign yields the digest that was signed.
	 */
	private void verifyDigestsAndClose() throws IOException
	{
		//turn off the digest..
		digestOn = false;
		//Finish the digest
		byte[] digest = md.digest();
		//get the signatures block
		byte[] signatureBlock = StatsUtil.readBytesFully(this);
		//create a data crypt over the sig block
		dc = new DataCrypt(new ByteArrayInputStream(signatureBlock));
		//unsign the signature block (get the digest from it)
		byte[] extractedDigest = null;
		try
		{
			extractedDigest = StatsUtil.readBytesFully(dc.unsign());
		}
		catch ( MessageSecurityException mse )
		{
			throw new IOException(mse);
		}

		// Only equal digests proceed; a null on either side falls to the mismatch error.
		if ( extractedDigest != null && digest != null && MessageDigest.isEqual( digest, extractedDigest ) ) {
			boolean verifiedLocally = verifyLocally();
			if ( verifiedLocally ) {
				return;
			}
			else if( !verifiedLocally && forceLocalVerification ) {
				throw new IOException( "Local verification failed, Remote verification disabled." );
			}
			// Example: local check fails with forceLocalVerification false, so remote validation
			// runs, then the first signer's data is added to verifiedSigners.
			verifyRemotely( signatureBlock );
			try {
				//get the signer certificate too..
				dc.extractEncodedSignatureComponentOfFirstSigner( verifiedSigners );
			}
			catch ( MessageSecurityException mse ) {
				throw new IOException( "Remote verification succeeded but failed to extract signer certificate. " + mse );
			}

		}
		else
		{
			throw new IOException("Calculated and extracted digests do not match.");
		}
	}
	
	
	private boolean verifyLocally()
	{
		try {
			// An empty or null verifiedSigners afterwards counts as failure even when no exception
			// was thrown.
			dc.verify( trustAnchors, false, null, verifiedSigners );
			if ( verifiedSigners == null || verifiedSigners.isEmpty() )
				return false;
			verificationComplete = true;
		}
		catch ( Exception e ) {
			// Exceptions become false so the caller decides whether to try the remote path.
			log.warn("Cannot verify signature locally.", e);
			return false;
		}
		
		return true;
	}
	
	
	private void verifyRemotely( byte[] signature ) throws IOException {
		// success stays false on every exception path, so the finally clause counts a failure for
		// each.
		boolean success = false;
		try {
			VanguardCertValidator val = new VanguardCertValidator();
			if ( !val.validateSignature( signature ) ) {
				log.warn( "Cannot verify signature remotely" );
				throw new IOException( "Remote certificate validation failed" );
			}
			verificationComplete = true;
			success = true;
		}
		catch ( Exception e ) {
			log.warn( "Cannot verify signature remotely", e );
			throw new IOException( e );
		}
		finally {
            (success ? ausKeySuccess : ausKeyFailure).inc();
		}
	}


    private boolean issuerIsABR( X509Certificate signerCert ) {

        X500Principal issuer = signerCert.getIssuerX500Principal();
        if ( issuer.getName().equals( AUSKEY_ISSUER_STRING ) ) {
            return true;
        }
        return false;
    }


    public void setForceLocalVerification( boolean use ) {
        this.forceLocalVerification = use;
    }


    public boolean getForceLocalVerification() {
        return this.forceLocalVerification;
    }
}
