/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_alipay_object_type", "web");
        bundle.putString("_alipay_webpage_object_url", webpageUrl);
    }
}
