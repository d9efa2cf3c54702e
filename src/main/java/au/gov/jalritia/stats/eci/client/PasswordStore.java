/*
 * Holds the passwords, key alias, key material and time of setting for the current session in a
 * lazily created singleton. getInstance replaces that singleton with an empty one once the
 * OptionsModel password timeout has passed since timeSet. Separate static state holds a session
 * password for non-DC users and a cached key usage level from crypto.usage.level, where any level
 * above 0 counts as a DC user. setKeyStorePassword writes to both the instance field and the
 * static session password.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public final class PasswordStore {

	/**
	 * Replacing this discards every instance field, while the static fields below carry over.
	 */
	private static PasswordStore ps = null;
	private static String nonDcNonSecuredActionSessionPassword = null;
	/**
	 * Read from the properties once and never reset afterwards.
	 */
	private static Integer keyUsageLevel = null;
	private static boolean hasNonDcNonSecuredActionSessionPasswordBeenEntered = false;
	
	private String keyStorePassword = null;

	private String keyPassword = null;
	private String auskeyPassword = null;
	private String keyAlias = null;
	private KeyAndCertificates keyAndCerts = null;
	/**
	 * While this is null the store never times out.
	 */
	private Date timeSet = null;

	private PasswordStore() throws StatsException {
	}

	public static PasswordStore getInstance() throws StatsException {
		// Create a fresh store if none exists yet or the stored password has timed out
		if (ps == null || ps.isPasswordTimeout()) {
			ps = new PasswordStore();
		}
		return ps;
	}

	/**
	 * The next getInstance call builds an empty store.
	 */
	public static void clearInstance() {
		ps = null;
	}
	
	/**
	 * Returns true for DC users or when the keystore password has changed. Otherwise it seeds a
	 * missing session password from cipher.keystore.initial.password (or that property's default),
	 * clears the entered flag and returns false.
	 */
	public static boolean isNonDcNonSecuredActionSessionPasswordRequired() throws StatsException {
		
		if (isDCUser()) {
			return true;
		}
		
		CryptUtil cryptUtil = CryptUtilWrapper.getInstance();
		if (cryptUtil.hasInitialKeystorePasswordChanged()) {
			return true;
		}
				
		if (nonDcNonSecuredActionSessionPassword == null) {
			
			StatsProperties props = StatsProperties.getInstance();
			
			nonDcNonSecuredActionSessionPassword = props.getProperty("cipher.keystore.initial.password", "1");
			hasNonDcNonSecuredActionSessionPasswordBeenEntered = false;
		}
		
		return false;
	}
	
	public static boolean isNonDCNonSecuredActionSessionPasswordValid() throws StatsException {

		// When no password is required, the result is true without checking anything.
		if (!isNonDcNonSecuredActionSessionPasswordRequired()  ) {
			return true;
		}
		
		if (nonDcNonSecuredActionSessionPassword == null) {
			return false;
		}

		// Any exception from checkPassword, not just a wrong password, yields false.
		try {
			CryptUtil cryptUtil = CryptUtilWrapper.getInstance();
			cryptUtil.checkPassword(nonDcNonSecuredActionSessionPassword);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Any failure while reading or parsing, such as the value "abc", caches level 1, which counts
	 * as a DC user.
	 */
	public static Integer getKeyUsageLevel() {
		if (keyUsageLevel == null) {
		    try {
				keyUsageLevel = Integer.valueOf(StatsProperties.getInstance().getProperty("crypto.usage.level", "1"));
			} catch (Exception e) {
				keyUsageLevel = 1;
			}
		}
		return keyUsageLevel;
	}
	
	public static boolean isDCUser() {
	    // Levels 1 and 2 are both DC users, and level 2 also displays the alias. A negative level
	    // makes both isDCUser and isNonDCUser return false.
	    return (getKeyUsageLevel() > 0) ? true : false;
	}

	public static boolean isDCUserAndDisplayAlias() {
	    return getKeyUsageLevel() == 2 ? true : false;
	}

	public static boolean isNonDCUser() {
	    return getKeyUsageLevel() == 0 ? true : false;
	}
	
	/**
	 * Converts the timeout from minutes to milliseconds and checks the time elapsed since timeSet.
	 * For example, with "30" the limit is 30 * 60 * 1000 = 1,800,000 ms, so 1,800,001 ms later
	 * this returns true. A bad option value is logged and treated as not timed out.
	 */
	private boolean isPasswordTimeout() {
		// Password not set yet
		if (timeSet == null) {
			return false;
		}
		OptionsModel om;
		long timeDiff;
		try {
			om = OptionsModel.getInstance();
			int timeoutInterval = Integer.parseInt(StringUtils.trim(om.getPasswordTimeoutInterval()));
			Date currentTime = new Date();
			timeDiff = currentTime.getTime() - timeSet.getTime();
			// Compare with time interval in options
			if (timeDiff > (timeoutInterval * 60 * 1000)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			LogMgr.logError("Unexpected exception when determining if password has timeout", e);
			return false;
		}
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;		
		// Updates the static session password but, unlike setNonDcNonSecuredActionSessionPassword,
		// leaves the entered flag unchanged.
		PasswordStore.nonDcNonSecuredActionSessionPassword = keyStorePassword;
	}


	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public KeyAndCertificates getKeyAndCerts() {
		return keyAndCerts;
	}

	public void setKeyAndCerts(KeyAndCertificates keyAndCerts) {
		this.keyAndCerts = keyAndCerts;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public String getAuskeyPassword() {
		return auskeyPassword;
	}

	public void setAuskeyPassword(String auskeyPassword) {
		this.auskeyPassword = auskeyPassword;
	}

	public Date getTimeSet() {
		return timeSet;
	}

	public void setTimeSet(Date timeSet) {
		this.timeSet = timeSet;
	}
	

	public static String getNonDcNonSecuredActionSessionPassword() {
		return PasswordStore.nonDcNonSecuredActionSessionPassword;
	}
	
	public static void setNonDcNonSecuredActionSessionPassword(String pass) {
		PasswordStore.nonDcNonSecuredActionSessionPassword = pass;
		// Marks the session password as typed by the user.
		// isNonDcNonSecuredActionSessionPasswordRequired resets this flag when it reseeds the
		// password.
		PasswordStore.hasNonDcNonSecuredActionSessionPasswordBeenEntered = true;
	}
	
	public static boolean getHasNonDcNonSecuredActionSessionPasswordBeenEntered() {
		return PasswordStore.hasNonDcNonSecuredActionSessionPasswordBeenEntered;
	}

	
	/**
	 * When the key password is the same as the keystore password, only a non-null savedKeyPassword
	 * causes an error. Otherwise keyPassword must be non-null and equal savedKeyPassword. For
	 * example, (false, "abc", "abc") passes, (false, null, "abc") asks for the password, and
	 * (true, "x", "y") also asks for it.
	 */
	public static void checkKeyPasswordValidity(boolean isKeyPasswordSameAsKeystorePassword, String keyPassword, String savedKeyPassword)
			throws EciClientException {
		
		   if (isKeyPasswordSameAsKeystorePassword == true) {
			   if(savedKeyPassword != null) {
				   throw new EciClientException("Please enter the key password");
			   }
			   
		   } else {
			   
			   if (keyPassword == null) {
				   throw new EciClientException("Please enter the key password");
			   }
			   
			   if (!keyPassword.equals(savedKeyPassword)) {
				   throw new EciClientException("The key password you have entered is incorrect");
			   }			   
		   }
	}
}
