/*
 * Client side of binding to MPosService. When the bind completes, it wraps the binder in a
 * Messenger and sends one message whose what code and Bundle were stored beforehand by setData. A
 * local Messenger is attached as replyTo only when a handler is set, and setData clears it, so
 * these connections expect no reply.
 */
package com.zaltedex.mpos.sdk.service.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * {@link ServiceConnection}的基础实现
 */
public abstract class BaseServiceConnection implements ServiceConnection {

    protected String tag = "BaseServiceConnection";
    protected Context context;
    protected Messenger localMessenger;
    protected Messenger remoteMessenger;

    private int what;
    private Bundle data;
    private Handler handler;

    public BaseServiceConnection() {
        tag = this.getClass().getSimpleName();
    }

    /**
     * Returns false only when send throws RemoteException; a null message or a missing remote
     * Messenger is reported as success without sending anything.
     */
    private boolean sendMessage(Message message) {
        if (null != message && null != remoteMessenger) {
            try {
                remoteMessenger.send(message);
                return true;
            } catch (RemoteException e) {
                Logger2.logExceptionWithMessage(tag, "sendMessage, e={0}", e);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger2.logDebug(tag, "onServiceConnected");
        if (null != handler) {
            localMessenger = new Messenger(handler);
        }

        remoteMessenger = new Messenger(service);

        Message message = Message.obtain(null, what);
        message.replyTo = localMessenger;
        message.setData(data);
        if (!sendMessage(message)) {
            Logger2.logError(tag, "onServiceConnected failed.");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.logDebug(tag, "onServiceDisconnected");
        // After this reset, a later reconnect sends what -1 with no data unless setData is called
        // again.
        what = -1;
        data = null;
        remoteMessenger = null;
    }

    /**
     * 设置交易确认信息
     * 
     * @param data
     */
    public final void setData(Bundle data) {
        // Fixed at 101, the transaction confirm code in MPosService.
        this.what = 101;
        this.data = data;
        this.handler = null;
    }
}
