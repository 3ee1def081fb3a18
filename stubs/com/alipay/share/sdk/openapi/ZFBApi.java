/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
 * The client: finds the Alipay app through the PackageManager, starts it with the request's Intent and hands the
 * answer Intent to the event handler.
 */
package com.alipay.share.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

class ZFBApi implements IAPApi {
    static final String ZFB_PACKAGE = "com.eg.android.AlipayGphone";
    static final String ACTION_SHARE = "com.alipay.share.sdk.action.SEND";

    private final Context context;
    private final String appId;

    ZFBApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private PackageInfo zfbPackage() {
        try {
            return context.getPackageManager().getPackageInfo(ZFB_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Intent shareIntent() {
        return new Intent(ACTION_SHARE).setPackage(ZFB_PACKAGE);
    }

    @Override
    public boolean isZFBAppInstalled() {
        return zfbPackage() != null;
    }

    @Override
    public boolean isZFBSupportAPI() {
        return context.getPackageManager().resolveActivity(shareIntent(), 0) != null;
    }

    @Override
    public int getZFBVersionCode() {
        PackageInfo info = zfbPackage();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString("_alipay_appid", appId);
        bundle.putString("_alipay_caller_package", context.getPackageName());
        Intent intent = shareIntent().putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null || !extras.containsKey(BaseResp.KEY_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
