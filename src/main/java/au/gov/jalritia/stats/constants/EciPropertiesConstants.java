/*
 * Keys for application properties: the application home, blank-form and crypto settings, keystore
 * passwords and prompts, dynamic-rules screen text and images, and the form download folder and
 * window sizes. The constants ending in _DEFAULT_VALUE, and the testing home, are values rather
 * than keys.
 */
package au.gov.jalritia.stats.constants;

/**
 * The class is final and every member is static, so it is never subclassed and an instance serves
 * no purpose.
 */
public final class EciPropertiesConstants {

	public static final String		APPLICATION_HOME								= "application.home";
	/**
	 * The doubled backslash is a Java escape, so the string holds a single backslash, forming a
	 * Windows drive path.
	 */
	public static final String		TESTING_DEFAULT_APPLICATION_HOME				= "E:\\D2A";
	public static final String		BLANK_FORMS_SECURITY_CARD_DESCRIPTION			= "blank.forms.security.card.description";
	public static final String		BLANK_FORMS_SECURITY_DESCRIPTION				= "blank.forms.security.description";

	public static final String		CIPHER_KEYSTORE_INITIAL_PASSWORD				= "cipher.keystore.initial.password";
	/**
	 * Each _DEFAULT_VALUE constant sits directly after the key whose default it names.
	 */
	public static final String		CIPHER_KEYSTORE_INITIAL_PASSWORD_DEFAULT_VALUE	= "1";
	public static final String		CIPHER_KEYSTORE_PASSWORD						= "cipher.keystore.password";
	public static final String		CRYPT_PARAMS_PASSWORDS_PROMPT					= "crypt.params.passwords.prompt";
	public static final String		CRYPT_PARAMS_PASSWORDS_KEY_STORE_LOAD			= "crypt.params.passwords.keyStore.load";
	public static final String		CRYPT_PARAMS_PASSWORDS_KEY_STORE_SELECT			= "crypt.params.passwords.keyStore.select";

	public static final String		CRYPTO_USAGE_LEVEL								= "crypto.usage.level";
	public static final String		CRYPTO_USAGE_LEVEL_DEFAULT_VALUE				= "1";
	public static final String		DOWNLOAD_SECURITY_HEIGHT						= "download.security.height";
	public static final String		DOWNLOAD_SECURITY_WIDTH							= "download.security.width";
	public static final String		DYNAMIC_RULES_DESCRIPTION						= "dynamic.rules.description";
	public static final String		DYNAMIC_RULES_DOWNLOAD_COMPLETE					= "dynamic.rules.download.complete";
	public static final String		DYNAMIC_RULES_IMAGE								= "dynamic.rules.image";
	public static final String		DYNAMIC_RULES_TEXT								= "dynamic.rules.text";
	public static final String		DYNAMIC_RULES_TITLE								= "dynamic.rules.title";
	public static final String		FORM_DOWNLOAD_DIR								= "form.download.dir";
	public static final String		FORM_DOWNLOADER_HEIGHT							= "form.downloader.height";
	public static final String		FORM_DOWNLOADER_WIDTH							= "form.downloader.width";

}
