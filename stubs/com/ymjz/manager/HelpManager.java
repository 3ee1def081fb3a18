/*
 * Stand-in for the ym driving-licence kit's file helper (com.ymjz.manager.HelpManager; not served): a new, unused
 * image path in the kit's folder on external storage.
 */
package com.ymjz.manager;

import android.os.Environment;

import java.io.File;

public class HelpManager {
    public static String newImageName() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ymjz");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
