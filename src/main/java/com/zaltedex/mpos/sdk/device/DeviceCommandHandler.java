/*
 * Base handler that turns a device-command result message into a success or failure callback,
 * chosen by the message's arg1.
 */
package com.zaltedex.mpos.sdk.device;

import android.os.Looper;
import android.os.Message;

import com.zaltedex.mpos.sdk.device.handler.SafeHandler;

/**
 * 硬件命令处理器handler<br>
 * <br>
 */
public abstract class DeviceCommandHandler<T, P> extends SafeHandler<T> {
    public void onSuccess(final T t, int code, final P arg){}
    public void onFailure(final T t, int code, final P arg){}

    public DeviceCommandHandler(T t) {
        super(t);
    }

    public DeviceCommandHandler(T t, Looper looper) {
        super(t, looper);
    }

    @Override
    protected void handleMessage(final T t, Message msg) {
        // An arg1 of 1 means failure and any other value means success; what carries the command
        // code, and obj carries the payload, cast unchecked to P.
        if (msg.arg1 == 1) {
            onFailure(t, msg.what, (P)msg.obj);
        } else {
            onSuccess(t, msg.what, (P)msg.obj);
        }
    }
}
