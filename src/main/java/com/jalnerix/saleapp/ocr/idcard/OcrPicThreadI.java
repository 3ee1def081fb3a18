/*
 * Runs card recognition off the caller's thread and reports the outcome only as a message to the
 * supplied Handler, which the caller reads after start().
 */
package com.jalnerix.saleapp.ocr.idcard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.yunmai.android.engine.OcrEngine;
import com.yunmai.android.vo.IDCard;

public class OcrPicThreadI extends Thread {
    private Handler mOcrHandler;
    private Context context;
    private byte[] cardData;

    public OcrPicThreadI(Context context, byte[] cardData, Handler OcrHandler) {
        this.context = context;
        this.cardData = cardData;
        this.mOcrHandler = OcrHandler;
    }

    public void run() {
        super.run();
        OcrEngine engine = new OcrEngine();

        Message msg = null;

        try {
            IDCard card = engine.recognize(context, cardData, null, "");
            // Status 1 sends what 102 with the IDCard as obj; any other status is sent unchanged
            // as the what of an empty message.
            if (card.getRecogStatus() == 1) {
                msg = new Message();
                msg.what = 102;
                msg.obj = card;
                mOcrHandler.sendMessage(msg);
            } else {
                mOcrHandler.sendEmptyMessage(card.getRecogStatus());
            }
        } catch (Exception e) {
            // Any exception, a null card included, arrives as -2.
            mOcrHandler.sendEmptyMessage(-2);
        }
    }
}
