/*
 * Keeps two static sets of key names, valid and invalid, each a map from name to itself, and moves
 * names between them; all of this state is shared by every caller.
 */
package au.gov.jalritia.stats.installer.util;

import java.util.HashMap;
import java.util.Iterator;

public class KeyMap {
	public static int count = 0;
	public static HashMap validKeyMap = new HashMap();
	public static HashMap invalidKeyMap = new HashMap();
	
	public KeyMap() {
	}

	public static void processKeyMap(HashMap inKeyMap) {
		// A null or empty input moves every invalid name into valid and empties invalid.
		if (inKeyMap == null || inKeyMap.size() == 0) {
			if (invalidKeyMap.size() > 0) {
				Iterator invalidIt = invalidKeyMap.keySet().iterator();
				while (invalidIt.hasNext()) {
					String keyName = invalidIt.next() + "";
					if (!validKeyMap.containsKey(keyName)) {
						validKeyMap.put(keyName, keyName);
					}
				}
				invalidKeyMap.clear();
			} 
		} else {
			if (inKeyMap.size() > 0) {
				Iterator invalidIt = invalidKeyMap.keySet().iterator();
				// Names are collected first and removed afterwards because removing from
				// invalidKeyMap while iterating its key set would throw
				// ConcurrentModificationException; e.g. invalid {a,b} with input {a} leaves
				// invalid {a} and adds b to valid.
				HashMap removeMe = new HashMap();
				while (invalidIt.hasNext()) {
					String keyName = invalidIt.next() + "";
					if (!inKeyMap.containsKey(keyName)) {
						removeMe.put(keyName, keyName);
						validKeyMap.put(keyName, keyName);
					}
				}
				if (removeMe.size() > 0) {
					Iterator removeIt = removeMe.keySet().iterator();
					while (removeIt.hasNext()) {
						invalidKeyMap.remove(removeIt.next());
					}
				}
			}
		}
	}
	
	public static HashMap getAllKeyMap() {
		Iterator it = KeyMap.validKeyMap.keySet().iterator();
		while (it.hasNext()) {
			String keyName = it.next() + "";
			KeyMap.invalidKeyMap.put(keyName, keyName);
		}
		// Returns the live static map, not a copy, so the caller's changes alter invalidKeyMap
		// itself.
		return KeyMap.invalidKeyMap;
	}
}
