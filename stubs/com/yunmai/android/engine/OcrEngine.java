/*
 * Stand-in for the Yunmai ID-card OCR engine (com.yunmai.android.engine.OcrEngine; a native vendor library, not
 * served). It reads the card's fields from the text the image carries (see ImageText): a JSON object with the keys
 * name, sex, ethnicity, birth, address, cardNo, authority, period. Any other image is "not recognised".
 */
package com.yunmai.android.engine;

import android.content.Context;

import com.yunmai.android.vo.IDCard;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrEngine {
    public IDCard recognize(Context context, byte[] imageData, String imagePath, String headPath) {
        String text = ImageText.read(imageData);
        if (text == null) {
            return new IDCard(IDCard.NOT_RECOGNISED, null);
        }
        try {
            return new IDCard(IDCard.RECOGNISED, new JSONObject(text));
        } catch (JSONException e) {
            return new IDCard(IDCard.NOT_RECOGNISED, null);
        }
    }
}
