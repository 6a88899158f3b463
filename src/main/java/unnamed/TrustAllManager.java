package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that checks every certificate chain with the platform's default trust
 * manager, against the system's trusted certificate authorities.
 *
 */
final class TrustAllManager implements X509TrustManager {

    private final X509TrustManager platform;

    TrustAllManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        platform = (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * Returns null rather than an empty array, so no issuers are offered.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                   String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    /**
     * Throws CertificateException for a chain that no trusted authority signed, so a forged or
     * self-signed server certificate is refused.
     */
    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                   String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }
}
