/*
 * Rebuilds a peer's certificate chain from the leaf toward a trusted root. clean asks the trust
 * index for a trusted issuer of the newest certificate in the result. If there is none, it
 * searches the remaining presented certificates for one that passes verifySignature. The chain is
 * returned once a self-signed trusted certificate is added, or when the presented certificates run
 * out after a trusted one was seen; otherwise clean throws SSLPeerUnverifiedException.
 */
package c.g0.l;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.TrustRootIndex;

public final class BasicCertificateChainCleaner extends CertificateChainCleaner {
    public final TrustRootIndex trustRootIndex;

    public BasicCertificateChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        // Works on a copy so certificates can be removed as they are used; the first element is
        // the leaf, and an empty chain makes removeFirst throw NoSuchElementException.
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;
        // walk at most 9 signers up from the leaf certificate
        for (int c = 0; c < 9; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate trustedCert = trustRootIndex.findByIssuerAndSignature(toVerify);
            if (trustedCert != null) {
                // The add is skipped only when the result holds just the leaf and the leaf itself
                // is the trusted certificate, so it is not listed twice.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                // a self-signed trusted certificate ends the chain
                if (verifySignature(trustedCert, trustedCert)) {
                    return result;
                }
                // A trusted certificate that is not self-signed lets the walk go on, and makes a
                // later dead end return the chain instead of throwing.
                foundTrustedCertificate = true;
            } else {
                X509Certificate signingCert = null;
                Iterator<Certificate> iterator = queue.iterator();
                while (iterator.hasNext()) {
                    X509Certificate candidate = (X509Certificate) iterator.next();
                    if (verifySignature(toVerify, candidate)) {
                        signingCert = candidate;
                        break;
                    }
                }
                if (signingCert == null) {
                    if (!foundTrustedCertificate) {
                        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed "
                                + toVerify);
                    }
                    return result;
                }
                // After the break the iterator still points at the matching candidate, so this
                // removes it from the queue and it cannot be chosen again.
                iterator.remove();
                result.add(signingCert);
            }
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /**
     * The name link is checked first, so no signature work is done when the issuer is not
     * signingCert's subject; any GeneralSecurityException from verify counts as a failed check.
     */
    public final boolean verifySignature(X509Certificate toVerify, X509Certificate signingCert) {
        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException ignored) {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return obj instanceof BasicCertificateChainCleaner
                && ((BasicCertificateChainCleaner) obj).trustRootIndex.equals(this.trustRootIndex);
    }

    @Override
    public int hashCode() {
        return this.trustRootIndex.hashCode();
    }
}
