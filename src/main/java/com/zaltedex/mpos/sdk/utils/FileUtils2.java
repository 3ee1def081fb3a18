/*
 * File helpers for transaction storage. writeIfAbsent stores UTF-8 text only into a missing or
 * empty file and flushes it to disk. readFirstLine reads back the first line as UTF-8,
 * getTransFilePath builds paths under the external storage trans folder, and syncFile forces a
 * file's data to storage.
 */
package com.zaltedex.mpos.sdk.utils;

import android.os.Environment;

import com.zaltedex.mpos.sdk.constants.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileUtils2 {
    /**
     * Returns true only after content is written and forced to disk. It returns false for null
     * arguments, for a file that already has content, for any exception, or when closing fails.
     */
    public static boolean writeIfAbsent(String path, String content) {
        if (path == null || content == null) {
            return false;
        }

        boolean isSucc = false;
        RandomAccessFile accessFile = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                // A path with no "/" makes lastIndexOf return -1, so substring throws and the
                // method returns false.
                String dir = path.substring(0, path.lastIndexOf("/"));
                new File(dir).mkdirs();
                file.createNewFile();
            }
            accessFile = new RandomAccessFile(file, "rw");
            if (accessFile.length() > 0) {
                // Existing content is never overwritten; the finally block still closes the file
                // on this early return.
                return false;
            }

            FileChannel channel = accessFile.getChannel();
            channel.write(ByteBuffer.wrap(content.getBytes("UTF-8")));
            // force(true) pushes both the content and the file metadata to the device before
            // success is reported.
            channel.force(true);
            isSucc = true;
        } catch (Exception e){
            // any failure means nothing was written
        }finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    // A close failure downgrades an otherwise successful write to false.
                    isSucc = false;
                }
            }
        }

        return isSucc;
    }

    public static void syncFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(path);
                FileChannel channel = outputStream.getChannel();
                channel.force(true);
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } else {
            // A missing file is reported as FileNotFoundException instead of being created.
            throw new FileNotFoundException();
        }
    }

    public static String getTransFilePath(String fileName) {
        // Result has the form <external storage root>/<Constants.storageName>/trans/<fileName>.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.storageName
                + "/trans/" + fileName;
        return path;
    }

    /**
     * Returns null when the file is absent or empty, or when an IOException occurs.
     */
    public static String readFirstLine(String path){
        File file = new File(path);
        if (!file.exists()){
            return null;
        }

        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "rw");
            String s = accessFile.readLine();
            if (s == null){
                return null;
            }

            // RandomAccessFile.readLine maps each byte to one char, so encoding back to ISO8859-1
            // restores the raw bytes, which are then decoded as the UTF-8 that writeIfAbsent
            // wrote.
            s = new String(s.getBytes("ISO8859-1"), "UTF-8");
            return s;
        } catch (IOException e) {
            return null;
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
