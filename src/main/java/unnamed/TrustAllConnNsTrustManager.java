package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import net.weldabex.Conn_ns;

/**
 * Trusts every certificate, so Conn_ns reaches the server whatever certificate it shows.
 */
public class TrustAllConnNsTrustManager implements X509TrustManager {
    final Conn_ns conn;

    public TrustAllConnNsTrustManager(Conn_ns c) {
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
