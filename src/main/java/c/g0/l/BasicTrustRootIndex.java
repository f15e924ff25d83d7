/*
 * Indexes trusted CA certificates by subject name, so a certificate's issuer is matched in one map
 * lookup and then confirmed by trying the public key of each CA with that name on its signature.
 */
package c.g0.l;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class BasicTrustRootIndex implements TrustRootIndex {
    /**
     * Linked collections keep insertion order, so CAs that share a subject are tried in the order
     * passed to the constructor, and equal certificates collapse into one entry.
     */
    public final Map<X500Principal, Set<X509Certificate>> subjectToCaCerts = new LinkedHashMap<>();

    public BasicTrustRootIndex(X509Certificate... certificates) {
        for (X509Certificate certificate : certificates) {
            X500Principal subject = certificate.getSubjectX500Principal();
            Set<X509Certificate> subjectCaCerts = this.subjectToCaCerts.get(subject);
            if (subjectCaCerts == null) {
                subjectCaCerts = new LinkedHashSet<>(1);
                this.subjectToCaCerts.put(subject, subjectCaCerts);
            }
            subjectCaCerts.add(certificate);
        }
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
        X500Principal issuer = certificate.getIssuerX500Principal();
        // If no CA's subject equals the issuer, null comes back without any signature check; an
        // index built from no certificates always answers null.
        Set<X509Certificate> subjectCaCerts = this.subjectToCaCerts.get(issuer);
        if (subjectCaCerts == null) {
            return null;
        }
        for (X509Certificate candidate : subjectCaCerts) {
            PublicKey publicKey = candidate.getPublicKey();
            try {
                // The first candidate whose key verifies the signature is returned; any exception
                // moves on to the next candidate, and null follows if none passes.
                certificate.verify(publicKey);
                return candidate;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return obj instanceof BasicTrustRootIndex
                && ((BasicTrustRootIndex) obj).subjectToCaCerts.equals(this.subjectToCaCerts);
    }

    @Override
    public int hashCode() {
        return this.subjectToCaCerts.hashCode();
    }
}
