/*
 * Stand-in for the ym driving-licence kit's video recognition manager (com.ym.cc.drivingl.controler.OcrManager;
 * not served). The app only subclasses it by name (ocr.OcrManagerDriverLicense) and calls none of its members.
 */
package com.ym.cc.drivingl.controler;

import android.content.Context;
import android.os.Handler;

public class OcrManager {
    public OcrManager(Handler handler, Context context) {
    }
}
