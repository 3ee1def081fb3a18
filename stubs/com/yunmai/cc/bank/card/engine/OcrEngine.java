/*
 * Stand-in for the Yunmai bank-card engine's Java side (com.yunmai.cc.bank.card.engine.OcrEngine; not served). It
 * hands each call on to the app's own JNI class ym.bankcard.ocr.NativeBcOcr, which binds the native engine.
 */
package com.yunmai.cc.bank.card.engine;

import android.graphics.Rect;
import android.os.Handler;

import java.nio.charset.Charset;

import ym.bankcard.ocr.NativeBcOcr;

public class OcrEngine {
    private static final Charset GBK = Charset.forName("GBK");

    private final NativeBcOcr engine;
    /** The text the last RecYuvImg recognised (the card number), as the engine wrote it. */
    private byte[] lastResult = new byte[0];
    private long imageHandle;

    public OcrEngine(Handler handler) {
        engine = new NativeBcOcr(handler);
    }

    public int RecYuvImg(byte[] yuv, int height, int width, Rect portrait, Rect numRect, byte[] license) {
        engine.LicenseStr(license);
        int[] size = {width, height};
        int[] rect = {portrait.left, portrait.top, portrait.right, portrait.bottom,
                numRect.left, numRect.top, numRect.right, numRect.bottom};
        byte[] result = new byte[256];
        int ret = engine.RecYuvImg(yuv, width, height, size, rect, result);
        lastResult = result;
        return ret;
    }

    public String GetCardNum() {
        return text(lastResult);
    }

    public long GetTrnImageThread() {
        imageHandle = engine.GetTrnImageThread();
        return imageHandle;
    }

    public void saveImgJpg(long handle, String path) {
        byte[] name = (path + "\0").getBytes(GBK);
        engine.SaveImageJpg(handle, name);
    }

    public void GetCardNumRectThread(int[] rect) {
        engine.GetCardNumRectThread(rect);
    }

    public void GetCharInfoThread(int[] charInfo) {
        engine.GetCharInfoThread(charInfo, charInfo.length);
    }

    public void GetCardBinInfo(byte[] binInfo) {
        engine.GetCardBinInfo(imageHandle, binInfo, binInfo.length);
    }

    public String getLicense() {
        byte[] license = new byte[256];
        engine.LicenseStr(license);
        return text(license);
    }

    public void closeOCR() {
        engine.closeOCR(new long[1]);
    }

    private static String text(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) end++;
        return new String(bytes, 0, end, GBK).trim();
    }
}
