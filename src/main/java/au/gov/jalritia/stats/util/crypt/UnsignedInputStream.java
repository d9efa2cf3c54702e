package au.gov.jalritia.stats.util.crypt;

import sydavel.security.components.DataCrypt;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides an InputStream for the unsigned data, using SydaVel's unsign()
 * method. On close all remaining data is read, the signature is verified
 * against the trust anchors and the verified signers are passed back to the
 * caller's list.
 */
public class UnsignedInputStream extends FilterInputStream {
	
	private static final Logger log = Logger.getLogger(UnsignedInputStream.class.getName());
	
	private final DataCrypt dc;
	private final List trustAnchors;
	private final List verifiedSigners;
	private final InputStream myIn;
	
	public static UnsignedInputStream create(InputStream in, List trustAnchors, List verifiedSigners) throws Exception {
		return new UnsignedInputStream(in, new DataCrypt(in), trustAnchors, verifiedSigners);
	}
	
	private UnsignedInputStream(InputStream in, DataCrypt dc, List trustAnchors, List verifiedSigners) throws Exception {
		// Reads from this stream return the unsigned content that DataCrypt extracts from the
		// wrapped input.
		super(dc.unsign());
		this.myIn = in;
		this.dc = dc;
		this.trustAnchors = trustAnchors;
		this.verifiedSigners = verifiedSigners;
	}
	
	public void close() throws IOException {
		// read any unread data before verifying the signature
	    int rd=0;
	    while ((rd=read())!=-1);
	    
		try {
			if (log.isDebugEnabled()) {
				if (trustAnchors != null)
					log.debug("trustAnchors : " + trustAnchors.size());
				if (verifiedSigners != null)
					log.debug("verifiedSigners : " + verifiedSigners.size());
			}
			// Signers are collected locally first, so the caller's list is replaced only after
			// verify succeeds and stays untouched when it throws.
			List localVerifiedSigners = new ArrayList();
			dc.verify(trustAnchors, false, null, localVerifiedSigners);
			// A null list only skips handing back the signers; verification still runs.
			if(verifiedSigners != null){
				verifiedSigners.clear();
				for(Object o : localVerifiedSigners){
					verifiedSigners.add(o);
				}
			}
		} catch (Exception e) {
			log.error("Exception during dc.verify --- ", e);
			String sMsg = e.getMessage(); 
			// A certification path failure gets the helpdesk text; any other failure keeps its own
			// message.
			if ( sMsg != null && sMsg.indexOf("unable to find valid certification path to requested target") >= 0 )
		  	   throw new IOException("Your certificate is Revoked.\n If assistance is required, please call the D2A Helpdesk");
		    else
		  	   throw new IOException(e.getMessage());			
		}
		
		finally {
			// Runs whether or not verification succeeds, so both streams are always closed.
			myIn.close();
			super.close();
		}
	}
}
