/*
 * Collects form data and package details from a response stream. The first FORM_DATA entry becomes
 * the result Document, and the form element of each later FORM_DATA entry is imported and appended
 * to its root. PACKAGE_DATA supplies three attributes, which the getters expose. The receiver is
 * closed in a finally block, and an EciClientException follows if no FORM_DATA arrived.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class GetFormsReceiverHandler implements ReceiverHandler {

    private static final Logger logger = Logger.getLogger(GetFormsReceiverHandler.class);

	/**
	 * Not cleared at the start of doReceive, so a second receive on the same handler appends to
	 * the document from the first.
	 */
	Document doc = null;
    /**
     * These stay empty when no PACKAGE_DATA entry arrives or its XML cannot be parsed.
     */
    String packageReceiptNum = "", packageLodgementDate = "", packageRevisionType = "";

    public void doReceive(Receiver receiver) throws Exception {
        logger.debug("doReceive() called");
    	
        String abn = null;

        String name;
        try {
        while (null != (name = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors())))
        {
            if (name.equals("ABN"))
            {
                abn = receiver.getDataString(CryptUtilWrapper.getInstance().getTrustedAnchors());
            }  
            else if (name.equals("FORM_DATA"))
            {
				InputStream in = receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors());
				Document formDoc;
				try {
					formDoc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
				} finally {
					in.close();
				}

				// Forms after the first contribute only their first descendant element tagged
				// "form"; the rest of those documents is discarded.
				if ( doc == null ) {
					doc = formDoc;
				} else {
					Element form = DomUtil.getFirstDecendentWithTag(formDoc.getDocumentElement(),"form");
					// importNode copies the subtree into doc, since a node owned by formDoc cannot
					// be appended to doc directly.
					form = (Element)doc.importNode(form, true);

					doc.getDocumentElement().appendChild(form);
				}
			}
			else if (name.equals("PACKAGE_DATA"))
			{
                // Package data that can't be parsed is ignored.
                try{
                    // Only SAXParseException is swallowed. An IOException from reading the stream
                    // still propagates.
                    InputStream in = receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors());
                    Document packageDoc;
                    try {
                        packageDoc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
                    } finally {
                        in.close();
                    }

                    Element ele = packageDoc.getDocumentElement();
                    // getAttribute returns an empty string for an absent attribute, so a missing
                    // attribute clears a value read earlier.
                    packageReceiptNum = ele.getAttribute("packageReceiptNo");
                    packageLodgementDate = ele.getAttribute("packageLodgementDate");
                    packageRevisionType = ele.getAttribute("packageRevisonType");
                }catch(SAXParseException saxpe){}
			}
        }
        } finally {
            receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
        }

        // Checked after closing, so the receiver is closed even when no form arrived.
        if (doc == null) {
            throw new EciClientException("The received data does not contain any previously submitted data.");
        }
    }

	public Document getDoc() {
		return doc;
	}
    
    public String getPackageReceiptNum() {
		return packageReceiptNum;
	}
    
    public String getPackageLodgementDate() {
		return packageLodgementDate;
	}
    
    public String getPackageRevisionType() {
		return packageRevisionType;
	}
}
