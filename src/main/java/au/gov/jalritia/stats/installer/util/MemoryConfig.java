/*
 * Serves read-only lookups from a wrapped Properties: top-level gets and keys read it directly,
 * while every group lookup returns null and every setter and merge does nothing.
 */
package au.gov.jalritia.stats.installer.util;

import java.util.Enumeration;
import java.util.Properties;

/*
 * This config has no save feature
 */
public class MemoryConfig implements Config {

    protected Properties myProperties;

    /**
     * Leaves myProperties null, so gets and keys throw NullPointerException until setMyProperties
     * supplies one.
     */
    public MemoryConfig() {
    }

    public MemoryConfig(Properties prop) {
        myProperties = prop;
    }

    public Object getProperty(Object key) {
        return myProperties.get(key);
    }

    public Object getProperty(String groupName, Object key) {
        return null;
    }

    public Config getPropertyGroup(String groupName) {
        return null;
    }

    /**
     * A non-String value under the key makes this cast throw ClassCastException.
     */
    public String getProperty(String key) {
        return (String) myProperties.get(key);
    }

    public String getProperty(String groupName, String key) {
        return null;
    }

    public void setProperty(Object key, Object value) {

    }

    public void setProperty(String key, String value) {

    }

    public void setProperty(String groupName, Object key, Object value) {

    }

    public void setProperty(String groupName, String key, String value) {

    }

    public void merge(Config local) {
    }

    public Enumeration keys() {
        return myProperties.keys();
    }

    /**
     * Returns the wrapped instance itself, so changes made through it show in later lookups.
     */
    public Properties getMyProperties() {
        return myProperties;
    }

    public void setMyProperties(Properties properties) {
        myProperties = properties;
    }
}
