/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 * A request: written into the Intent the Alipay app is started with.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString(BaseResp.KEY_TRANSACTION, transaction);
    }
}
