/*
 * Spring property override configurer that runs every override value through
 * SymmetricCrypt.decrypt before the standard conversion.
 */
package au.gov.jalritia.stats.data.database;

import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import org.springframework.beans.factory.config.PropertyOverrideConfigurer;

public class DataSource extends PropertyOverrideConfigurer{

    @Override
    protected String convertPropertyValue(String originalValue) {
        String decryptedPassword = "";
        try{
            decryptedPassword = SymmetricCrypt.decrypt(originalValue);
        }catch  (Exception e){
            // do nothing
        }
        // If decryption throws, the empty string is converted instead.
        return super.convertPropertyValue(decryptedPassword);
    }
    
 
}
