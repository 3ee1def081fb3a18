/*
 * Shares text, an image or a web page to Alipay through the IAPApi held by SaleApp. shareJson
 * parses a JSON request and branches on its "type". Image content goes through compressImage, and
 * web-page content through makeThumbnail, which signals failure with an empty array. The checked
 * content is passed to shareText, shareImage or shareWebPage, each of which wraps it in an
 * APMediaMessage inside a SendMessageToZFB.Req and calls sendReq. isAlipaySupported is a separate
 * check that shareJson does not call.
 */
package com.jalnerix.saleapp.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.utils.ImageBase64Codec;
import com.jalnerix.saleapp.utils.LogUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayShareHelper {
    /**
     * 判断当前平台和支付宝的版本环境，
     * 判断支付宝是否支持分享功能
     *
     * @return boolean
     */
    public static boolean isAlipaySupported() {

        // Each check returns false at the first failure. Since 101 exceeds 84, a version code from
        // 84 to 100 passes the third check but fails the fourth, so the result is true only for
        // 101 and above.
        IAPApi iapApi = SaleApp.getInstance().getAliPayApi();

        if (!iapApi.isZFBAppInstalled()) {
            LogUtils.log("未检测到支付宝应用");
            return false;
        }

        if (!iapApi.isZFBSupportAPI()) {
            LogUtils.log("该版本支付宝应用不支持分享");
            return false;
        }

        if (iapApi.getZFBVersionCode() < 84) {
            LogUtils.log("该版本支付宝应用不支持分享到生活圈");
            return false;
        }

        if (iapApi.getZFBVersionCode() < 101) {
            LogUtils.log("该版本支付宝应用不支持用户自动选取分享场景");
            return false;
        }

        return true;
    }

    /**
     * 检查分享文本条件，
     * 检查文本是否在10k以内
     *
     * @param text 文本
     * @return 是否满足
     */
    private static boolean isTextWithinLimit(String text) {

        // getBytes uses the platform default charset, UTF-8 on Android, so a Chinese character
        // counts as 3 bytes; exactly 10240 bytes still passes.
        int textSize = text.getBytes().length;

        if (textSize > 10240) {
            return false;
        }

        return true;
    }

    /**
     * 分享纯文字消息，需满足条件：
     * 文字长度一般需要小于 :10k
     *
     * @param text 文本
     */
    private static void shareText(String text) {

        // Unlike shareImage and shareWebPage, this request carries no transaction id.
        IAPApi iapApi = SaleApp.getInstance().getAliPayApi();

        //初始化一个APTextObject对象
        APTextObject textObject = new APTextObject();
        //填写要发送的文本内容
        textObject.text = text;

        //用APTextObject对象初始化一个APMediaMessage对象
        APMediaMessage message = new APMediaMessage();
        message.mediaObject = textObject;

        //填充Req
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = message;

        iapApi.sendReq(req);
    }

    /**
     * 1、文本：{"type":"text","text":"文字"}
     * 2、图片：{"type":"image","image":"数据"}
     * 3、网页：{"type":"web","title":"标题","desc":"描述","url":"地址","img":"缩略图"}
     *
     * @param json json字符串
     * @return 是否成功
     */
    public static boolean shareJson(String json) {

        // A missing key throws JSONException, which is caught below, so an incomplete request
        // returns false. True means the request was handed to sendReq, not that sharing finished.
        String type;
        try {
            JSONObject object = new JSONObject(json);
            type = object.getString("type");

            if ("text".equals(type)) {
                String text = object.getString("text");
                if (!isTextWithinLimit(text)) {
                    return false;
                }
                shareText(text);
                return true;
            } else if ("image".equals(type)) {
                String image = object.getString("image");
                byte[] imgData = compressImage(image);
                // Treats a result of 0 or 1 byte as failure; compressImage signals failure with an
                // empty array.
                if (imgData.length <= 1) {
                    return false;
                }
                shareImage(imgData);
                return true;
            } else if ("web".equals(type)) {
                String title = object.getString("title");
                String desc = object.getString("desc");
                String url = object.getString("url");
                String img = object.getString("img");
                // makeThumbnail gives an empty array when a text field is over 10240 bytes or the
                // thumbnail cannot be made.
                byte[] imgData = makeThumbnail(title, desc, url, img);
                if (imgData.length <= 1) {
                    return false;
                }
                shareWebPage(title, desc, url, imgData);
                return true;
            } else {
                // Any other type value falls through to the final return false.
                LogUtils.log("AlipayManager", "--- 分享类型异常 ---");
            }
        } catch (JSONException e) {
            LogUtils.log("AlipayManager", "--- Exception ---[" + e + "]");
            return false;
        }

        return false;
    }

    /**
     * 压缩图片到 1M 以内
     *
     * @param base64 base64字符串
     * @return byte[]
     */
    public static byte[] compressImage(String base64) {

        // Encodes the bitmap as JPEG at quality 100, then at 95, 90 and so on, until the output is
        // at most 1048576 bytes. If quality 5 is still too large, the loop clears the buffer and
        // stops at 0, so an empty array comes back. Output of exactly 1048576 bytes ends the loop
        // but fails the strict check at the end.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 输出流

        Bitmap bmp = ImageBase64Codec.decodeBitmap(base64);
        if (bmp == null) {
            LogUtils.log("base64 转码失败");
            return new byte[0];
        }

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);  //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中，
        int options = 100;
        int maxSize = 1024 * 1024;
        while (baos.toByteArray().length > maxSize) {
            baos.reset();//清空baos
            options -= 5; // 每次缩小5%
            if (options <= 0) {
                break;
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据放到baos中
        }
        // The decoded bitmap is not used after this point.
        bmp.recycle();

        if (baos.toByteArray().length < maxSize) {
            return baos.toByteArray();
        } else {
            LogUtils.log("图片太大，不支持分享");
            return new byte[0];
        }

    }


    /**
     * 生成缩略图
     *
     * @param title  标题
     * @param desc   描述
     * @param url    网址
     * @param base64 原始图片base64
     * @return byte[]
     */
    private static byte[] makeThumbnail(String title, String desc, String url, String base64) {

        // Each text field is measured in default-charset bytes against 10240. The image is scaled
        // to exactly 100x100, whatever its aspect ratio, then JPEG quality drops by 10 from 100
        // until the output is at most 32768 bytes.
        if (title.getBytes().length > 10240 || desc.getBytes().length > 10240 || url.getBytes().length > 10240) {
            return new byte[0];
        }

        Bitmap source = ImageBase64Codec.decodeBitmap(base64);
        if (source == null) {
            LogUtils.log("base64 转码失败");
            return new byte[0];
        }
        /* 生成 100 * 100 的缩略图，大小限制在32K以内 */
        Bitmap bmpForThumb = Bitmap.createScaledBitmap(source, 100, 100, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmpForThumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;

        /* 32 * 1024 = 32768 */
        int maxSize = 32768;
        while (baos.toByteArray().length > maxSize) {

            baos.reset();//清空baos

            options -= 10; // 每次缩小10%
            if (options <= 0) {
                break;
            }

            bmpForThumb.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据放到baos中
        }
        bmpForThumb.recycle();

        // When the loop breaks at quality 0, the buffer is empty; it passes this check but still
        // yields an empty array. Output of exactly 32768 bytes at quality 100 is returned, since
        // the loop never ran.
        if (options != 100 && baos.toByteArray().length >= maxSize) {
            return new byte[0];
        }

        return baos.toByteArray();
    }

    /**
     * 图片数组不要超过1M
     *
     * @param byteArray 图片数据
     */
    public static void shareImage(byte[] byteArray) {

        // Performs no size check itself; shareJson passes it only output of compressImage. The
        // timestamped transaction keeps separate requests apart.
        IAPApi iapApi = SaleApp.getInstance().getAliPayApi();

        //初始化一个APImageObject对象
        APImageObject imgObj = new APImageObject();
        imgObj.imageData = byteArray;

        //用APImageObject对象初始化一个APMediaMessage对象
        APMediaMessage message = new APMediaMessage();
        message.mediaObject = imgObj;

        //构造一个Req
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.transaction = "ImageShare" + System.currentTimeMillis();
        req.message = message;

        iapApi.sendReq(req);
    }

    /**
     * 网页分享
     *
     * @param title      标题
     * @param desc       描述
     * @param webpageUrl 网页地址
     * @param byteArray  缩略图
     */
    private static void shareWebPage(String title, String desc, String webpageUrl, byte[] byteArray) {

        // The thumbnail bytes are decoded back into a Bitmap for setThumbImage and recycled right
        // after, so the message must not need that bitmap later.
        IAPApi iapApi = SaleApp.getInstance().getAliPayApi();

        //初始化一个APWebPageObject对象
        APWebPageObject webPage = new APWebPageObject();
        webPage.webpageUrl = webpageUrl;

        //用APWebPageObject对象初始化一个APMediaMessage对象
        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject = webPage;
        mediaMessage.title = title;
        mediaMessage.description = desc;

        // 缩略图
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        mediaMessage.setThumbImage(bmp);
        bmp.recycle();

        //构造一个Req
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.transaction = "WebShare" + System.currentTimeMillis();
        req.message = mediaMessage;

        iapApi.sendReq(req);
    }


}
