/*
 * Subclass of the bank-card OcrManager that only forwards the handler and context to its
 * constructor.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.os.Handler;

import com.yunmai.cc.bank.card.controler.OcrManager;

public class OcrManagerBankCard extends OcrManager {

	public OcrManagerBankCard(Handler mHandler, Context context) {
		super(mHandler, context);
	}

}
