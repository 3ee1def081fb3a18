/*
 * Subclass of the vehicle OcrManager that only forwards the handler and context to its
 * constructor.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.os.Handler;

import com.ym.cc.vehicle.controler.OcrManager;

public class OcrManagerDrivingLicense extends OcrManager {
	public OcrManagerDrivingLicense(Handler mHandler, Context context) {
		super(mHandler, context);
	}
}
