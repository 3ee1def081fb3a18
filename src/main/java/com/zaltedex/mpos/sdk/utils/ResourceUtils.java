/*
 * Resolves Android resource ids by name through reflection on the app's generated R classes.
 */
package com.zaltedex.mpos.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public final class ResourceUtils {
    /**
     * Loads <package>.R$<type> and reads the named static field; Field.get ignores its argument
     * for static fields. Any failure is logged and returns 0.
     */
    private static int getResourceId(Context context, String type, String name) {
        try {
            String cls = context.getPackageName() + ".R$" + type;
            Field field = Class.forName(cls).getField(name);
            return Integer.parseInt(field.get(field.getName()).toString());
        } catch (Exception e) {
            Logger2.logError("getIdByReflection error", e.getMessage());
        }

        return 0;
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
}
