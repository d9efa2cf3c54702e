package au.gov.selreto.auth.cryptoOps.signing.parameters;

/**
 * Marker interface to allow other more specific signer classes to represent info about a party who has signed something
 */
public interface Signer
{
}
