/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 * The Alipay app's answer, read from the Intent it starts the app's apshare.ShareEntryActivity with.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
    public static final String KEY_TRANSACTION = "_alipay_transaction";
    public static final String KEY_ERR_CODE = "_alipay_resp_errcode";
    public static final String KEY_ERR_STR = "_alipay_resp_errstr";

    public int errCode;
    public String errStr;
    public String transaction;

    void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
