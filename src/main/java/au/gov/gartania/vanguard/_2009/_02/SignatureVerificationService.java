/*
 * A JAX-WS client service for the signature verification namespace. A static initializer parses a
 * fixed WSDL URL once and keeps either the URL or a WebServiceException. Constructors without a
 * URL go through __getWsdlLocation, which rethrows that stored exception; constructors given a URL
 * bypass it. The endpoint getters ask the Service base for an ISignatureVerificationService proxy
 * bound to one fixed port name, optionally configured with features.
 */
package au.gov.gartania.vanguard._2009._02;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SignatureVerificationService", targetNamespace = "http://vanguard.gartania.gov.au/2009/02", wsdlLocation = "file:/D:/dev/hudson/jobs/d2a-commons-tag-build/workspace/20140730_REL5.3.1/src/main/wsdl/SignatureVerificationService.wsdl")
public class SignatureVerificationService
    extends Service
{

    /**
     * Null when parsing failed; exactly one of this and the exception field below ends up
     * non-null.
     */
    private final static URL SIGNATUREVERIFICATIONSERVICE_WSDL_LOCATION;
    private final static WebServiceException SIGNATUREVERIFICATIONSERVICE_EXCEPTION;
    private final static QName SIGNATUREVERIFICATIONSERVICE_QNAME = new QName("http://vanguard.gartania.gov.au/2009/02", "SignatureVerificationService");

    static {
        // Locals are used because each final static field can be assigned only once, so both are
        // set after the try on either path.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/D:/dev/hudson/jobs/d2a-commons-tag-build/workspace/20140730_REL5.3.1/src/main/wsdl/SignatureVerificationService.wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping instead of throwing keeps class loading from failing; the error appears
            // only when a default-location constructor runs.
            e = new WebServiceException(ex);
        }
        SIGNATUREVERIFICATIONSERVICE_WSDL_LOCATION = url;
        SIGNATUREVERIFICATIONSERVICE_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException if the fixed URL could not be parsed.
     */
    public SignatureVerificationService() {
        super(__getWsdlLocation(), SIGNATUREVERIFICATIONSERVICE_QNAME);
    }

    public SignatureVerificationService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SIGNATUREVERIFICATIONSERVICE_QNAME, features);
    }

    /**
     * A caller-supplied location skips the stored URL and any parse failure.
     */
    public SignatureVerificationService(URL wsdlLocation) {
        super(wsdlLocation, SIGNATUREVERIFICATIONSERVICE_QNAME);
    }

    public SignatureVerificationService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SIGNATUREVERIFICATIONSERVICE_QNAME, features);
    }

    public SignatureVerificationService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SignatureVerificationService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns ISignatureVerificationService
     */
    @WebEndpoint(name = "S002SignatureVerificationServiceEndpoint")
    public ISignatureVerificationService getS002SignatureVerificationServiceEndpoint() {
        // The port QName must name a port in the loaded WSDL for the base class to build the
        // proxy.
        return super.getPort(new QName("http://vanguard.gartania.gov.au/2009/02", "S002SignatureVerificationServiceEndpoint"), ISignatureVerificationService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ISignatureVerificationService
     */
    @WebEndpoint(name = "S002SignatureVerificationServiceEndpoint")
    public ISignatureVerificationService getS002SignatureVerificationServiceEndpoint(WebServiceFeature... features) {
        return super.getPort(new QName("http://vanguard.gartania.gov.au/2009/02", "S002SignatureVerificationServiceEndpoint"), ISignatureVerificationService.class, features);
    }

    /**
     * After a parse failure, every call throws the same exception instance.
     */
    private static URL __getWsdlLocation() {
        if (SIGNATUREVERIFICATIONSERVICE_EXCEPTION!= null) {
            throw SIGNATUREVERIFICATIONSERVICE_EXCEPTION;
        }
        return SIGNATUREVERIFICATIONSERVICE_WSDL_LOCATION;
    }

}
