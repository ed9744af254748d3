package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import net.weldabex.Conn;

/**
 * Accepts every host name for Conn's HTTPS connections.
 */
public class AcceptAllConnVerifier implements HostnameVerifier {
    final Conn conn;

    public AcceptAllConnVerifier(Conn c) {
        conn = c;
    }

    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
