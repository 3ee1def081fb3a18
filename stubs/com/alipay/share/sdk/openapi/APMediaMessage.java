/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 */
package com.alipay.share.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class APMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /** Copies the picture at once (as JPEG), so the caller may recycle the bitmap afterwards. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    void toBundle(Bundle bundle) {
        bundle.putString("_alipay_message_title", title);
        bundle.putString("_alipay_message_description", description);
        bundle.putByteArray("_alipay_message_thumbdata", thumbData);
        if (mediaObject != null) {
            mediaObject.toBundle(bundle);
        }
    }

    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
