/*
 * Loads a BKS key store from a stream and derives trust managers from it, closing the stream
 * whether loading succeeds or fails.
 */
package ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * A trust store read from a BKS stream holding trusted CA certificates only; the stream is closed.
 */
public final class BksKeyStore {
    public final KeyStore keyStore;
    public final TrustManager[] trustManagers;

    public BksKeyStore(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            keyStore = KeyStore.getInstance("BKS");
            keyStore.load(in, null);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            trustManagers = factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            // Security failures such as an unknown store type surface as IOException, so callers
            // handle a single checked exception type.
            throw new IOException(e);
        }
    }
}
