package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import net.weldabex.Conn;

/**
 * Trusts every certificate, so Conn reaches the server whatever certificate it shows.
 */
public class TrustAllConnTrustManager implements X509TrustManager {
    final Conn conn;

    public TrustAllConnTrustManager(Conn c) {
        conn = c;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(X509Certificate[] certs, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] certs, String authType) {
    }
}
