/*
 * X509 trust manager installed as the process-wide default for HttpsURLConnection, alongside a
 * hostname verifier that is also made the default. Each client and server check is handed to the
 * platform's default X509 trust manager, looked up anew from TrustManagerFactory on every call, so
 * a chain the platform rejects throws CertificateException. install should run before HTTPS
 * connections are opened, because new defaults apply only to connections created afterwards.
 */
package com.zaltedex.mpos.sdk.network.volley;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager
        implements X509TrustManager {
    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

    private static TrustManager[] trustManagers;

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // Delegates to the platform manager, so a client chain passes only if the platform accepts
        // it.
        systemTrustManager().checkClientTrusted(certificates, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // Validate the chain against the platform's trusted certificate authorities
        systemTrustManager().checkServerTrusted(certificates, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // One shared empty array is returned on every call.
        return EMPTY_CERTIFICATES;
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trusted
     * authorities, and the first X509TrustManager it offers is used.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps lookup failures so callers of the check methods see a CertificateException.
            throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509 manager.
        throw new CertificateException("No system X509TrustManager available");
    }

    public static void install() {
        // Creating the verifier first loads its class, whose static field captures the current
        // default verifier before the next line replaces it; the new default then delegates to
        // that captured verifier.
        HostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        // Create the trust manager shared by all HTTPS connections
        if (trustManagers == null) {
            // Built once and reused by later install calls.
            trustManagers = new TrustManager[]{new TrustAllManager()};
        }
        try {
            // A fresh TLS context on each call, using the shared trust managers and the platform's
            // default key managers, since null is passed for them.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            // On failure the stack trace is printed and the default socket factory stays as it
            // was, while the hostname verifier has already been replaced.
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
