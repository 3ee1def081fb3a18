/*
 * Subclass of the drivingl OcrManager that only forwards the handler and context to its
 * constructor.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.os.Handler;

import com.ym.cc.drivingl.controler.OcrManager;

public class OcrManagerDriverLicense extends OcrManager {

	public OcrManagerDriverLicense(Handler mHandler, Context context) {
		super(mHandler, context);
	}

}
