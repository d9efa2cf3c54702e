/*
 * Writes a JAR while feeding the bytes passed to the three-argument write into a caller-supplied
 * digest. On close it signs that digest through the security library and appends two final
 * entries: the signed block first, then the raw digest.
 */
package au.gov.jalritia.stats.util.crypt;

import au.gov.jalritia.stats.StatsUtil;

import sydavel.security.components.DataCrypt;
import sydavel.security.components.MessageSecurityException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.log4j.Logger;

public class JarDigestSignOutputStream extends JarOutputStream {

    private static final Logger log = Logger.getLogger( JarDigestSignOutputStream.class.getName() );
    private PrivateKey signerKey;
    private X509Certificate[] signerCerts;
    private MessageDigest md = null;
    /**
     * Stays true until close starts, so the signature and digest written into the trailer entries
     * are kept out of the value they describe.
     */
    private boolean digestOn = true;


    public JarDigestSignOutputStream( OutputStream os, MessageDigest md, PrivateKey key, X509Certificate[] certs ) throws IOException {
        super( os );
        this.md = md;
        this.signerKey = key;
        this.signerCerts = certs;
    }


    public void write( byte[] b, int off, int len ) throws IOException {
        if ( digestOn && b != null ) {
            md.update( b, off, len );
        }
        super.write( b, off, len );
    }


    public void close() throws IOException {
        // Must come before md.digest and the trailer writes, which go through the overridden write
        // and would otherwise be digested too.
        digestOn = false;
        //Finish the digest
        byte[] digest = md.digest();
        //sign the digest
        byte[] signature = null;
        
        try {
            signature = sign( digest );
        }
        catch ( MessageSecurityException mse ) {
            // Library signing failures are rethrown as IOException so close keeps its
            // checked-exception signature.
            throw new IOException( mse );
        }
        
        //put the signatue in the jar
        super.putNextEntry( new JarEntry( "SIGNATURE_PROTOCOL_TWO_SIG_BLOCK" ) );
        write( signature );
        //put the digest in the close to allow verification 
        // just for "free"
        super.putNextEntry( new JarEntry( "SIGNATURE_PROTOCOL_TWO_DIGEST_BLOCK" ) );
        write( digest );
        //flush and close the output (and the underlying stream too)
        super.flush();
        super.close();
    }


    /**
     * Signs the digest bytes with the single key and the given certificates, then buffers the
     * whole signed result in memory.
     */
    private byte[] sign( byte[] plaintext ) throws IOException, MessageSecurityException {
        DataCrypt dc = new DataCrypt( new ByteArrayInputStream( plaintext ) );
        InputStream signed = dc.sign( signerCerts, new PrivateKey[] { signerKey } );
        return StatsUtil.readBytesFully( signed );
    }
}
