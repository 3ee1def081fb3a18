/*
 * Each share method wraps its content in a WeChat media object and message; send then builds one
 * request from a tag, the message and the scene taken from type, and passes it to the WeChat API
 * held by SaleApp. Pictures arrive as base64 text decoded by ImageBase64Codec; an undecodable
 * picture cancels an image share but only drops the thumbnail of a webpage share. SMS instead goes
 * through a SENDTO intent, so the user sends it from the messaging app.
 */
package com.jalnerix.saleapp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalnerix.saleapp.SaleApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Shares to WeChat through the app's registered API, and writes SMS through the messaging app. The type the page
 * passes is the WeChat scene: 0 chat, 1 moments, 2 favourites.
 */
public class ShareHelper {
    /**
     * Edge in pixels of the square thumbnail; pictures are squeezed to it whatever their aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 100;

    public static void shareText(String text, String type) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        send("text", message, type);
    }

    public static void shareImage(String base64, String type) {
        Bitmap bitmap = ImageBase64Codec.decodeBitmap(base64);
        if (bitmap == null) {
            LogUtils.log("ShareHelper", "image is not a picture");
            // No request is sent and the caller is not told.
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send("img", message, type);
    }

    public static void shareWebpage(String title, String desc, String img, String url, String type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = desc;
        Bitmap thumb = ImageBase64Codec.decodeBitmap(img);
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        send("webpage", message, type);
    }

    public static void sendSms(Context context, String phone, String text) {
        // The smsto: address opens the composer with the number filled in; sms_body fills the
        // text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }

    private static void send(String kind, WXMediaMessage message, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with its kind and the current time in milliseconds, for example "img"
        // followed by those digits.
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = scene(type);
        SaleApp.getInstance().getWxApi().sendReq(req);
    }

    /**
     * Parses type after trimming, so " 1 " gives 1 (moments); null or non-numeric text falls back
     * to the chat scene, and numbers outside 0 to 2 pass through unchanged.
     */
    private static int scene(String type) {
        try {
            return Integer.parseInt(type.trim());
        } catch (RuntimeException e) {
            return SendMessageToWX.Req.WXSceneSession;
        }
    }
}
