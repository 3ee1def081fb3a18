package push.huawei.hms.utils;

import android.content.Context;

/**
 * Looks up the app's string resources by name, in the running application's context.
 */
public final class StringResolver {
    private StringResolver() {
    }

    /**
     * @return the string, or null when no application is running or it has no such string.
     */
    public static String getString(String resName) {
        Context context = currentApplication();
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
