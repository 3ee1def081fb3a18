/*
 * Keeps image bitmaps as PNG files in a cache folder on external storage, one file per URL. get
 * decodes the file, deletes it when decoding fails, and refreshes its modification time on a hit.
 * The static put writes a bitmap only when external storage has at least 10 MB free.
 */
package com.zaltedex.mpos.sdk.network.volley.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.zaltedex.mpos.sdk.constants.Constants;
import com.zaltedex.mpos.sdk.utils.DigestUtil;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileCache {
	private String tag = "ImageFileCache";
	
	/**
	 * Create file name
	 */
	private static String fileName(String url) {
		// A digest of the whole URL names the file, so URLs that end alike get separate entries.
		return DigestUtil.digest(url) + ".cache";
	}
	
	public final Bitmap get(String url) {
		Logger2.logDebug(tag, "get image from fileCache");
		String filename = fileName(url);
		String filepath = getCacheDir() + "/" + filename;
		File file = new File(filepath);
		Bitmap bmp = null;
		// A missing file and an undecodable one both give null, which callers see as a miss.
		if (file.exists()) {
			bmp = BitmapFactory.decodeFile(filepath);
			if (bmp == null) {
				file.delete();
			} else {
				// update file update time
				file = new File(filepath);
				file.setLastModified(System.currentTimeMillis());
			}
		}
		return bmp;
	}
	
	/**
	 * 判断sdcard是否剩余10M,小于10M，则放弃采用sdcard
	 */
	public static void put(Bitmap bitmap, String url) {
		// If bmp is null, return.
		if (bitmap == null) {
			return;
		}
		// get SDCard information
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Free space in MB: 2560 free blocks of 4096 bytes give 10485760 / 1048576 = 10.0, which
		// passes the check below, while 9.9 truncates to 9 and skips the write.
		double sdcardSize = statfs.getAvailableBlocks()
				* (double) statfs.getBlockSize() / 1048576;
		// if sdcard little 10M.
		if (10 > (int) sdcardSize) {
			return;
		}
		// get file name
		String filename = fileName(url);
		File dir = new File(getCacheDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(getCacheDir() + "/" + filename);

		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			Logger2.logWarn("ImageFileCache","FileNotFoundException");
		} catch (IOException e) {
			// Errors are only logged, so put never reports a failed write to its caller.
			Logger2.logWarn("ImageFileCache","IOException");
		}
	}

	/**
	 * image cache directory on external storage
	 */
	private static String getCacheDir() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		// When external storage is not mounted, the prefix is dropped and the path begins at the
		// filesystem root.
		return (sdDir != null ? sdDir.toString() : "") + "/"
				+ Constants.storageName
				+ "/cache";
	}
}
