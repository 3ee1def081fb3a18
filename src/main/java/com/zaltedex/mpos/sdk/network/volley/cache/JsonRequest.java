package com.zaltedex.mpos.sdk.network.volley.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 图片Cache：内存中使用LruCache，未命中时从文件缓存读取
 */
final public class JsonRequest extends LruCache<String, Bitmap> implements
		ImageLoader.ImageCache {
	private String tag = "BitmapCache";
	
	FileCache fileCache;

	/**
	 * Evicted bitmaps are not recycled here, because an image view may still be drawing them;
	 * they are released by the garbage collector once no longer referenced.
	 */
	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
	}

	/**
	 * 计算单个图片的大小（KB）
	 */
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Integer division in KB: 100×100 at 4 bytes per pixel gives 400×100/1024 = 39, and
		// bitmaps under 1 KB count as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	/**
	 * 缓存容量（KB）
	 */
	private JsonRequest(int capacity) {
		super(capacity);
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		bmp = get(url);
		if (bmp != null) {
			Logger2.logDebug(tag, "get image from LruCache");
		} else {
			// File hits are not copied back into memory.
			bmp = fileCache.get(url);
			if (bmp == null) {
				return null;
			}
		}
		return bmp;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
		Logger2.logDebug(tag, "put image to LruCache");
		FileCache.put(bitmap, url);
		Logger2.logDebug(tag, "put image to fileCache");
	}
	
	public JsonRequest() {
		// Set the Memory Cache Size to 1/8th the available memory (in KB).
		this((int) (Runtime.getRuntime().maxMemory() / 1024L) / 8);
		fileCache = new FileCache();
	}

}
