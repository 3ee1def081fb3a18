/*
 * Stand-in for the WeCom (WeChat Work) open API (com.tencent.wework.api), which no registry serves.
 * A request or an answer, carried as Intent extras between this app and WeCom.
 */
package com.tencent.wework.api.model;

import android.os.Bundle;

public abstract class BaseMessage {
    public static final String KEY_TYPE = "_wwapi_message_type";
    public static final String KEY_TRANSACTION = "_wwapi_transaction";
    public static final String KEY_SCHEMA = "_wwapi_schema";

    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_TYPE, getClass().getName());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    protected void fromBundleFields(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }

    /** Rebuilds the message named in the bundle; null when it names none of the known answers. */
    public static BaseMessage fromBundle(Bundle bundle) {
        BaseMessage message;
        if (WWAuthMessage.Resp.class.getName().equals(bundle.getString(KEY_TYPE))) {
            message = new WWAuthMessage.Resp();
        } else {
            return null;
        }
        message.fromBundleFields(bundle);
        return message;
    }
}
