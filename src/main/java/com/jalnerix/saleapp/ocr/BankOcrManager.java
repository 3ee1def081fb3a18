/*
 * Wraps a bank-card OCR engine. The constructor loads the license.info asset into a 256-byte
 * buffer, which recognBC passes to the engine with each YUV frame; the outcome is reported as
 * Handler messages. getResult then asks the engine for the number, image, number rectangle,
 * character data and BIN details, and packs them into a BankCardInfo.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.yunmai.cc.bank.card.engine.OcrEngine;
import com.yunmai.cc.bank.card.vo.BankCardInfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BankOcrManager {

	private Handler mHandler;
	private Context mContext;

	private OcrEngine ocrEngine;
	private byte[] license;

	public BankOcrManager(Handler _handler, Context _context) {
		this.mHandler = _handler;
		// The engine gets the same Handler that recognBC uses for its result messages.
		this.ocrEngine = new OcrEngine(mHandler);

		{
			license = new byte[256];
			AssetManager assetManager = _context.getAssets();
			try {
				InputStream ins = assetManager.open("license.info");
				ins.read(license);
				ins.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * getString throws if any of the five keys is missing, so the setters after that key are
	 * skipped.
	 */
	private void doJson(BankCardInfo bankinfo, String json) throws JSONException {
		String jsonS = "";
		JSONObject jsonObject = null;
		jsonS = json;
		jsonObject = new JSONObject(jsonS);

		bankinfo.setNum(jsonObject.getString("Num"));
		bankinfo.setCardType(jsonObject.getString("Cardtype"));
		bankinfo.setCardName(jsonObject.getString("Cardname"));
		bankinfo.setBankName(jsonObject.getString("Bankname"));
		bankinfo.setNameCode(jsonObject.getString("name_code"));
	}

	private String getNum() {
		String ret = ocrEngine.GetCardNum();
		return ret;
	}

	public void closeEngine() {
		ocrEngine.closeOCR();
	}

	public String getLicense() {
		String strLic = ocrEngine.getLicense();
		return strLic;
	}

	public BankCardInfo getResult(String imagePath) {
		BankCardInfo retBankCardInfo = new BankCardInfo();

		retBankCardInfo.setNum(getNum());

		long imagehandle = ocrEngine.GetTrnImageThread();
		ocrEngine.saveImgJpg(imagehandle, imagePath);
		retBankCardInfo.setImgPath(imagePath);

		int[] nums = new int[4];
		ocrEngine.GetCardNumRectThread(nums);
		retBankCardInfo.setNumRect(nums);

		// 字符信息
		int[] charInfo = new int[128];
		ocrEngine.GetCharInfoThread(charInfo);
		retBankCardInfo.setCharInfo(charInfo);

		byte[] bankBinInfo = new byte[512];
		ocrEngine.GetCardBinInfo(bankBinInfo);

		try {
			// trim() also removes the NUL bytes that pad the 512-byte buffer, since it strips
			// every char up to U+0020.
			doJson(retBankCardInfo, new String(bankBinInfo, "gbk").trim());

		} catch (Exception e) {
			// On failure the card is still returned, with its number, image path, rectangle and
			// character data set.
			e.printStackTrace();
		}

		return retBankCardInfo;
	}

	public void recognBC(byte[] binary, int height, int width, Rect portrait, Rect numrect) {
		Log.d("tag", "------start----");
		int resultLen = ocrEngine.RecYuvImg(binary, height, width, portrait, numrect, license);

		// Codes map to messages: 100 gives 203, 200 gives 204, and any negative gives 205.
		// Anything else, such as 18, is sent as 207 with 18 as obj.
		if (resultLen == 100) {
			mHandler.sendEmptyMessage(203);
		} else if (resultLen == 200) {
			mHandler.sendEmptyMessage(204);
		} else if (resultLen < 0) {
			mHandler.sendEmptyMessage(205);
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(207, Integer.valueOf(resultLen)));
		}
	}

}
