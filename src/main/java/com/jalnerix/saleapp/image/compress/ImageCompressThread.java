/*
 * Runs on its own thread to turn an image file into a JSON payload, reporting the result through
 * the supplied Handler. It first reads only the bounds to choose a downsampling factor, decodes at
 * that factor, and lowers JPEG quality until the output fits the size limit. It then decodes those
 * bytes again and base64-encodes the result. Each path shown sends one message. The local flag i
 * (1 sent, 0 too large, 2 out of memory) serves only the final log, which the undecodable-file
 * return skips.
 */
package com.jalnerix.saleapp.image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerix.saleapp.utils.ImageBase64Codec;
import com.jalnerix.saleapp.utils.LogUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decodes sourcePath with downsampling and recompresses it as JPEG to at most 500 KB. It sends
 * what 100 with a JSON string {"images":[base64]} if the base64 is under 1.5 MiB of characters, 59
 * otherwise, and 0 on OutOfMemoryError or when the file cannot be decoded.
 */
public class ImageCompressThread extends Thread {
	
	private Handler handler;
	private String sourcePath;
	
	public ImageCompressThread(String sourcePath, Handler handler) {
		super();
		this.handler = handler;
		this.sourcePath = sourcePath;
	}

	@Override
	public void run() {
		super.run();
		int i = 2;
		LogUtils.log("compress", "---ImgCompressThread---");
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode allocates no pixels, so bm is null here and only outWidth and
			// outHeight are used.
			options.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeFile(sourcePath, options);
			int outHeight = options.outHeight;
			int outWidth = options.outWidth;
			int be = 1;//be=1表示不缩放
			// Scales the longer side toward 720 for landscape or square images and toward 1280 for
			// portrait ones, truncating. Example: 4000x3000 gives be = (int)5.55 = 5, which the
			// decoder rounds down to the power of two 4, yielding 1000x750. 1080x1920 gives
			// (int)1.5 = 1, so no scaling.
			if (outWidth >= outHeight && outWidth > 720.0f) {
				be = (int) (options.outWidth / 720.0f);
			} else if (outWidth < outHeight && outHeight > 1280.0f) {
				be = (int) (options.outHeight / 1280.0f);
			}
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;//设置缩放比例
			options.inJustDecodeBounds = false;
			
			LogUtils.log("compress", "转换前高为--" + outHeight);
			LogUtils.log("compress", "转换前宽为--" + outWidth);
			LogUtils.log("compress", "转换比例--" + be);
			//重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds设为false
			bm = BitmapFactory.decodeFile(sourcePath, options);
			if (bm == null) {
				handler.sendEmptyMessage(0);
				return;
			}
			LogUtils.log("compress", "转换后高为--" + bm.getHeight());
			LogUtils.log("compress", "转换后宽为--" + bm.getWidth());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);//这里压缩options%，把压缩后的数据存放到baos中
			int options1 = 100;
			// Uses integer KB, so the loop continues while the output is 513,024 bytes or more.
			// Quality falls by one per pass, and the last pass encodes at 1, after which the loop
			// stops even if the output is still over the limit.
			while (baos.toByteArray().length / 1024 > 500) {	//循环判断如果压缩后图片是否大于500kb,大于继续压缩
				baos.reset();//重置baos即清空baos
				//第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
				bm.compress(Bitmap.CompressFormat.JPEG, options1, baos);//这里压缩options%，把压缩后的数据存放到baos中
				options1 -= 1;//每次都减少1
				if(options1<=0) {
					break;
				}
			}

			Log.e("compress", "压缩后图片大小：" + baos.toByteArray().length / 1024);
			//把压缩后的数据baos解码为新的bitmap
			Bitmap b = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
			String base64PicStr = ImageBase64Codec.encodeBitmap(b);
			Log.e("COMPRESS", "--转换的base64PicString大小--" + base64PicStr.length());
			// 1024*1024*1.5 is 1,572,864 characters; a string of that length or more sends 59
			// instead of the payload.
			if (1024 * 1024 * 1.5 > base64PicStr.length()) {
				i = 1;
			} else {
				i = 0;
			}
			final JSONObject obj = new JSONObject();
			JSONArray array = new JSONArray();
			try {
				array.put(base64PicStr);
				obj.put("images", array);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (i == 1) {
				Message msg = new Message();
			    msg.what = 100;
			    msg.obj = obj.toString();
			    handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(59);
			}
			b.recycle();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			i = 2;
			handler.sendEmptyMessage(0);
		}

		LogUtils.log("compress", "--flag--" + i);
	}

}
