/*
 * Loads Form implementations by class name from its URLs and creates them through their
 * no-argument constructors, and lazily builds one StatsProperties from a resource on those URLs,
 * caching it for later calls.
 */
package au.gov.jalritia.stats.forms;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;

import java.net.URL;
import java.net.URLClassLoader;

public class FormClassLoader extends URLClassLoader {

	public FormClassLoader(URL[] urls) {
		super(urls);
	}
	
	StatsProperties myProps = null;

    public Form createForm(String classname) throws FormException {
        try {
        	// Load the class by name
			Class c = loadClass(classname,true);
			// Any failure, such as a missing class, a missing public no-argument constructor or a
			// class that is not a Form, is wrapped in a FormException.
			return (Form) c.newInstance();

        } catch (Exception e) {
        	throw new FormException("Can't load Form class '"+classname+"'",e);
        }
    }

    public StatsProperties getStatsProperties() throws FormException,StatsException {

    	// Lazily load the form properties from this loader's resources
    	if (myProps==null) {
			// The resource path comes from the global properties, but it is looked up through this
			// loader, so each form location supplies its own file.
			String formPropsPath = StatsProperties.get("form.properties.path");
			URL formPropsUrl = getResource(formPropsPath);
			myProps = new StatsProperties(formPropsUrl);
			myProps.setClassLoader(this);
		}
		return myProps;
	}


}
