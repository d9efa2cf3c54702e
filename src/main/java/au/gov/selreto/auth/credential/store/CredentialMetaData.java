package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.sbrcredentialstore.CredentialStore;
import au.gov.selreto.auth.credential.xsd.sbrcredentialstore.ObjectFactory;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to represent metadata on a credential.
 * 
 */
class CredentialMetaData
{
    private final Logger m_logger = LoggerFactory
            .getLogger(CredentialMetaData.class);

    /**
     * Fields are set only by the constructor and never reassigned, since the class has no setters.
     * The arrays, Date and extensions are stored as the caller passed them, so the caller can
     * still change them through its own references.
     */
    private String m_alias = null;
    private String m_name1 = null;
    private String m_name2 = null;
    private String m_organisationABN = null;
    private String m_organisationLegalName = null;
    private String m_personID = null;
    private Date m_creationDate = null;
    private byte[] m_sha1Fingerprint = null;
    private byte[] m_integrityValue = null;
    private CredentialType m_credentialType = null;
    private byte[] m_protectionSalt = null;
    private CredentialStore.Credentials.Credential.CredentialExtensions m_extensions = null;
    
    /**
     * Class constructor
     *
     * @param alias The credential's alias.
     * @param name1 The credential's name1.
     * @param name2 The credential's name2.
     * @param organisationABN The credential's organisationABN.
     * @param organisationLegalName The credential's organisationalLegalName.
     * @param personID The credential's personID.
     * @param creationDate The credential's creationDate.
     * @param sha1Fingerprint The credential's SHA-1 fingerprint.
     * @param integrityValue The credential's integrity value.
     * @param credentialType The credential's type.
     * @param protectionSalt The credential's protection salt.
     * @param extensions The credential's extensions. The credential extension's should be of 
     *                   type CredentialStore.Credentials.Credential.CredentialExtensions and 
     *                   should be included in the credential's JaxB element tree.
     */
    CredentialMetaData(String alias, String name1, String name2, String organisationABN,
                      String organisationLegalName, String personID, Date creationDate, 
                      byte[] sha1Fingerprint, byte[] integrityValue, CredentialType credentialType,
                      byte[] protectionSalt, CredentialStore.Credentials.Credential.CredentialExtensions extensions)
    {
        // Any argument may be null here. A null creationDate, sha1Fingerprint or integrityValue
        // makes the matching getter and clone throw NullPointerException. A null in any field
        // other than protectionSalt or extensions makes equals throw.
        m_alias = alias;
        m_name1 = name1;
        m_name2 = name2;
        m_organisationABN = organisationABN;
        m_organisationLegalName = organisationLegalName;
        m_personID = personID;
        m_creationDate = creationDate;
        m_sha1Fingerprint = sha1Fingerprint;
        m_integrityValue = integrityValue;
        m_credentialType = credentialType;
        m_protectionSalt = protectionSalt;
        m_extensions = extensions;
    }
    
    /**
     * Returns the alias in the CredentialMetaData
     *
     * @return Returns the alias in the CredentialMetaData.
     */
    String getAlias()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getAlias()");
        String alias = m_alias;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getAlias()");
        return alias;
    }
    
    /**
     * Returns the name1 in the CredentialMetaData
     *
     * @return Returns the name1 in the CredentialMetaData.
     */
    String getName1()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getName1()");
        String name1 = m_name1;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getName1()");
        return name1;
    }
    
    /**
     * Returns the name2 in the CredentialMetaData
     *
     * @return Returns the name2 in the CredentialMetaData.
     */
    String getName2()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getName2()");
        String name2 = m_name2;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getName2()");
        return name2;
    }
    
    /**
     * Returns the organisationABN in the CredentialMetaData
     *
     * @return Returns the organisationABN in the CredentialMetaData.
     */
    String getOrganisationABN()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getOrganisationABN()");
        String organisationABN = m_organisationABN;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getOrganisationABN()");
        return organisationABN;
    }
    
    /**
     * Returns the organisationLegalName in the CredentialMetaData
     *
     * @return Returns the organisationLegalName in the CredentialMetaData.
     */
    String getOrganisationLegalName()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getOrganisationLegalName()");
        String organisationLegalName = m_organisationLegalName;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getOrganisationLegalName()");
        return organisationLegalName;
    }
    
    /**
     * Returns the personID in the CredentialMetaData
     *
     * @return Returns the personID in the CredentialMetaData.
     */
    String getPersonID()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getPersonID()");
        String personID = m_personID;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getPersonID()");
        return personID;
    }
    
    /**
     * Returns the creationDate in the CredentialMetaData.
     *
     * @return Returns the creationDate in the CredentialMetaData.
     */
    Date getCreationDate()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getCreationDate()");
        // A clone is returned so that changing the returned Date leaves the stored creation date
        // as it was.
        Date creationDate = (Date) m_creationDate.clone();
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getCreationDate()");
        return creationDate;
    }
    
    /**
     * Returns the Sha1Fingerprint in the CredentialMetaData.
     *
     * @return Returns the Sha1Fingerprint in the CredentialMetaData.
     */
    byte[] getSha1Fingerprint()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
        "au/gov/selreto/auth/credential/store/CredentialMetaData.getSha1Fingerprint()");
        // The caller gets its own copy, so writing to the returned array leaves the stored
        // fingerprint unchanged. Unlike the salt, there is no null check here.
        byte[] localSha1Fingerprint
            = new byte[m_sha1Fingerprint.length];
        System.arraycopy(m_sha1Fingerprint, 0, 
                         localSha1Fingerprint, 0,
                         m_sha1Fingerprint.length);
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
        "au/gov/selreto/auth/credential/store/CredentialMetaData.getSha1Fingerprint()");
        return localSha1Fingerprint;
    }

    /**
     * Returns the IntegrityValue in the CredentialMetaData.
     *
     * @return Returns the IntegrityValue in the CredentialMetaData.
     */
    byte[] getIntegrityValue()
    {        
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
        "au/gov/selreto/auth/credential/store/CredentialMetaData.getIntegrityValue()");
        // This is a copy for the same reason as the fingerprint: the stored integrity value cannot
        // be altered through the result.
        byte[] localIntegrityValue 
            = new byte[m_integrityValue.length];
        System.arraycopy(m_integrityValue, 0, 
                         localIntegrityValue, 0,
                         m_integrityValue.length);
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
        "au/gov/selreto/auth/credential/store/CredentialMetaData.getIntegrityValue()");
        return localIntegrityValue;
    }

    /**
     * Returns the CredentialType in the CredentialMetaData.
     *
     * @return Returns the CredentialType in the CredentialMetaData.
     */
    CredentialType getCredentialType()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getCredentialType()");
        CredentialType credentialType = m_credentialType;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getCredentialType()");
        return credentialType;
    }
    
    /**
     * Returns the ProtectionSalt in the CredentialMetaData.
     *
     * @return Returns the ProtectionSalt in the CredentialMetaData, or null if there is none.
     */
    byte[] getProtectionSalt()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getProtectionSalt()");
        // The salt is optional, and a missing salt is returned as null, not as an empty array.
        byte[] localProtectionSalt = null;
        if (m_protectionSalt != null)
        {
            localProtectionSalt 
                = new byte[m_protectionSalt.length];
            System.arraycopy(m_protectionSalt, 0, 
                             localProtectionSalt, 0,
                             m_protectionSalt.length);
        }
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getProtectionSalt()");
        return localProtectionSalt;
    }
    
    /**
     * Returns the Extensions in the CredentialMetaData.
     *
     * @return Returns the Extensions in the CredentialMetaData.
     */
    CredentialStore.Credentials.Credential.CredentialExtensions getExtensions()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getExtensions()");
        // Unlike the byte arrays, the extensions are returned by reference, so changes made
        // through the result show up in this object.
        CredentialStore.Credentials.Credential.CredentialExtensions extensions = m_extensions;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.getExtensions()");
        return extensions;
    }
    
    /**
     * Returns the deep-cloned object.
     *
     * @return Returns the deep-cloned object.
     */
    @Override
    protected CredentialMetaData clone()
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.clone()");
        // ensure performed deep cloning to remove possibility for referential problems
        
        /* Note: all remaining parameters are not references, except Date which is cloned below */
        byte[] sha1Fingerprint 
            = new byte[m_sha1Fingerprint.length];
        System.arraycopy(m_sha1Fingerprint, 0, 
                         sha1Fingerprint, 0,
                         m_sha1Fingerprint.length);
        
        byte[] integrityValue 
            = new byte[m_integrityValue.length];
        System.arraycopy(m_integrityValue, 0, 
                         integrityValue, 0,
                         m_integrityValue.length);
        
        byte[] protectionSalt = null;
        if (m_protectionSalt != null)
        {
            protectionSalt 
                = new byte[m_protectionSalt.length];
            System.arraycopy(m_protectionSalt, 0,
                    protectionSalt, 0,
                    m_protectionSalt.length);
        }
        
        // A new extensions container is built so the clone does not share this object's container.
        // Its content is whatever getAny() returns, passed on without a copy here.
        CredentialStore.Credentials.Credential.CredentialExtensions extensions = null; 
        if (m_extensions != null)
        {
            ObjectFactory jaxbFactory 
                = new ObjectFactory();
            extensions 
                = jaxbFactory.createCredentialStoreCredentialsCredentialCredentialExtensions();
            extensions.setAny(m_extensions.getAny());
        }

        
        // The strings and the enum are shared, and neither can be changed. The Date is cloned, so
        // a null creationDate throws here.
        CredentialMetaData clone = new CredentialMetaData(m_alias, m_name1, m_name2, m_organisationABN,
                m_organisationLegalName, m_personID, (Date) m_creationDate.clone(), sha1Fingerprint, 
                integrityValue, m_credentialType, protectionSalt, extensions);
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.clone()");
        return clone;
    }
    
    /**
     * Returns whether the passed in object references a CredentialMetaData object with 
     * equivalent internals.
     *
     * @param obj The object to test for equality with this object.
     * @return Returns whether the passed in object references a CredentialMetaData object with 
     * equivalent internals.
     */
    @Override
    public boolean equals(Object obj)
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.equals()");
        // A null argument or any other type returns false before any field is read.
        if (obj 
            == null)
        {
            LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                    "au/gov/selreto/auth/credential/store/CredentialMetaData.equals()");
            return false;
        }
        else if (!(obj instanceof CredentialMetaData))
        {
            LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                    "au/gov/selreto/auth/credential/store/CredentialMetaData.equals()");
            return false;
        }
        CredentialMetaData tObj = (CredentialMetaData) obj;
        
        // A null salt is equal only to another null salt. Otherwise the two salts are compared
        // byte by byte.
        boolean protectionSaltsEqual;
        if (m_protectionSalt 
            == null)
        {
            protectionSaltsEqual 
                = tObj.m_protectionSalt == null;
        }
        else
        {
            protectionSaltsEqual 
                = Arrays.equals(m_protectionSalt,
                                tObj.m_protectionSalt);
        }
        
        // Extensions are compared by their getAny() content, not by which container object holds
        // them.
        boolean extensionsEqual;
        if (m_extensions 
            == null)
        {
            extensionsEqual = tObj.m_extensions == null;
        }
        else
        {
            extensionsEqual 
                = tObj.m_extensions != null
                  && m_extensions.getAny().equals(
                        tObj.m_extensions.getAny());
        }
        
        // The byte arrays are compared by content. Dates are compared by their millisecond value
        // through Date.equals.
        boolean result = m_alias.equals(tObj.m_alias) && m_name1.equals(tObj.m_name1)
                && m_name2.equals(tObj.m_name2) && m_organisationABN.equals(tObj.m_organisationABN)
                && m_organisationLegalName.equals(tObj.m_organisationLegalName)
                && m_personID.equals(tObj.m_personID)
                && m_creationDate.equals(tObj.m_creationDate)
                && Arrays.equals(m_sha1Fingerprint, tObj.m_sha1Fingerprint)
                && Arrays.equals(m_integrityValue, tObj.m_integrityValue)
                && m_credentialType.equals(tObj.m_credentialType)
                && protectionSaltsEqual && extensionsEqual;
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/credential/store/CredentialMetaData.equals()");
        return result;
    }
}
