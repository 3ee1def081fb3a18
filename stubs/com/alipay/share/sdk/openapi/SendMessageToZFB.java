/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class SendMessageToZFB {
    public static class Req extends BaseReq {
        public APMediaMessage message;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            message.toBundle(bundle);
        }
    }
}
