package com.zaltedex.mpos.sdk.network.volley;

import com.android.volley.toolbox.HurlStack;

/**
 * HTTP stack of the SDK's request queues: HttpURLConnection with the SDK's HTTPS defaults
 * (TrustAllManager.install) in place.
 */
public final class CustomHttpStack extends HurlStack {

    public CustomHttpStack() {
        super();
        TrustAllManager.install();
    }
}
