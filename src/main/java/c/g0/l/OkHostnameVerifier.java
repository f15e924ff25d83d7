/*
 * Decides whether a certificate's subject alternative names cover a host. IP literals must equal
 * an iPAddress entry, and other hosts must match a dNSName entry either exactly or through one
 * leading wildcard label. The session form reads the first peer certificate and turns an
 * SSLException into false. The list helpers pull the names of one type out of the certificate.
 */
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

public final class OkHostnameVerifier implements HostnameVerifier {
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // getPeerCertificates throws SSLPeerUnverifiedException, a subclass of SSLException,
            // when the peer is not verified, so that case yields false.
            return verify(host, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException ignored) {
            return false;
        }
    }

    public boolean verify(String host, X509Certificate certificate) {
        // IP addresses are compared with the iPAddress entries (type 7)
        if (okhttp3.internal.Util.verifyAsIpAddress(host)) {
            List<String> ipAddresses = getSubjectAltNames(certificate, 7);
            int size = ipAddresses.size();
            for (int i = 0; i < size; i++) {
                if (host.equalsIgnoreCase(ipAddresses.get(i))) {
                    return true;
                }
            }
            return false;
        }
        // host names are compared with the dNSName entries (type 2), which may start with one "*." wildcard label
        String lowerCase = host.toLowerCase(Locale.US);
        for (String pattern : getSubjectAltNames(certificate, 2)) {
            // The host checks sit inside the loop, so an empty host, or one that starts with a dot
            // or ends in two dots, skips every pattern and the method returns false.
            if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..")
                    || pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
                continue;
            }
            // A trailing dot is added to both sides, so host example.com and pattern example.com.
            // compare equal.
            String absoluteHost = lowerCase.endsWith(".") ? lowerCase : lowerCase + ".";
            String absolutePattern = (pattern.endsWith(".") ? pattern : pattern + ".").toLowerCase(Locale.US);
            if (!absolutePattern.contains("*")) {
                if (absoluteHost.equals(absolutePattern)) {
                    return true;
                }
                continue;
            }
            // Only a leading star label is allowed: patterns such as *a.com. or a.*.com., or a
            // bare *., are skipped, and so is any pattern longer than the host.
            if (!absolutePattern.startsWith("*.") || absolutePattern.indexOf('*', 1) != -1
                    || absoluteHost.length() < absolutePattern.length() || "*.".equals(absolutePattern)) {
                continue;
            }
            String suffix = absolutePattern.substring(1);
            if (!absoluteHost.endsWith(suffix)) {
                continue;
            }
            // For pattern *.example.com. the suffix is .example.com.; host a.example.com. leaves
            // prefix a, which has no dot, so it matches. Host b.a.example.com. leaves b.a, so it
            // is rejected, and the star covers only one label.
            int prefixLength = absoluteHost.length() - suffix.length();
            // the wildcard may only stand for a single label
            if (prefixLength <= 0 || absoluteHost.lastIndexOf('.', prefixLength - 1) == -1) {
                return true;
            }
        }
        return false;
    }

    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        List<String> ipAddresses = getSubjectAltNames(certificate, 7);
        List<String> dnsNames = getSubjectAltNames(certificate, 2);
        List<String> result = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    /**
     * Collects the string values of subject alternative names whose type tag equals type. No
     * extension, or one that fails to parse, gives an empty list.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();
        try {
            Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> entry : subjectAlternativeNames) {
                if (entry != null && entry.size() >= 2) {
                    // For types 2 and 7 the platform gives the value as a String, so the cast
                    // below holds for the calls made in this class.
                    Integer altNameType = (Integer) entry.get(0);
                    if (altNameType != null) {
                        if (altNameType == type) {
                            String altName = (String) entry.get(1);
                            if (altName != null) {
                                result.add(altName);
                            }
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException ignored) {
            return Collections.emptyList();
        }
    }
}
