/*
 * Stand-in for the ym driving-licence OCR engine (com.ymjz.ocr.OcrEngine; a native vendor library, not served).
 * The licence is recognised when the image carries its fields as text (see ImageText).
 */
package com.ymjz.ocr;

import android.content.Context;

import com.ymjz.vo.JiazInfo;
import com.yunmai.android.engine.ImageText;

public class OcrEngine {
    public JiazInfo getJZInfo(Context context, byte[] imageData) {
        return new JiazInfo(ImageText.read(imageData));
    }
}
