package au.gov.selreto.auth.credential.store;

/**
 * Enumeration used to denote credential's as being created or being
 * user level credentials or being specific to a device.
 * 
 */
public enum CredentialType
{
    /**
     * Denotes that the credential is a device level credential.
     *
     */
    DeviceCredential,
    /**
     * Denotes that the credential is a user level credential.
     *
     */
    UserCredential
}
