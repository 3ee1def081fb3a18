/*
 * Receives the result of an Alipay share request. onCreate hands the launching intent to the
 * app-wide IAPApi, which calls back onReq or onResp on this activity. onResp logs the error
 * string, shows one short toast chosen by the numeric errCode, then closes the activity, so it
 * exists only to relay the outcome.
 */
package com.jalnerix.saleapp.apshare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.utils.LogUtils;

public class ShareEntryActivity extends Activity implements IAPAPIEventHandler {
    IAPApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object comes from the application singleton rather than being created here, so
        // it has to be set up before this activity can start.
        api = SaleApp.getInstance().getAliPayApi();
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.log("ShareEntryActivity: --- start ---");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.log("AlipayManager", "-----AlipayResponse:ResultStr-----" + baseResp.errStr);
        // Codes 0 through -5 each have their own message; any other value, for example -6, falls
        // to the default message.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                break;
            case -3:
                Toast.makeText(this, "发送异常", Toast.LENGTH_SHORT).show();
                break;
            case -4:
                Toast.makeText(this, "鉴权失败", Toast.LENGTH_SHORT).show();
                break;
            case -5:
                Toast.makeText(this, "不支持", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "未知异常", Toast.LENGTH_SHORT).show();
                break;
        }
        // The activity finishes after every response, whatever the code, so no screen of its own
        // stays on the back stack.
        finish();

    }
}
