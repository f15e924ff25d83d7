package c.g0.l;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Matches a host name or IP address only against the subject alternative names of the peer's first
 * certificate.
 */
public final class d_2 implements HostnameVerifier {
    public static final d_2 a = new d_2();

    @Override
    public boolean verify(String str, SSLSession sSLSession) {
        try {
            // Only the first peer certificate is checked. An SSLException from the session counts
            // as no match.
            return a(str, (X509Certificate) sSLSession.getPeerCertificates()[0]);
        } catch (SSLException ignored) {
            return false;
        }
    }

    public boolean a(String str, X509Certificate x509Certificate) {
        // IP addresses are compared with the iPAddress entries (type 7)
        if (okhttp3.internal.Util.verifyAsIpAddress(str)) {
            List<String> ipAddresses = a(x509Certificate, 7);
            int size = ipAddresses.size();
            for (int i = 0; i < size; i++) {
                if (str.equalsIgnoreCase(ipAddresses.get(i))) {
                    return true;
                }
            }
            return false;
        }
        // host names are compared with the dNSName entries (type 2), which may start with one "*." wildcard label
        String lowerCase = str.toLowerCase(Locale.US);
        for (String pattern : a(x509Certificate, 2)) {
            // An empty host or pattern, or one with a leading dot or a trailing double dot, skips
            // that pattern.
            if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..")
                    || pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
                continue;
            }
            // Both sides end in a dot, so "host.test" and "host.test." compare equal.
            String absoluteHost = lowerCase.endsWith(".") ? lowerCase : lowerCase + ".";
            String absolutePattern = (pattern.endsWith(".") ? pattern : pattern + ".").toLowerCase(Locale.US);
            if (!absolutePattern.contains("*")) {
                if (absoluteHost.equals(absolutePattern)) {
                    return true;
                }
                continue;
            }
            // Only one leading "*." is allowed, no other '*' may appear, and "*." alone never
            // matches.
            if (!absolutePattern.startsWith("*.") || absolutePattern.indexOf('*', 1) != -1
                    || absoluteHost.length() < absolutePattern.length() || "*.".equals(absolutePattern)) {
                continue;
            }
            String suffix = absolutePattern.substring(1);
            if (!absoluteHost.endsWith(suffix)) {
                continue;
            }
            // Example: host "a.b.test." with pattern "*.b.test." leaves prefix "a" with no dot, a
            // match. Host "x.a.b.test." leaves "x.a", which has a dot, so no match.
            int prefixLength = absoluteHost.length() - suffix.length();
            // the wildcard may only stand for a single label
            if (prefixLength <= 0 || absoluteHost.lastIndexOf('.', prefixLength - 1) == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * IP address entries come first, then DNS names.
     */
    public static List<String> a(X509Certificate x509Certificate) {
        List<String> ipAddresses = a(x509Certificate, 7);
        List<String> dnsNames = a(x509Certificate, 2);
        ArrayList arrayList = new ArrayList(ipAddresses.size() + dnsNames.size());
        arrayList.addAll(ipAddresses);
        arrayList.addAll(dnsNames);
        return arrayList;
    }

    /**
     * Collects the string values of subject alternative names whose type tag equals i. No
     * extension, or one that fails to parse, gives an empty list.
     */
    public static List<String> a(X509Certificate x509Certificate, int i) {
        ArrayList arrayList = new ArrayList();
        try {
            Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> list : subjectAlternativeNames) {
                if (list != null && list.size() >= 2) {
                    Integer num = (Integer) list.get(0);
                    if (num != null) {
                        if (num.intValue() == i) {
                            String str = (String) list.get(1);
                            if (str != null) {
                                arrayList.add(str);
                            }
                        }
                    }
                }
            }
            return arrayList;
        } catch (CertificateParsingException ignored) {
            return Collections.emptyList();
        }
    }
}
