/*
 * Singleton that keeps one FormClassLoader per URL, so repeated requests for the same URL share
 * the same loaded classes and cached properties.
 */
package au.gov.jalritia.stats.forms;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FormFactory {

	private FormFactory() {
	}

	public static FormFactory getInstance() {
		if (ourInstance == null) {
			ourInstance = new FormFactory();
		}
		return ourInstance;
	}

	private static FormFactory ourInstance = null;

	public FormClassLoader getClassLoader(URL url) {
		FormClassLoader l = (FormClassLoader) myFormClassLoaderMap.get(url);
		// First request for a URL creates and caches its loader.
		if (l == null) {
			l = new FormClassLoader(new URL[]{url});
			myFormClassLoaderMap.put(url,l);
		}
		return l;
	}

	private Map myFormClassLoaderMap = new HashMap();
}
