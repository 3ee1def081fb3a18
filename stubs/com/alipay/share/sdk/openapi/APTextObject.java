/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_alipay_object_type", "text");
        bundle.putString("_alipay_text_object_text", text);
    }
}
