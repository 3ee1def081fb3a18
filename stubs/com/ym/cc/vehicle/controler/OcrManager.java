/*
 * Stand-in for the ym video vehicle-licence recogniser (com.ym.cc.vehicle.controler.OcrManager; a native vendor
 * library, not served). Each preview frame is recognised when it carries the licence's fields as text (see
 * com.yunmai.android.engine.ImageText): then it posts 201 (done); otherwise 207 with 0, no edge found.
 */
package com.ym.cc.vehicle.controler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.ym.cc.vehicle.vo.VehicleInfo;
import com.yunmai.android.engine.ImageText;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class OcrManager {
    private final Handler handler;
    private byte[] recognisedImage;
    private String recognisedText;

    public OcrManager(Handler handler, Context context) {
        this.handler = handler;
    }

    public void recognBC(byte[] frame, int width, int height, Rect finder) {
        String text = ImageText.read(frame);
        if (text != null) {
            recognisedImage = frame;
            recognisedText = text;
            handler.sendEmptyMessage(201);
        } else {
            handler.sendMessage(handler.obtainMessage(207, Integer.valueOf(0)));
        }
    }

    /** The last recognised frame, saved to imgPath, with its text. */
    public VehicleInfo getResult(String imgPath) {
        try (FileOutputStream out = new FileOutputStream(imgPath)) {
            out.write(recognisedImage);
        } catch (IOException e) {
            Log.w("OcrManager", "cannot save " + imgPath + ": " + e);
        }
        return new VehicleInfo(recognisedText.getBytes(Charset.forName("GBK")), imgPath);
    }
}
