/*
 * Builds a TLSSocketFactory from the platform's default X509 trust manager, which
 * DefaultHttpClient installs on its connections. Any failure is logged and returns null, and
 * callers then keep the default factory. A platform offering anything other than exactly one X509
 * trust manager counts as a failure.
 */
package vn.weldalia.sdk.analytic.network.tls;

import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import vn.weldalia.sdk.Logger;

public final class SSLSocketFactoryHelper {
    private SSLSocketFactoryHelper() {
        throw new UnsupportedOperationException("Not allowed instantiate object");
    }

    public static SSLSocketFactory enableTlsSocketFactory() {
        try {
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            // Passing a null KeyStore makes the factory load the system default trust store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] availableTrustManagers = trustManagerFactory.getTrustManagers();

            if (availableTrustManagers.length != 1 || !(availableTrustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(availableTrustManagers));
            }

            // Only that single validated manager is handed on, wrapped in a fresh array.
            TrustManager[] managers = {availableTrustManagers[0]};

            return new TLSSocketFactory(managers);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }
}
