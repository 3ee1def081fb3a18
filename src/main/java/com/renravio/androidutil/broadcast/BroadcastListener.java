/*
 * Declares the callbacks that receiver and settings-observer code invokes for brightness, volume,
 * package and screen events.
 */
package com.renravio.androidutil.broadcast;

public interface BroadcastListener {
    void onBrightnessChange(float brightness);

    void onVolumeChange();

    void onAppAdd(String data);

    void onAppRemove(String data);

    void onAppUpdate(String data);

    void onScreenOff();

    void onScreenOn();
}
