/*
 * Connects system events to a BroadcastListener: the constructor registers one SystemBroadcast
 * under two intent filters plus an observer on the brightness setting, and unRegister removes
 * both. A second unRegister throws because the receiver is no longer registered.
 */
package com.renravio.androidutil.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public class BroadcastManager {
    private static final String TAG = "BroadcastManager";
    private Context mContext;
    private SystemBroadcast mSystemBroadcast;
    private BroadcastListener mListener;

    public BroadcastManager(Context context, BroadcastListener listener) {
        mContext = context;
        mListener = listener;

        mSystemBroadcast = new SystemBroadcast(listener);

        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package intents carry a package: URI, so the filter matches them only with this scheme.
        appFilter.addDataScheme("package");

        // 注册监听函数
        mContext.registerReceiver(mSystemBroadcast, appFilter);

        // Screen and volume intents carry no data, so they need their own filter without a data
        // scheme.
        IntentFilter otherFilter = new IntentFilter();

        otherFilter.addAction(Intent.ACTION_SCREEN_OFF);
        otherFilter.addAction(Intent.ACTION_SCREEN_ON);

        otherFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        mContext.registerReceiver(mSystemBroadcast, otherFilter);


        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, mBrightnessObserver);

    }

    public void unRegister() {
        mContext.unregisterReceiver(mSystemBroadcast);
        mContext.getContentResolver().unregisterContentObserver(mBrightnessObserver);
    }

    /**
     * Set by a field initializer, which runs before the constructor body, so it already exists
     * when the constructor registers it; new Handler() needs a Looper on the constructing thread.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            try {
                int currentValue = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                Log.i(TAG, "currentValue=" + currentValue + " onChange: " + selfChange);
                // Scales the 0–255 setting to 0–1, e.g. 128 gives about 0.502; a missing setting
                // skips the callback.
                mListener.onBrightnessChange((float) currentValue / 255);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

}
