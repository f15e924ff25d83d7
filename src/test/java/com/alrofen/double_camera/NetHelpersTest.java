/*
 * Tests the host name verifier, the certificate chain cleaner and three HTTP helpers as plain
 * JUnit tests, with no Android runtime. Certificates are generated at run time with okhttp's
 * HeldCertificate builder. The verifier is fed either a certificate directly or a proxy session
 * that hands one over.
 */
package com.alrofen.double_camera;

import static org.junit.Assert.*;

import app.util.ToastUtil;

import c.g0.l.BasicCertificateChainCleaner;
import c.g0.l.BasicTrustRootIndex;
import c.g0.l.OkHostnameVerifier;

import okhttp3.HttpUrl;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/** Host name verification, certificate chain cleaning and the HTTP helpers. */
public class NetHelpersTest {

    /**
     * The proxy answers every SSLSession method with the same one-element certificate array,
     * whatever the method is, or throws SSLPeerUnverifiedException when peer is null.
     */
    private static SSLSession session(X509Certificate peer) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> {
                    if (peer == null) throw new SSLPeerUnverifiedException("no peer");
                    return new Certificate[] {peer};
                });
    }

    @Test
    public void hostNamesMatchOnlyTheCertificatesAlternativeNames() {
        X509Certificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("www.example.com")
                .addSubjectAlternativeName("*.wild.example.com")
                .addSubjectAlternativeName("192.0.2.1")
                .build().certificate();
        OkHostnameVerifier verifier = OkHostnameVerifier.INSTANCE;
        assertTrue(verifier.verify("www.example.com", session(certificate)));
        assertFalse(verifier.verify("www.example.com", session(null)));
        for (String host : new String[] {"WWW.Example.COM", "www.example.com.", "a.wild.example.com", "192.0.2.1"}) {
            assertTrue(host, verifier.verify(host, certificate));
        }
        for (String host : new String[] {"x.a.wild.example.com", "wild.example.com", "example.com", "192.0.2.2", ".www.example.com"}) {
            assertFalse(host, verifier.verify(host, certificate));
        }
    }

    @Test
    public void chainIsOrderedFromLeafToTrustedRootAndAnUntrustedOneIsRejected() throws Exception {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(1).commonName("root").build();
        HeldCertificate middle = new HeldCertificate.Builder().certificateAuthority(0).commonName("middle").signedBy(root).build();
        HeldCertificate leaf = new HeldCertificate.Builder().commonName("leaf").signedBy(middle).build();
        List<Certificate> presented = Arrays.asList(leaf.certificate(), root.certificate(), middle.certificate());
        assertEquals(Arrays.asList(leaf.certificate(), middle.certificate(), root.certificate()),
                new BasicCertificateChainCleaner(new BasicTrustRootIndex(root.certificate())).clean(presented, "leaf"));

        HeldCertificate other = new HeldCertificate.Builder().certificateAuthority(1).commonName("other").build();
        try {
            new BasicCertificateChainCleaner(new BasicTrustRootIndex(other.certificate())).clean(presented, "leaf");
            fail();
        } catch (SSLPeerUnverifiedException expected) {
        }
    }

    @Test
    public void httpHelpersFollowTheirRules() {
        assertEquals("/a/b?x=1&y=2", ToastUtil.buildUrl(HttpUrl.get("https://h.test/a/b?x=1&y=2")));
        assertEquals("/a/b", ToastUtil.buildUrl(HttpUrl.get("https://h.test/a/b")));
        assertFalse(ToastUtil.canHaveBody("GET"));
        assertFalse(ToastUtil.canHaveBody("HEAD"));
        assertTrue(ToastUtil.canHaveBody("POST"));
        for (String method : new String[] {"POST", "PATCH", "PUT", "DELETE", "MOVE"}) {
            assertTrue(method, ToastUtil.isWriteMethod(method));
        }
        assertFalse(ToastUtil.isWriteMethod("GET"));
    }
}
