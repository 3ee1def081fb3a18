/*
 * Stand-in for the Yunmai bank-card kit's recognition manager (com.yunmai.cc.bank.card.controler.OcrManager; not
 * served). The app only subclasses it by name (ocr.OcrManagerBankCard); its work is done by ocr.BankOcrManager.
 */
package com.yunmai.cc.bank.card.controler;

import android.content.Context;
import android.os.Handler;

public class OcrManager {
    public OcrManager(Handler handler, Context context) {
    }
}
