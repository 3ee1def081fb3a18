/*
 * Stand-in for the old com.blankj.utilcode.utils.FileUtils (not served): deletes a folder with its contents.
 */
package com.blankj.utilcode.utils;

import java.io.File;

public class FileUtils {
    /** True when the folder is gone afterwards (also when it never existed); false for a plain file. */
    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() ? !file.delete() : !deleteDir(file)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
