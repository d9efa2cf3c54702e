/*
 * Wraps one auto-renewal request for an existing credential. The constructor asks that credential
 * for renewal parameters under the given password, getXML turns those parameters into the XML
 * request body, and processResponse builds a new credential from the server's reply, which
 * getRenewedCredential then hands back. The encrypted private key generated with the parameters is
 * carried into the renewed credential. The same request object must therefore be used both to send
 * the XML and to process its response.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.autorenew.CertificateType;
import au.gov.selreto.auth.autorenew.ObjectFactory;
import au.gov.selreto.auth.autorenew.Requests;
import au.gov.selreto.auth.cryptoOps.CredentialRequestParameters;
import au.gov.selreto.auth.cryptoOps.CredentialRequestResponse;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.ByteArrayOutputStream;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ABRCredentialRequest 
{

    private final Logger m_logger = LoggerFactory.getLogger(ABRCredentialRequest.class);    
    /**
     * Produced once at construction and may be null; isValid reports whether it holds usable
     * parameters.
     */
    private final CredentialRequestParameters m_params;
    private final ABRCredential m_credential;
    /**
     * Stays null until processResponse succeeds on a response that carries no error, so
     * getRenewedCredential returns null before that or after a failed response.
     */
    private ABRCredential m_renewedCredential=null;
   

    public ABRCredentialRequest(final ABRCredential argCredential, final char[] argPassword) 
    {        
        // The password is passed straight on and is not kept in any field of this object.
        m_params = argCredential.generateRenewalRequestParameters(argPassword);
        m_credential = argCredential;
        
    }

    boolean isValid() 
    {
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.isValid()");
        
        // Both checks must pass; a null m_params short-circuits to false before its own check is
        // called.
        boolean ret_var = m_params != null && m_params.isValid();
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.isValid()");                

        return ret_var;
    }

    EncryptedPrivateKeyInfo getRequestPrivateKey() 
    {
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.getRequestPrivateKey()");
                                            
        // This is the same key that processResponse later places into the renewed credential.
        EncryptedPrivateKeyInfo ret_var = m_params.getEncryptedPrivateKeyInfo();

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.getRequestPrivateKey()");                

        return ret_var;
    }
    
    public String getXML() 
    {
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.getXML()");
        
        // Stays empty if building or marshalling fails, so an empty string signals failure to the
        // caller; exceptions are logged, not thrown.
        String ret_var = "";

        try 
        {

            ObjectFactory factory = new ObjectFactory();
            Requests.Request request = factory.createRequestsRequest();
            request.setId(m_credential.getAlias());


            // User credentials map to code U and device credentials to D; any other type is logged
            // and the request is still built, with no type set.
            if (m_credential.getCredentialType() == CredentialType.UserCredential) 
            {
                request.setCredentialType(CertificateType.U);
            } 
            else if (m_credential.getCredentialType() == CredentialType.DeviceCredential) 
            {
                request.setCredentialType(CertificateType.D);
            } 
            else 
            {
                LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "invalid credential type found when creating auto renew request");
            }


            // The parameters hold the CMS message as Base64 text, which is decoded to raw bytes
            // before being set on the request.
            request.setCmsB64(Base64.decode(m_params.getCMSMessage()));

            Requests reqs = factory.createRequests();
            reqs.getRequest().add(request);
            // The context is built from the generated package on every call to getXML.
            JAXBContext jc = JAXBContext.newInstance("au.gov.selreto.auth.autorenew");
            Marshaller marhaller = jc.createMarshaller();
            marhaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // Fragment mode leaves out the XML declaration, so the result starts directly at the
            // root element.
            marhaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            marhaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            marhaller.marshal(factory.createRequests(reqs), outputStream);
            // Decoded with the same UTF-8 charset the marshaller was told to write with.
            ret_var = outputStream.toString("UTF-8");
        } 
        catch (JAXBException e) 
        {
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "JAXB Exception occurred creating XML request [JAXB errorCode: " + e.getErrorCode() + "] [Details: " + e.getMessage());
        } 
        catch (Exception e) 
        {
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Exception occurred creating XML request: " + e);

        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.getXML()");                

        return ret_var;
    }
    
    public void processResponse(CredentialRequestResponse response)
    {    
        
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.processResponse()");
        
        try
        {
            
            // An error response is skipped: no credential is built and nothing is logged beyond
            // the trace lines.
            if (!response.hasReturnedError())
            {
                
                LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "ABRCredentialRequest.processResponse - constructing renewed credential");
                
                CredentialMetaData currentMetaData = m_credential.getMetaData();   

                // Example: hasLegalName true with a null or "" name keeps the current name,
                // hasLegalName false keeps it too, and only a non-empty returned name replaces it.
                String newLegalName = "";
                
                if (response.hasLegalName())
                {
                    // Fall back to the current legal name when the response carries none
                    if (response.getLegalName() == null || response.getLegalName().equals(""))
                    {
                        
                        newLegalName = currentMetaData.getOrganisationLegalName();
                    }
                    else
                    { 
                        newLegalName = response.getLegalName();
                    }
                }
                else
                { 
                    newLegalName = currentMetaData.getOrganisationLegalName();
                }


                // Every field except the legal name and the fingerprint is copied from the current
                // credential's metadata; the fingerprint comes Base64-decoded from the response.
                CredentialMetaData newMetaData = new CredentialMetaData(currentMetaData.getAlias(),
                        currentMetaData.getName1(),
                        currentMetaData.getName2(),
                        currentMetaData.getOrganisationABN(),
                        newLegalName,
                        currentMetaData.getPersonID(),
                        currentMetaData.getCreationDate(),
                        Base64.decode(response.getFingerPrint()),
                        currentMetaData.getIntegrityValue(),                           
                        currentMetaData.getCredentialType(),
                        currentMetaData.getProtectionSalt(),
                        currentMetaData.getExtensions());
                
                
                // The response's p7c value is Base64-decoded into the new certificate chain; a
                // decoding or parsing failure lands in the catch below.
                ABRCertificateChain newCertificate = new ABRCertificateChain(Base64.decode(response.getP7c()));
                
                
                // Pairs the new chain with the private key generated for this request, not with
                // the old credential's key.
                ABRCredentialImpl newCredentialImpl = new ABRCredentialImpl(newMetaData, newCertificate, m_params.getEncryptedPrivateKeyInfo());
                m_renewedCredential = new ABRCredential(newCredentialImpl);
                                
                
            }
        }
        catch (Exception e)
        {                                             
            // Any failure leaves m_renewedCredential as it was before the call.
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "error occured in ABRCredentialRequest in processResponse: " + e);
        }
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.processResponse()");                
                
    }
    
    public ABRCredential getRenewedCredential()
    {
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.getRenewedCredential()");
                
        ABRCredential ret_var = m_renewedCredential;
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredentialRequest.getRenewedCredential()");                
                
        return ret_var;
    }
}
