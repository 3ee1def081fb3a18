/*
 * Stand-in for MobPush's result callback (com.mob.pushsdk.MobPushCallback); the MobPush SDK is not served.
 */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T result);
}
