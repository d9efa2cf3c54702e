/*
 * Declares a settings store of key/value pairs, each readable and writable either at top level or
 * inside a named group, with Object and String overloads, key enumeration, and merging in of
 * another Config.
 */
package au.gov.jalritia.stats.installer.util;

import java.util.Enumeration;

public interface Config {
    public Object getProperty(Object key);

    public Object getProperty(String groupName, Object key);

    public Config getPropertyGroup(String groupName);

    public String getProperty(String key);

    public String getProperty(String groupName, String key);

    public void setProperty(Object key, Object value);

    public void setProperty(String key, String value);

    public void setProperty(String groupName, Object key, Object value);

    public void setProperty(String groupName, String key, String value);

    public Enumeration keys();

    public void merge(Config local);
}
