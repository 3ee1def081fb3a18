/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APImageObject implements APMediaMessage.IMediaObject {
    public byte[] imageData;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_alipay_object_type", "image");
        bundle.putByteArray("_alipay_image_object_data", imageData);
    }
}
