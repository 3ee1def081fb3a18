/*
 * Clears the M15 keys on the reader. execute starts the clear and keeps the caller's callback.
 * This same object is the reader's listener, so its success and error methods later report 0 or 1
 * through that stored callback.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 清除M15密钥
 *
 */
public final class ClearM15KeysCommand extends AbstractDeviceCommand
        implements ZalteDexReaderListeners.CLearM15KeysResultListener {

    /**
     * Callback from the most recent execute; both listener methods report through it.
     */
    CommandCallback pendingCallback;

    @Override
    public final void execute(Bundle params, CommandCallback resultCallback) {

        Logger2.logDebug(logTag, "clearM15Keys 清除秘钥");

        posManager.clearM15Keys();

        pendingCallback = resultCallback;
    }

    // 清除M15密钥成功
    @Override
    public final void onClearM15KeysSucc() {

        Logger2.logDebug(logTag, "clearM15Keys 清除秘钥 成功");
        // An exception thrown by the callback is printed here and not passed back to the reader.
        try {
            pendingCallback.onResult(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清除M15密钥失败
    @Override
    public final void onError(int errorCode, String errorMessage) {

        String errStr = "ClearKeysCommand 清除秘钥 失败:" + errorMessage;
        Logger2.logDebug(logTag, errStr);

        try {
            pendingCallback.onResult(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
