/*
 * Reports true only when the external storage state is MEDIA_MOUNTED, so a read-only mount returns
 * false.
 */
package com.zaltedex.mpos.sdk.utils;

import android.os.Environment;

public final class StorageUtils {
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
