package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import net.weldabex.Conn_ns;

/**
 * Accepts every host name for Conn_ns's HTTPS connections.
 */
public class AcceptAllConnNsVerifier implements HostnameVerifier {
    final Conn_ns conn;

    public AcceptAllConnNsVerifier(Conn_ns c) {
        conn = c;
    }

    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
