/*
 * Recognizes an identity card image away from the UI thread: run() hands the stored bytes to
 * OcrEngine.recognize and reports to the handler given at construction. A recognition status of 1
 * sends what 102 with the IDCard in obj, any other status is sent as an empty message whose what
 * is that status, and an exception sends -2.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.yunmai.android.engine.OcrEngine;
import com.yunmai.android.vo.IDCard;

/**
 * 身份证线程
 */
public class OcrPicThreadI extends Thread {
	private Handler mOcrHandler;
	private Context context;
	private byte[] cardData;

	public OcrPicThreadI(Context context, byte[] cardData, Handler mOcrHandler) {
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
			IDCard idCard;
			idCard = ocrEngine.recognize(context, cardData, null, "");
			// 识别状态1表示识别成功
			if (idCard.getRecogStatus() == 1) {
				Message msg = new Message();
				msg.what = 102;
				msg.obj = idCard;
				mOcrHandler.sendMessage(msg);
			} else {
				mOcrHandler.sendEmptyMessage(idCard.getRecogStatus());
			}
		} catch (Exception e) {
			mOcrHandler.sendEmptyMessage(-2);
		}
	}

}
