package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the au.gov.gartania.vanguard._2009._02 package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: au.gov.gartania.vanguard._2009._02
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link IssueSecurityTokenForSignedMessageResponse }
     * 
     */
    public IssueSecurityTokenForSignedMessageResponse createIssueSecurityTokenForSignedMessageResponse() {
        // ISignatureVerificationService names this class in @XmlSeeAlso, so JAXB registers every
        // type returned by these factory methods. A new schema type needs a method here.
        return new IssueSecurityTokenForSignedMessageResponse();
    }

    /**
     * Create an instance of {@link SignatureVerificationResponse }
     * 
     */
    public SignatureVerificationResponse createSignatureVerificationResponse() {
        // Every method only calls the no-argument constructor and sets nothing. Required elements
        // must be filled by the caller before marshalling.
        return new SignatureVerificationResponse();
    }

    /**
     * Create an instance of {@link IssueSecurityTokenForSignedMessage }
     * 
     */
    public IssueSecurityTokenForSignedMessage createIssueSecurityTokenForSignedMessage() {
        return new IssueSecurityTokenForSignedMessage();
    }

    /**
     * Create an instance of {@link SignatureVerificationRequest }
     * 
     */
    public SignatureVerificationRequest createSignatureVerificationRequest() {
        return new SignatureVerificationRequest();
    }

    /**
     * Create an instance of {@link StatusCode }
     * 
     */
    public StatusCode createStatusCode() {
        return new StatusCode();
    }

    /**
     * Create an instance of {@link ArrayOfSignatureAward }
     * 
     */
    public ArrayOfSignatureAward createArrayOfSignatureAward() {
        return new ArrayOfSignatureAward();
    }

    /**
     * Create an instance of {@link Claim }
     * 
     */
    public Claim createClaim() {
        return new Claim();
    }

    /**
     * Create an instance of {@link SignatureAward }
     * 
     */
    public SignatureAward createSignatureAward() {
        return new SignatureAward();
    }

    /**
     * Create an instance of {@link ArrayOfString }
     * 
     */
    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    /**
     * Create an instance of {@link ValidationConditions }
     * 
     */
    public ValidationConditions createValidationConditions() {
        return new ValidationConditions();
    }

    /**
     * Create an instance of {@link AuthenticationPolicy }
     * 
     */
    public AuthenticationPolicy createAuthenticationPolicy() {
        return new AuthenticationPolicy();
    }

    /**
     * Create an instance of {@link CredentialGroup }
     * 
     */
    public CredentialGroup createCredentialGroup() {
        return new CredentialGroup();
    }

    /**
     * Create an instance of {@link Status }
     * 
     */
    public Status createStatus() {
        return new Status();
    }

    /**
     * Create an instance of {@link ArrayOfClaim }
     * 
     */
    public ArrayOfClaim createArrayOfClaim() {
        return new ArrayOfClaim();
    }

    /**
     * Create an instance of {@link AwardStatus }
     * 
     */
    public AwardStatus createAwardStatus() {
        return new AwardStatus();
    }

    /**
     * Create an instance of {@link CredentialPolicy }
     * 
     */
    public CredentialPolicy createCredentialPolicy() {
        return new CredentialPolicy();
    }

    /**
     * Create an instance of {@link StatusDetail }
     * 
     */
    public StatusDetail createStatusDetail() {
        return new StatusDetail();
    }

    /**
     * Create an instance of {@link Certificate }
     * 
     */
    public Certificate createCertificate() {
        return new Certificate();
    }

    /**
     * Create an instance of {@link ValidationDocument }
     * 
     */
    public ValidationDocument createValidationDocument() {
        return new ValidationDocument();
    }

    /**
     * Create an instance of {@link CredentialType }
     * 
     */
    public CredentialType createCredentialType() {
        return new CredentialType();
    }

}
