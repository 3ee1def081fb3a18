/*
 * Stand-in for the ym vehicle OCR kit's file helper (com.ym.vehicle.manager.FileManager; not served): a new,
 * unused image path in the kit's folder on external storage.
 */
package com.ym.vehicle.manager;

import android.os.Environment;

import java.io.File;

public class FileManager {
    public static String newImageName() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ym_vehicle");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
