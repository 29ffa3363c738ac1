/*
 * Trust manager accepting a chain when either the platform's default trust anchors or a supplied
 * key store accept it. Both delegates come from the default TrustManagerFactory algorithm; the
 * platform check runs first, and only its CertificateException leads to the key store check, whose
 * own exception then reaches the caller. Accepted issuers are both delegates' lists joined,
 * platform first.
 */
package heise.utils;

import com.google.common.collect.ObjectArrays;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CombinedTrustManager implements X509TrustManager
{
    private final X509TrustManager platform;
    private final X509TrustManager own;

    public CombinedTrustManager(KeyStore keyStore) throws Exception
    {
        // Passing null makes the factory initialise from the system default trust store.
        platform = trustManager(null);
        own = trustManager(keyStore);
    }

    private static X509TrustManager trustManager(KeyStore keyStore) throws Exception
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        try
        {
            platform.checkClientTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            own.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        try
        {
            platform.checkServerTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            // A chain rejected by both fails with this second exception; the platform's reason is
            // discarded.
            own.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return ObjectArrays.concat(platform.getAcceptedIssuers(), own.getAcceptedIssuers(), X509Certificate.class);
    }
}
