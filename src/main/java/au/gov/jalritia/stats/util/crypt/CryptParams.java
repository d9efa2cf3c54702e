/*
 * Read-only accessors for key and certificate aliases, key and key-store passwords, challenge
 * phrase, ABN and email.
 */
package au.gov.jalritia.stats.util.crypt;

public interface CryptParams
{
	public String getKeyAlias();
	public String getKeyPassword();
	public String getKeyStorePassword();
	public String getChallengePhrase();
	public String getABN();
    public String getEmail();
	public String getCertificateAlias();
}
