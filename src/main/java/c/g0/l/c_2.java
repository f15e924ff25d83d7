package c.g0.l;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Turns a presented certificate chain for a host name into a checked one, throwing
 * SSLPeerUnverifiedException when it can't.
 */
public abstract class c_2 {
    public abstract List<Certificate> a(List<Certificate> list, String str) throws SSLPeerUnverifiedException;
}
