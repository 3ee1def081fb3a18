/*
 * Recognizes a vehicle licence image away from the UI thread: run() passes the stored bytes to
 * OcrEngine.getVehicleInfo and reports to the handler given at construction. A recognition state
 * of 1 sends what 100 with the VehicleInfo in obj, any other state is sent as an empty message
 * carrying that state as what, and any exception sends -2.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ym.vehicle.ocr.OcrEngine;
import com.ym.vehicle.vo.VehicleInfo;

/**
 * 行驶证线程
 */
public class OcrPicThreadV extends Thread {
	private Handler mOcrHandler;
	private Context context;
	private byte[] cardData;

	public OcrPicThreadV(Context context, byte[] cardData, Handler mOcrHandler) {
		super();
		this.context = context;
		this.cardData = cardData;
		this.mOcrHandler = mOcrHandler;
	}

	@Override
	public void run() {
		super.run();
		OcrEngine ocrEngine = new OcrEngine();

		try {
			VehicleInfo vehicleinfo = ocrEngine.getVehicleInfo(context,
					cardData);

			// 识别状态1表示识别成功
			if (vehicleinfo.getYMRecognState() == 1) {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = vehicleinfo;
				mOcrHandler.sendMessage(msg);
			} else {
				mOcrHandler.sendEmptyMessage(vehicleinfo.getYMRecognState());
			}

		} catch (Exception e) {
			mOcrHandler.sendEmptyMessage(-2);
		}
	}

}
