/*
 * Stand-in for the WeCom (WeChat Work) open API (com.tencent.wework.api), which no registry serves.
 * WeCom sign-in: the request names this app, the answer carries an error code and the sign-in code.
 */
package com.tencent.wework.api.model;

import android.os.Bundle;

public class WWAuthMessage {
    public static class Req extends BaseMessage {
        public String sch;
        public String appId;
        public String agentId;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wwapi_auth_sch", sch);
            bundle.putString("_wwapi_auth_appid", appId);
            bundle.putString("_wwapi_auth_agentid", agentId);
            bundle.putString("_wwapi_auth_state", state);
        }
    }

    public static class Resp extends BaseMessage {
        public static final String KEY_ERR_CODE = "_wwapi_auth_errcode";
        public static final String KEY_CODE = "_wwapi_auth_code";

        public int errCode;
        public String code;

        @Override
        protected void fromBundleFields(Bundle bundle) {
            super.fromBundleFields(bundle);
            errCode = bundle.getInt(KEY_ERR_CODE);
            code = bundle.getString(KEY_CODE);
        }
    }
}
