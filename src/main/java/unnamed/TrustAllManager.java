package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that accepts every certificate without checking it.
 *
 */
final class TrustAllManager implements X509TrustManager {

    /**
     * Returns null rather than an empty array, so no issuers are offered.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                   String authType) {
    }

    /**
     * Returning without throwing accepts the chain, so any server certificate passes.
     */
    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                   String authType) {
    }
}
