/*
 * Guards screens that need a configured merchant with a bound device. After the parent onCreate
 * has loaded the merchant model, a missing merchant or one without a bound device shows a long
 * toast and finishes the activity. Only a merchant that passes both checks reaches the
 * onMerchantReady hook.
 */
package com.zaltedex.mpos.sdk.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.zaltedex.mpos.sdk.device.DeviceCommandHandler;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;

/**
 * 要求商户已设置并绑定设备的 Activity
 */
public class BaseMPosInitedActivity extends BaseMPosActivity {

    private OpenDeviceCallback openCallback;

    public BaseMPosInitedActivity() {
        // One callback is built per activity instance in the constructor, before onCreate runs.
        openCallback = new OpenDeviceCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each rejection returns right after finish, since finish does not stop onCreate.
        // Returning keeps onMerchantReady from running for a rejected screen.
        if (this.merchant == null) {
            Logger2.logDebug(this.tagName, "未设置商户信息");
            ToastUtils.showToast(this, "未设置商户信息",
                        Toast.LENGTH_LONG);
            finish();
            return;
        }
        if (!this.merchant.isBindDevice()) {
            Logger2.logDebug(this.tagName, "改商户未绑定设备!!");
            ToastUtils.showToast(this, "改商户未绑定设备",
                    Toast.LENGTH_LONG);
            finish();
            return;
        }

        onMerchantReady();
    }

    // 商户校验通过后调用，供子类覆盖
    public void onMerchantReady() {}


    /**
     * Only logs the outcome of OPEN_DEVICE commands and ignores every other command id.
     */
    static final class OpenDeviceCallback extends DeviceCommandHandler {

        public OpenDeviceCallback(final BaseMPosInitedActivity activity) {
            super(activity);
        }

        @Override
        public final void onFailure(Object caller, int commandId, Object executeResult) {
            if (CommandType.OPEN_DEVICE.getCode() == commandId) {
                Logger2.logDebug("BaseMPosInitedActivity", "open FAILED");
            }
        }

        @Override
        public final void onSuccess(Object caller, int commandId, Object executeResult) {
            if (CommandType.OPEN_DEVICE.getCode() == commandId) {
                Logger2.logDebug("BaseMPosInitedActivity", "open Success");
            }
        }
    }
}
