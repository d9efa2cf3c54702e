package au.gov.selreto.auth.cryptoOps.utils;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hands out the one Bouncy Castle provider, registering it with Security on first use.
 */
public final class BouncyCastleProviderInstance
{
    private static Provider s_provider;

    private BouncyCastleProviderInstance()
    {
    }

    /**
     * Returns the provider registered under "BC". If another caller registered one first, that
     * instance is returned, so there is never a second copy in the provider list.
     */
    public static synchronized Provider getInstance()
    {
        if (s_provider == null)
        {
            Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
            if (provider == null)
            {
                provider = new BouncyCastleProvider();
                Security.addProvider(provider);
            }
            s_provider = provider;
        }
        return s_provider;
    }
}
