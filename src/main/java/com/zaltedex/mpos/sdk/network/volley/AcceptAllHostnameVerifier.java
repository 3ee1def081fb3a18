package com.zaltedex.mpos.sdk.network.volley;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier
        implements HostnameVerifier {
    // The platform verifier captured before this one is installed as the default
    private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Every hostname goes to the verifier captured at class load. A name it rejects is rejected
     * here.
     */
    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        return SYSTEM_VERIFIER.verify(s, sslSession);
    }
}
