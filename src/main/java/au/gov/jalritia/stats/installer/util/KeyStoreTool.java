/*
 * Reads a key store, checks passwords against its entries and copies its private keys, with their
 * certificate chains, into a BouncyCastle PKCS12 store, while keeping a serialized alias map whose
 * entries hold encrypted key passwords. The source store is cached in keyStore and reused by every
 * method that finds it non-null, whatever file or password it is given. The alias map is held in
 * aliasMap and is written back only through storeAliasMap.
 */
package au.gov.jalritia.stats.installer.util;

import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeyStoreTool {

	private KeyStore keyStore;
	private KeyStore newKeyStore;
	private Map aliasMap;
	private String IAIKKEYSTORE = "IAIKKeyStore";
	private String ORIGINAL_PASSWORD = "changeMe";

	/**
	 * Replaces aliasMap with the one Map read by Java deserialization from sFile and returns that
	 * same instance.
	 */
	public Map loadAliasMap(String sFile) throws Exception {
		FileInputStream fis = new FileInputStream(sFile);
		try {
			ObjectInputStream is = new ObjectInputStream(fis);
			aliasMap = (Map) is.readObject();
			is.close();
		} finally {
			fis.close();
		}
		return aliasMap;
	}

	/**
	 * Rereads the alias map from sFile, discarding any in memory, removes every key of keyMap by
	 * its string form, then rewrites the file.
	 */
	public void clearAliasMap(Map keyMap, String sFile) throws Exception {
		FileInputStream fis = new FileInputStream(sFile);
		try {
			ObjectInputStream is = new ObjectInputStream(fis);
			aliasMap = (Map) is.readObject();
			is.close();
		} finally {
			fis.close();
		}
		Iterator it = keyMap.keySet().iterator();
		while (it.hasNext()) {
			String keyName = it.next() + "";
			aliasMap.remove(keyName);
		}
		storeAliasMap(sFile);
	}

	/**
	 * With nothing loaded yet this returns without touching the file; otherwise sFile is
	 * overwritten with the serialized map.
	 */
	public void storeAliasMap(String sFile) throws Exception {

		if (aliasMap == null) {
			return;
		}
		FileOutputStream fos = new FileOutputStream(sFile);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(aliasMap);
			os.close();
		} finally {
			fos.close();
		}
	}

	/**
	 * Always replaces the cached keyStore, so later methods use this store rather than loading
	 * their own.
	 */
	public KeyStore loadKeyStore(String sFile, String sPwd) throws Exception {
		keyStore = KeyStore.getInstance(IAIKKEYSTORE);
		FileInputStream fis = new FileInputStream(sFile);
		try {
			keyStore.load(fis, sPwd.toCharArray());
		} finally {
			fis.close();
		}
		return keyStore;
	}
	
	/**
	 * Returns true only when the password is non-blank, the store loads with it and holds at least
	 * one entry; a correct password on an empty store gives false, and any failure is printed and
	 * gives false.
	 */
	public boolean verifyKeyStorePassword(String keyStoreFile, String password) {
		boolean passed = false;
		if (password == null || password.trim().length() == 0) {
			return passed;
		}
		
		try {
			KeyStore tempks = KeyStore.getInstance(IAIKKEYSTORE);
			FileInputStream fis = new FileInputStream(keyStoreFile);
			try {
				tempks.load(fis, password.toCharArray());
			} finally {
				fis.close();
			}
			if (tempks.size() > 0) {
				passed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return passed;
	}
	
	/**
	 * Uses the store password as the password of every key; true when no key entry rejects it.
	 */
	public boolean verifyKeyPassword(String keyStoreFile, String password) throws Exception {
		Map keyMap = getInvalidKeyMap(keyStoreFile, password);
		return (keyMap == null || keyMap.size() == 0);
	}
	
	/**
	 * Returns null, not an empty map, when no key fails, and otherwise maps each failing alias to
	 * itself. Only UnrecoverableKeyException marks a failure; other exceptions are printed and the
	 * alias is not counted, and certificate-only aliases are never tried.
	 */
	public Map getInvalidKeyMap(String keyStoreFile, String password) throws Exception {
		if (keyStore == null) {
			keyStore = loadKeyStore(keyStoreFile, password);
		}
		Map oFailMap = null;
		Enumeration eList = keyStore.aliases();

		while (eList.hasMoreElements()) {
			String sAlias = (String) eList.nextElement();
			System.out.println("alias = " + sAlias);
			Key oKey = null;
			try {
				if (keyStore.isKeyEntry(sAlias)) {
					System.out.println("This alias is a key entry. alias = "
									+ sAlias);
					oKey = keyStore.getKey(sAlias, password.toCharArray());
				}				
			} catch (UnrecoverableKeyException ke) {
				if (oFailMap == null) {
					oFailMap = new HashMap();
				}
				oFailMap.put(sAlias, sAlias);
			} catch (Exception e) {
				System.out.println("Exception for alias --> " + sAlias);
				e.printStackTrace();
			}

		}
		return oFailMap;
	}

	/**
	 * Returns aliases whose key the password recovers, each mapped to itself, as a new map that is
	 * empty rather than null when none succeed; rejected aliases are gathered in oFailMap but not
	 * returned.
	 */
	public Map getValidKeyMap(String keyStoreFile, String password) throws Exception {
		if (keyStore == null) {
			keyStore = loadKeyStore(keyStoreFile, password);
		}
		Map validKeyMap = new HashMap();
		Map oFailMap = null;
		Enumeration eList = keyStore.aliases();

		while (eList.hasMoreElements()) {
			String sAlias = (String) eList.nextElement();
			System.out.println("alias = " + sAlias);
			Key oKey = null;
			try {
				if (keyStore.isKeyEntry(sAlias)) {
					System.out.println("This alias is a key entry. alias = " + sAlias);
					oKey = keyStore.getKey(sAlias, password.toCharArray());
					validKeyMap.put(sAlias, sAlias);
				}
				
			} catch (UnrecoverableKeyException ke) {
				if (oFailMap == null) {
					oFailMap = new HashMap();
				}
				oFailMap.put(sAlias, sAlias);
			} catch (Exception e) {
				System.out.println("Exception for alias --> " + sAlias);
				e.printStackTrace();
			}

		}
		return validKeyMap;
	}

	
	/**
	 * Copies every key entry of the source store, recovered and reprotected with sPwd, into the
	 * existing PKCS12 file sNewFile; certificate-only entries are not copied and a failing alias
	 * is printed and skipped.
	 */
	public void processKeyStore(String sFile, String sPwd, String sNewFile,
			String sNewPassword) throws Exception {

		if (keyStore == null) {
			keyStore = loadKeyStore(sFile, sPwd);
		}

		Security.addProvider(new BouncyCastleProvider());
		newKeyStore = KeyStore.getInstance("PKCS12", "BC");
		FileInputStream fis = new FileInputStream(sNewFile);
		try {
			newKeyStore.load(fis, sNewPassword
					.toCharArray());
		} finally {
			fis.close();
		}
		System.out.println("the size of the new file is "
				+ newKeyStore.size());

		// Opened only after sNewFile has been loaded, because opening it truncates the file.
		OutputStream os = new FileOutputStream(sNewFile);
		int nSize = keyStore.size();
		System.out.println("keystore size = " + nSize);
		
		Enumeration eList = keyStore.aliases();
		while (eList.hasMoreElements()) {
			String sAlias = (String) eList.nextElement();
			System.out.println("alias = " + sAlias);
			Key oKey = null;
			Certificate[] oCerts = null;
			Certificate oCert = null;
			try {
				if (keyStore.isKeyEntry(sAlias)) {
					System.out.println("This alias is a key entry. alias = " + sAlias);
					oKey = keyStore.getKey(sAlias, sPwd.toCharArray());
					oCerts = keyStore.getCertificateChain(sAlias);
					newKeyStore.setKeyEntry(sAlias, oKey, sPwd.toCharArray(), oCerts);
				}
			} catch (Exception e) {
				System.out.println("Exception for alias --> " + sAlias);
				e.printStackTrace();
			}
		}
		
		// The store is saved under sPwd unless that is blank; only then is sNewPassword used.
		try {
			if (sPwd != null && sPwd.trim().length() > 0) {
				newKeyStore.store(os, sPwd.toCharArray());
			} else {
				newKeyStore.store(os, sNewPassword.toCharArray());
			}
		} finally {
			os.close();
		}
	}

	/**
	 * Same as the seven-argument form with bRepeat true, so aliases whose password fails stay in
	 * the alias map.
	 */
	public Map processKeyMap(String sFile, String sPwd, String sNewFile, String sNewPwd, String sAliasFile, Map oInMap) throws Exception {
		return processKeyMap(sFile, sPwd, sNewFile, sNewPwd, sAliasFile, oInMap, true);
	}
	
	/**
	 * oInMap maps each alias to the password to try for that key; each recovered key is copied
	 * into sNewFile under that same password and the matching alias-map entry gets that password
	 * encrypted by SymmetricCrypt. Returns the rejected aliases as a map that is empty rather than
	 * null when all succeed; when bRepeat is false those aliases are also dropped from the alias
	 * map. Aliases that are missing or hold no key are neither copied nor reported.
	 */
	public Map processKeyMap(String sFile, String sPwd, String sNewFile,
			String sNewPwd, String sAliasFile, Map oInMap, boolean bRepeat) throws Exception {

		if (keyStore == null) {
			keyStore = loadKeyStore(sFile, sPwd);
		}

		Map oFailMap = new HashMap();

		Security.addProvider(new BouncyCastleProvider());
		newKeyStore = KeyStore.getInstance("PKCS12", "BC");

		// the newly created keystore must be loaded prior to call. 
		FileInputStream fis = new FileInputStream(sNewFile);
		try {
			newKeyStore.load(fis, sNewPwd.toCharArray());
		} finally {
			fis.close();
		}
		Iterator eList = oInMap.keySet().iterator();
		
		while (eList.hasNext()) {
			String sKey = (String) eList.next();
			System.out.println("key alias = " + sKey);
			String sKeyPwd =(String) oInMap.get(sKey);
			
			Key oKey = null;
			Certificate[] oCerts = null;
			try {
				if (keyStore.isKeyEntry(sKey)) {
					oKey = keyStore.getKey(sKey, sKeyPwd.toCharArray());
					System.out.println("key info : " + oKey.toString());
					oCerts = keyStore.getCertificateChain(sKey);
					newKeyStore.setKeyEntry(sKey, oKey, sKeyPwd.toCharArray(), oCerts);
					//until this point a matching key password has been provided
					//for this valid keyname. Update alias map with new
					//key password for this corresponding key name.
					if (aliasMap == null) {
						loadAliasMap(sAliasFile);
					}
					// Entries are CryptUtil.AliasMapValue objects; an alias with no entry is still
					// copied into the new store but no password is recorded.
					CryptUtil.AliasMapValue oValue = (CryptUtil.AliasMapValue) aliasMap.get(sKey);
					if (oValue != null) {
						oValue.keyPassword = SymmetricCrypt.encrypt(sKeyPwd); 
					}
				} 
			} catch (UnrecoverableKeyException ke) {
				System.out.println("key name : " + sKey);
				oFailMap.put(sKey, sKey);
				if (!bRepeat) {
					if (aliasMap == null) {
						loadAliasMap(sAliasFile);
					}
					aliasMap.remove(sKey);
				}
			} catch (Exception e) {
				System.out.println("Exception for alias --> " + sKey);
				e.printStackTrace();
			} finally {
				// Runs after every alias, so the alias file is rewritten once per alias, and not
				// at all while aliasMap is still unloaded.
				storeAliasMap(sAliasFile);
			}
		}

		// Truncates sNewFile only after the loop; the saved store holds the entries loaded from it
		// plus the keys added above, under sPwd unless that is blank.
		OutputStream os = new FileOutputStream(sNewFile);
		
		try {
			if (sPwd != null && sPwd.trim().length() > 0) {
				newKeyStore.store(os, sPwd.toCharArray());
			} else {
				newKeyStore.store(os, sNewPwd.toCharArray());
			}
		} finally {
			os.close();
		}
		
		System.out.println("oFailMap size : " + oFailMap.size());
		return oFailMap;
	}

	
	//load a keystore using BouncyCastleProvider
	public KeyStore loadKeyStoreBC(String sFile, String sPwd) throws Exception {
		// Unlike processKeyStore and processKeyMap this does not register BouncyCastle, so the BC
		// lookup throws NoSuchProviderException unless it is already installed; the loaded store
		// replaces the cached keyStore.
		keyStore = KeyStore.getInstance("PKCS12", "BC");
		FileInputStream fis = new FileInputStream(sFile);
		try {
			keyStore.load(fis, sPwd.toCharArray());
		} finally {
			fis.close();
		}
		return keyStore;
	}

	//creates a keystore using BouncyCastleProvider
	public void processKeyStoreBC(String sFile, String sPwd, String sNewFile) throws Exception {

		// The source is loaded with the IAIK store type only when nothing is cached; a store
		// loaded by loadKeyStoreBC is reused instead.
		if (keyStore == null) {
			keyStore = loadKeyStore(sFile, sPwd);
		}

		newKeyStore = KeyStore.getInstance("PKCS12", "BC");

		OutputStream os = new FileOutputStream(sNewFile);
		// Loading with a null stream starts an empty store, so sNewFile's earlier contents are not
		// kept, unlike processKeyStore.
		newKeyStore.load(null, null);
		int nSize = keyStore.size();
		System.out.println("keystore size = " + nSize);
		
		Enumeration eList = keyStore.aliases();
		while (eList.hasMoreElements()) {
			String sAlias = (String) eList.nextElement();
			System.out.println("alias = " + sAlias);
			Key oKey = null;
			Certificate[] oCerts = null;
			Certificate oCert = null;
			try {
				if (keyStore.isKeyEntry(sAlias)) {
					System.out.println("This alias is a key entry. alias = " + sAlias);
					oKey = keyStore.getKey(sAlias, sPwd.toCharArray());
					oCerts = keyStore.getCertificateChain(sAlias);
					newKeyStore.setKeyEntry(sAlias, oKey, sPwd.toCharArray(), oCerts);
				} else {
					oCert = keyStore.getCertificate(sAlias);
					newKeyStore.setCertificateEntry(sAlias, oCert);
				}				
			} catch (Exception e) {
				System.out.println("Exception for alias --> " + sAlias);
				e.printStackTrace();
			}
		}
		
		try {
			newKeyStore.store(os, sPwd.toCharArray());
		} finally {
			os.close();
		}
	}

	public static void main(String[] args) {	
		
		String sFile = "c:\\D2A_Officer\\eci.keystore";
		String sNewestFile = "c:\\D2A_Officer\\eci-new.p12";
		String sPwd = "111111";
		KeyStoreTool tool = new KeyStoreTool();
	}
}
