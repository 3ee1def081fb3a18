/*
 * Receives results that WeChat sends back to the app: onCreate passes the launching intent to the
 * app's shared WeChat API object, which calls onResp with the outcome, and the activity shows a
 * short toast and closes.
 */
package com.jalnerix.saleapp.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.jalnerix.saleapp.SaleApp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity sets no layout of its own; all work happens in the callbacks.
        SaleApp.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {


        // Error codes outside these four show no toast, but the activity still finishes.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "分享拒绝", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "不支持", Toast.LENGTH_SHORT).show();
                break;
        }

        //关闭当前页面
        finish();
    }
}
