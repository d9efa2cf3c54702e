// Stands in for the AUSkey renewal service (AbrRequester/@sendEndpoint), which cannot be had here.
package stubs.server;

import au.gov.selreto.auth.autorenew.CertificateType;
import au.gov.selreto.auth.autorenew.Requests;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubs.setup.TestPki;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * POST {@code <requests>} (au.gov.selreto.auth.autorenew): each request's cmsB64 is a PKCS#10 request
 * signed (CMS) with the credential being renewed. The request is checked (CMS signature by a current
 * certificate the test CA issued, PKCS#10 self-signature, request id naming the credential the PKCS#10
 * subject names), then the test CA issues a certificate for the new key with the current certificate's
 * subject and a new validity. The answer is {@code <responses>}, per request either data (p7cB64: PKCS#7
 * certs-only holding just the new certificate; legalName: O of the certificate; fingerprint: its SHA-1 in
 * hex) or error (errorId 1: unknown credential, 2: a signature does not verify).
 */
public class RenewalHandler implements HttpHandler {

    private static final Logger log = Logger.getLogger(RenewalHandler.class);

    private static final String NAMESPACE = "http://auth.sbr.gov.au/AutoRenew";
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Validity of a renewed certificate, as the test credential's first one. */
    private static final int VALID_DAYS = 730;

    private final TestPki pki;

    public RenewalHandler(TestPki pki) {
        this.pki = pki;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Requests requests = JAXBContext.newInstance("au.gov.selreto.auth.autorenew").createUnmarshaller()
                    .unmarshal(new StreamSource(ex.getRequestBody()), Requests.class).getValue();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(reply, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            // Only the root is qualified; the children are unqualified, as the schema has them.
            xml.writeStartElement("x", "responses", NAMESPACE);
            xml.writeNamespace("x", NAMESPACE);
            for (Requests.Request request : requests.getRequest()) {
                xml.writeStartElement("response");
                xml.writeAttribute("id", request.getId());
                try {
                    X509Certificate cert = renew(request);
                    xml.writeStartElement("data");
                    // Only the new certificate: the library takes the first one as the credential's,
                    // and PKCS#7 sorts its certificate set, so a CA certificate could come first.
                    element(xml, "p7cB64", new String(Base64.encode(CertificateFactory.getInstance("X.509")
                            .generateCertPath(Collections.singletonList(cert)).getEncoded("PKCS7")), "US-ASCII"));
                    element(xml, "legalName", value(new X509Name(cert.getSubjectX500Principal().getName()), X509Name.O));
                    element(xml, "fingerprint",
                            new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())), "US-ASCII"));
                    xml.writeEndElement();
                    log.info("renewed " + request.getId() + ": serial " + cert.getSerialNumber() + ", valid to " + cert.getNotAfter());
                } catch (Refused e) {
                    log.warn("renewal of " + request.getId() + " refused: " + e.getMessage());
                    xml.writeStartElement("error");
                    element(xml, "errorId", Integer.toString(e.errorId));
                    element(xml, "errorMessage", e.getMessage());
                    xml.writeEndElement();
                }
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
            send(ex, 200, "text/xml; charset=UTF-8", reply.toByteArray());
        } catch (Exception e) {
            log.warn("renewal request failed", e);
            send(ex, 400, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
    }

    /** Checks one request and issues the renewed certificate. */
    private X509Certificate renew(Requests.Request request) throws Exception {
        CMSSignedData signed = new CMSSignedData(request.getCmsB64());
        CertStore certs = signed.getCertificatesAndCRLs("Collection", "BC");
        X509Certificate current = null;
        for (Object o : signed.getSignerInfos().getSigners()) {
            SignerInformation signer = (SignerInformation) o;
            Collection<?> found = certs.getCertificates(signer.getSID());
            if (found.isEmpty()) {
                throw new Refused(1, "The request is not signed with a credential's certificate.");
            }
            X509Certificate cert = (X509Certificate) found.iterator().next();
            if (!signer.verify(cert, "BC")) {
                throw new Refused(2, "The request's signature does not verify.");
            }
            current = cert;
        }
        if (current == null) {
            throw new Refused(1, "The request is not signed.");
        }
        try {
            current.verify(pki.getCaCertificate().getPublicKey());
            current.checkValidity();
        } catch (Exception e) {
            throw new Refused(1, "The credential " + request.getId() + " is unknown: its certificate ("
                    + current.getSubjectX500Principal() + ", issued by " + current.getIssuerX500Principal()
                    + ") is not a current certificate of this service.");
        }

        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest((byte[]) signed.getSignedContent().getContent());
        if (!p10.verify("BC")) {
            throw new Refused(2, "The certificate request's signature does not verify.");
        }
        X509Name subject = p10.getCertificationRequestInfo().getSubject();
        String id = request.getCredentialType() == CertificateType.U
                ? "ABRP:" + value(subject, X509Name.O) + "_" + value(subject, X509Name.DN_QUALIFIER)
                : "ABRD:" + value(subject, X509Name.O) + "_" + value(subject, X509Name.CN);
        if (!id.equals(request.getId())) {
            throw new Refused(1, "The credential " + request.getId() + " is unknown: the certificate request is for " + id + ".");
        }

        Date now = new Date();
        return pki.issue(p10.getPublicKey("BC"), current.getSubjectX500Principal().getName(),
                new Date(now.getTime() - DAY), new Date(now.getTime() + VALID_DAYS * DAY));
    }

    private static String value(X509Name name, DERObjectIdentifier oid) {
        Vector values = name.getValues(oid);
        return values.isEmpty() ? "" : (String) values.get(0);
    }

    private static void element(XMLStreamWriter xml, String name, String text) throws Exception {
        xml.writeStartElement(name);
        xml.writeCharacters(text);
        xml.writeEndElement();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A request the service refuses, answered with an error element. */
    private static class Refused extends Exception {
        final int errorId;

        Refused(int errorId, String message) {
            super(message);
            this.errorId = errorId;
        }
    }
}
