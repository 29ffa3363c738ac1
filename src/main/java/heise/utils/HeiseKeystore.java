/*
 * Lazily created singleton wrapping an in-memory key store that holds one X.509 certificate, read
 * from the raw backend resource under the alias backend.
 */
package heise.utils;

import android.content.Context;

import de.heise.ct.magazin.R;

import java.security.KeyStore;
import java.security.cert.CertificateFactory;

public class HeiseKeystore
{
    private static HeiseKeystore instance;

    private final KeyStore keyStore;

    private HeiseKeystore(Context context) throws Exception
    {
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from a null stream initialises an empty store; without it setCertificateEntry
        // throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("backend", CertificateFactory.getInstance("X.509")
                .generateCertificate(context.getResources().openRawResource(R.raw.backend)));
    }

    public static synchronized HeiseKeystore getInstance(Context context) throws Exception
    {
        if (instance == null)
            instance = new HeiseKeystore(context);
        return instance;
    }

    public KeyStore getKeyStore()
    {
        return keyStore;
    }
}
