/*
 * Stand-in for the push-binding client (lib.push.client.binding.PushReporter), which is not served and whose
 * server can't be had. It records which user and push registration id are bound for each app on this device, in
 * the app's own preferences, where the binding server would keep it.
 */
package lib.push.client.binding;

import android.content.Context;
import android.util.Log;

public class PushReporter {
    public static final String PREFS = "push_binding";

    public static void report(Context context, String userCode, String regId, String app) {
        Log.d("PushReporter", "bind " + app + ": user " + userCode + ", regId " + regId);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(app + ".userCode", userCode)
                .putString(app + ".regId", regId)
                .apply();
    }
}
