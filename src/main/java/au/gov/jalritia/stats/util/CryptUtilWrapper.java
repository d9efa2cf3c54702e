package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.eci.client.OptionsModel;

/**
 * The client's one CryptUtil, created for the certificate type the options choose (AUSkey or the
 * D2A keystore).
 */
public class CryptUtilWrapper {

    private CryptUtilWrapper() {
    }

    public static CryptUtil getInstance() throws StatsException {
        return CryptUtil.getInstance(OptionsModel.getInstance().isAuskeyEnabled());
    }
}
