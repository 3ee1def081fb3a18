/*
 * Stand-in for the ym vehicle-licence OCR engine (com.ym.vehicle.ocr.OcrEngine; a native vendor library, not
 * served). The recognised fields are the text the image carries (see ImageText), handed back as the engine's
 * GBK character info; an image without it is "not recognised".
 */
package com.ym.vehicle.ocr;

import android.content.Context;

import com.ym.vehicle.vo.VehicleInfo;
import com.yunmai.android.engine.ImageText;

public class OcrEngine {
    public VehicleInfo getVehicleInfo(Context context, byte[] imageData) {
        return new VehicleInfo(ImageText.read(imageData));
    }
}
