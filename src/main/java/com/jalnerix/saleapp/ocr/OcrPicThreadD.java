/*
 * Runs OcrEngine.getJZInfo on a background thread over the given image bytes and reports through
 * the Handler. Success posts what 101 with the JiazInfo, and anything else posts an empty what 0.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ymjz.ocr.OcrEngine;
import com.ymjz.vo.JiazInfo;

public class OcrPicThreadD extends Thread {

    private Context context;

    private Handler mOcrHandler;
    private byte[] cardData;// 图片数据

    public OcrPicThreadD(Context context, byte[] cardData, Handler mOcrHandler) {
        super();
        this.context = context;
        this.cardData = cardData;
        this.mOcrHandler = mOcrHandler;
    }

    @Override
    public void run() {
        super.run();

        try {
            OcrEngine ocrEngine = new OcrEngine();
            // 驾驶证识别
            JiazInfo jIazInfo = ocrEngine.getJZInfo(context, cardData);
            // Only state 1 counts as success. Any other state, or any exception from the engine,
            // posts what 0, the same failure code the camera manager uses.
            if (jIazInfo.getYMrecognState() == 1) {
                // 识别成功：通知主线程
                Message msg = new Message();
                msg.what = 101;
                msg.obj = jIazInfo;
                mOcrHandler.sendMessage(msg);
            } else {
                // 识别不清晰：通知主线程
                mOcrHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // 识别不清晰：通知主线程
            mOcrHandler.sendEmptyMessage(0);
        }
    }

}
