/*
 * Maps each received intent action to one BroadcastListener callback, passing the package: URI
 * string for package events; actions with no matching branch are only logged.
 */
package com.renravio.androidutil.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// 广播接收器
public class SystemBroadcast extends BroadcastReceiver {

    private static final String TAG = "SystemBroadcast";
    BroadcastListener mListener;

    public SystemBroadcast(BroadcastListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, as BroadcastManager registers without a Handler.
        String action = intent.getAction();
        Log.i(TAG, "onReceive: " + action);
        // An app update also delivers REMOVED and ADDED, so a listener sees all three callbacks
        // for one upgrade.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            mListener.onAppAdd(intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            mListener.onAppRemove(intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            mListener.onAppUpdate(intent.getDataString());
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            mListener.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            mListener.onScreenOn();
        } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            mListener.onVolumeChange();
        }
    }
}
