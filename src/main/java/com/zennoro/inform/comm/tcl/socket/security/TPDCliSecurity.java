/*
 * Opens TLS client sockets to a CLI agent and fetches the agent's certificate chain. The
 * constructor builds one SSLContext from a TPDTrustManager and, when a key store exists, key
 * managers from it; the setters then adjust that trust manager before sockets are made. getSocket
 * and both getCertificate methods set up each socket the same way: protocols limited to
 * TLS_PROTOCOLS, suites from getAESciphers, connect, read timeout, then an explicit handshake. The
 * static getCertificate skips the shared context and builds a one-off context with a fetch-mode
 * trust manager and no key managers.
 */
package com.zennoro.inform.comm.tcl.socket.security;

import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.certificate.StoreManagerException;
import com.hp.tpd.share.certificate.TPDKeyStoreManager;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class TPDCliSecurity {
    private static Logger logger = Logger.getLogger(TPDCliSecurity.class);
    public static final String TLS = "TLS";
    /**
     * Enabled protocols on every socket made here, so a peer offering only other TLS versions
     * fails the handshake.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};
    /**
     * Cache used by getInstance; it is held per object, not per class.
     */
    private TPDCliSecurity instance = null;
    private SSLContext context = null;
    private TPDTrustManager trustManager = null;

    // true if cavp mode is enabled. (should be set to true if cavp testing is enabled)
    private static final boolean cavpModeEnabled = ServerConfig.getValueAsBoolean("security.cavp.enabled", false);

    // list of cipher suites to use if in cavp mode
    private static final String[] cavpModeCiphers = {"TLS_RSA_WITH_AES_128_CBC_SHA256",
        "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", "TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
        "TLS_DHE_DSS_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256"};

    /**
     * Builds on the first call and returns that same object afterwards; the arguments of later
     * calls are ignored, so a different trust store needs a new TPDCliSecurity.
     */
    public TPDCliSecurity getInstance(final String trustStoreName, final String trustStorePath, final TPDValidateCertificateIfc validator) throws Exception {
        if (this.instance == null) {
            this.instance = new TPDCliSecurity(trustStoreName, trustStorePath, validator);
        }
        return this.instance;
    }

    /**
     * Any exception from the trust manager, key store or SSLContext propagates out of the
     * constructor.
     */
    public TPDCliSecurity(final String trustStoreName, final String trustStorePath, final TPDValidateCertificateIfc validator) throws Exception {
        this.trustManager = new TPDTrustManager(trustStoreName, trustStorePath, validator);
        final X509TrustManager[] tms = new X509TrustManager[] {this.trustManager};
        this.context = SSLContext.getInstance(TLS);

        KeyManager[] tpdKeyManagers = getTpdKeyManagers();
        // The third argument null lets SSLContext pick its default SecureRandom.
        this.context.init(tpdKeyManagers, tms, null);
    }

    /**
     * Returns null when no key store exists, so the context gets no key managers from here;
     * otherwise the store password unlocks the keys in the store.
     */
    private KeyManager[] getTpdKeyManagers() throws NoSuchAlgorithmException, StoreManagerException, KeyStoreException, UnrecoverableKeyException {
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        final TPDKeyStoreManager keyStoreManager = new TPDKeyStoreManager();
        if (keyStoreManager.exists()) {
            final KeyStore keystore = keyStoreManager.getKeystore();
            keyManagerFactory.init(keystore, keyStoreManager.getStorePassword().toCharArray());
            return keyManagerFactory.getKeyManagers();
        } else {
            return null;
        }
    }

    /**
     * These setters change the trust manager shared by every socket from this context, so they
     * must be called before getSocket or getCertificate to affect that handshake.
     */
    public void setHostName(final String hostName) {
        this.trustManager.setHostName(hostName);
    }

    public void setRejectCertificates(final boolean rejectCertificates) {
        this.trustManager.setRejectCertificates(rejectCertificates);
    }

    public void setFetchCertOperation(final boolean fetchCertOperation) {
        this.trustManager.setFetchCertOperation(fetchCertOperation);
    }

    public SSLSocket getSocket(final InetSocketAddress address, final int timeout) throws IOException {

        final SSLSocketFactory sf = this.context.getSocketFactory();
        final SSLSocket sslSock = (SSLSocket) sf.createSocket();
        sslSock.setEnabledProtocols(TLS_PROTOCOLS);

        final String[] aesCiphers = getAESciphers(sslSock.getSupportedCipherSuites());
        // An empty list would disable every suite, so in that case the socket keeps its default
        // suites.
        if ((aesCiphers != null) && (aesCiphers.length != 0)) {
            sslSock.setEnabledCipherSuites(aesCiphers);
        }

        // The timeout here bounds only the TCP connect; the setSoTimeout below bounds reads,
        // including those of the handshake.
        sslSock.connect(address, timeout);

        // Begin handshake to authenticate before we write any sensitive data
        sslSock.setSoTimeout(timeout);
        // On handshake failure the socket is closed before the exception is rethrown, so the
        // caller is never handed a socket that failed to authenticate.
        try {
            sslSock.startHandshake();
        } catch (final IOException ex) {
            sslSock.close();
            throw ex;
        }

        // The negotiated suite is read from the session, which exists once the handshake has
        // completed.
        if (logger.isDebugEnabled()) {
            final StringBuilder debug = new StringBuilder();
            debug.append(address.getHostName()).append(" : ");
            debug.append("SSL Socket Cipher :").append(sslSock.getSession().getCipherSuite());
            logger.debug(debug.toString());
        }
        return sslSock;
    }

    /**
     * In cavp mode the fixed list is returned as it is, without filtering against
     * supportedCiphers.
     */
    private static String[] getAESciphers(final String[] supportedCiphers) {
        final List<String> aesCiphers = new ArrayList<>();
        if (cavpModeEnabled) {
            return cavpModeCiphers;
        } else {
            for (final String supportedCipher : supportedCiphers) {
                // The filter is a plain substring test, so any supported suite with "AES" in its
                // name is kept, whatever its mode, unless its key exchange is anonymous.
                if (supportedCipher.contains("AES") && !supportedCipher.contains("_anon_")) {
                    aesCiphers.add(supportedCipher);
                }
            }
            // Example: supported suites TLS_RSA_WITH_AES_128_CBC_SHA,
            // TLS_DH_anon_WITH_AES_128_CBC_SHA and TLS_RSA_WITH_3DES_EDE_CBC_SHA give only the
            // first, since the second is anonymous and the third has no AES.
            final String[] copy = new String[aesCiphers.size()];
            aesCiphers.toArray(copy);
            return copy;
        }
    }

    /**
     * Uses this object's context and trust manager, so its setters apply; returns the peer chain
     * as seen after the handshake, with the peer's own certificate first.
     */
    public TPDCertificate[] getCertificate(final InetSocketAddress address, final int timeout) throws Exception {

        TPDCertificate[] cert = null;

        final SSLSocketFactory sf = this.context.getSocketFactory();

        // The try-with-resources closes the socket on every path, including a failed connect or
        // handshake; the explicit close at the end is a second close.
        try (final SSLSocket sslSock = (SSLSocket) sf.createSocket();) {

            sslSock.setEnabledProtocols(TLS_PROTOCOLS);
            // Keep the connection alive by detecting an half-closed connection
            sslSock.setKeepAlive(true);

            final String[] aesCiphers = getAESciphers(sslSock.getSupportedCipherSuites());
            if ((aesCiphers != null) && (aesCiphers.length != 0)) {
                sslSock.setEnabledCipherSuites(aesCiphers);
            }

            sslSock.connect(address, timeout);

            // Begin handshake to authenticate before we write any sensitive data
            sslSock.setSoTimeout(timeout);
            sslSock.startHandshake();

            // getPeerCertificates throws if the peer was not authenticated, and each entry is cast
            // to X509Certificate.
            final Certificate[] certs = sslSock.getSession().getPeerCertificates();
            cert = new TPDCertificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                cert[i] = new TPDCertificate((X509Certificate) certs[i]);
            }
            sslSock.close();
        }

        return cert;
    }

    /**
     * Needs no instance: it builds its own trust manager with a fixed store name and the fetch
     * flag set, and a context with no key managers, so no client certificate is offered from here.
     */
    public static TPDCertificate[] getCertificate(final String ip, final int port, final int timeout) throws Exception {

        TPDCertificate[] cert = null;

        final InetSocketAddress address = new InetSocketAddress(ip, port);

        // A null validator is passed here, unlike the constructor path, which takes one from its
        // caller.
        final TPDTrustManager defaultTrustFactory = new TPDTrustManager("HP-3PAR-MC-TrustStore", "security", null);
        defaultTrustFactory.setFetchCertOperation(true);

        final X509TrustManager[] tms = new X509TrustManager[] {defaultTrustFactory};
        final SSLContext context = SSLContext.getInstance(TLS);
        context.init(null, tms, null);

        final SSLSocketFactory sf = context.getSocketFactory();

        try (final SSLSocket sslSock = (SSLSocket) sf.createSocket();) {

            sslSock.setEnabledProtocols(TLS_PROTOCOLS);
            // Keep the connection alive by detecting an half-closed connection
            sslSock.setKeepAlive(true);

            final String[] aesCiphers = getAESciphers(sslSock.getSupportedCipherSuites());
            if ((aesCiphers != null) && (aesCiphers.length != 0)) {
                sslSock.setEnabledCipherSuites(aesCiphers);
            }

            sslSock.connect(address, timeout);

            // Begin handshake to authenticate before we write any sensitive data
            sslSock.setSoTimeout(timeout);
            sslSock.startHandshake();

            final Certificate[] certs = sslSock.getSession().getPeerCertificates();
            cert = new TPDCertificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                cert[i] = new TPDCertificate((X509Certificate) certs[i]);
            }
            sslSock.close();
        }

        return cert;
    }

}
