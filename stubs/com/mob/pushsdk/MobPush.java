/*
 * Stand-in for the MobPush client (com.mob.pushsdk.MobPush), which no registry serves and whose push service
 * can't be had. This device's registration id is made once per process, as the service would hand out one id per
 * installation, and is delivered on the main thread like the SDK's asynchronous answer.
 */
package com.mob.pushsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class MobPush {
    private static String registrationId;

    public static void getRegistrationId(final MobPushCallback<String> callback) {
        synchronized (MobPush.class) {
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        final String id = registrationId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(id);
            }
        });
    }
}
