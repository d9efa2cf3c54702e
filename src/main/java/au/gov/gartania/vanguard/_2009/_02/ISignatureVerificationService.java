package au.gov.gartania.vanguard._2009._02;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Signature verification web service interface.
 * 
 */
@WebService(targetNamespace = "http://vanguard.gartania.gov.au/2009/02", name = "ISignatureVerificationService")
@XmlSeeAlso({ObjectFactory.class})
public interface ISignatureVerificationService {

    /**
     * Exchanges a signed message for a security token.
     * 
     */
    @WebMethod(operationName = "IssueSecurityTokenForSignedMessage", action = "http://vanguard.gartania.gov.au/2009/02/ISignatureVerificationService/IssueSecurityTokenForSignedMessage")
    @WebResult(name = "IssueSecurityTokenForSignedMessageResult", targetNamespace = "http://vanguard.gartania.gov.au/2009/02")
    @RequestWrapper(localName = "IssueSecurityTokenForSignedMessage", targetNamespace = "http://vanguard.gartania.gov.au/2009/02", className = "au.gov.gartania.vanguard._2009._02.IssueSecurityTokenForSignedMessage")
    @ResponseWrapper(localName = "IssueSecurityTokenForSignedMessageResponse", targetNamespace = "http://vanguard.gartania.gov.au/2009/02", className = "au.gov.gartania.vanguard._2009._02.IssueSecurityTokenForSignedMessageResponse")
    public SignatureVerificationResponse issueSecurityTokenForSignedMessage(
        @WebParam(name = "request", targetNamespace = "http://vanguard.gartania.gov.au/2009/02")
        SignatureVerificationRequest request
    );
}
