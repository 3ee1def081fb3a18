/*
 * Decodes the image behind a Uri into a Bitmap reduced by a whole-number sample size, so that a
 * landscape image comes out near 720 wide and a portrait image near 1280 high. It reads only the
 * bounds first and then decodes for real. Any failure is logged and yields null.
 */
package com.jalnerix.saleapp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalnerix.saleapp.utils.LogUtils;

public class ImageScaler {
  public static Bitmap decodeScaled(Context context, Uri uri) {
    Bitmap result = null;
    BitmapFactory.Options opt = new BitmapFactory.Options();

    try {
      // 将 Uri 解析为文件路径
      String realPath = UriPathResolver.resolvePath(context, uri);

      // 仅获取图片尺寸，不加载图片
      opt.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, this decodes no pixels and only fills outWidth and outHeight.
      BitmapFactory.decodeFile(realPath, opt);

      // 计算缩放比例
      float hh = 720F;// 设置宽度为720f
      float ww = 1280F;// 设置高度为1280f
      int be = 1;// 压缩比例，1表示不压缩
      int originalWidth = opt.outWidth;
      int originalHeight = opt.outHeight;

      // 宽度大于高度：以宽度作为缩放基准
      if (originalWidth >= originalHeight && originalWidth > hh) {
        // The division truncates: a 3000x2000 image gives 3000/720 = 4.16, so the sample size is
        // 4.
        be = (int) (opt.outWidth / hh);
      }
      // 高度大于宽度：以高度作为缩放基准
      else if (originalWidth < originalHeight && originalHeight > ww) {
        be = (int) (opt.outHeight / ww);
      }
      // 一些保底的安全措施
      be = be > 0 ? be : 1;
      opt.inSampleSize = be;

      // 加载图片，并根据设置的采样率进行降采样
      opt.inJustDecodeBounds = false;
      // If decodeFile returns null, the getHeight call below throws, the catch logs it, and null
      // is returned.
      result = BitmapFactory.decodeFile(realPath, opt);

      LogUtils.log("compress", "转换后高为--" + result.getHeight());
      LogUtils.log("compress", "转换后宽为--" + result.getWidth());
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.log("[OCR LOCAL CALLBACK]:" + e);
    }

    return result;
  }
}
