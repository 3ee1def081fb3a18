package com.zaltedex.mpos.sdk.device.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target weakly; messages for a target that is gone are dropped.
 */
public abstract class SafeHandler<T> extends Handler {

    private final WeakReference<T> target;

    public SafeHandler(T t) {
        super();
        target = new WeakReference<T>(t);
    }

    public SafeHandler(T t, Looper looper) {
        super(looper);
        target = new WeakReference<T>(t);
    }

    protected abstract void handleMessage(T t, Message msg);

    @Override
    public void handleMessage(Message msg) {
        T t = target.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }
}
