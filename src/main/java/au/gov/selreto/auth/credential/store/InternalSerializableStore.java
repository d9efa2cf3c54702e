package au.gov.selreto.auth.credential.store;

import java.util.Date;

/**
 * A specialised interface that allows lifecycle methods allowing to retrieve and set the last
 * known date and time a SerializableStore was written to, and to indicate whether the store was
 * generated from an externally provided serialized form outside the lifecycle of the store
 * (as opposed to in-lifecycle serialization). 
 * This interface is used internally by the KeyStore classes
 * internally, and is denoted as package private.
 * 
 */
interface InternalSerializableStore extends SerializableStore
{
    /**
     * These are two flag pairs, isValid with setIsValid and getLastWritten with setLastWritten,
     * layered on SerializableStore.
     */
    boolean isValid();
        
    void setIsValid(boolean isValid);
    
    void setLastWritten(Date lastWritten);

    Date getLastWritten();
}
