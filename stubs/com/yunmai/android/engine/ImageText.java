/*
 * Helper of the OCR engine stand-ins (the Yunmai/ym engines are native vendor libraries that no registry serves).
 * The stand-ins don't read characters off pixels: they take the recognised fields from the text that the image
 * itself carries, in its JPEG comment (COM) segment or else in a QR code in its pixels (which survives the picture
 * being decoded and encoded again), and report "not recognised" when it carries none.
 */
package com.yunmai.android.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class ImageText {
    /** The text data carries: its JPEG comment, else the QR code in its pixels, else null. */
    public static String read(byte[] data) {
        String comment = comment(data);
        return comment != null ? comment : qrCode(data);
    }

    /** The text of the QR code in the picture data, or null when it decodes to no picture or shows no QR code. */
    static String qrCode(byte[] data) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) return null;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The first JPEG comment of data, or null when data is no JPEG or has no comment before the image data. */
    static String comment(byte[] data) {
        if (data == null || data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
            return null;
        }
        int i = 2;
        while (i + 4 <= data.length) {
            if ((data[i] & 0xFF) != 0xFF) return null;
            int marker = data[i + 1] & 0xFF;
            if (marker == 0xFF) { // fill byte
                i++;
                continue;
            }
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) { // markers without a length
                i += 2;
                continue;
            }
            if (marker == 0xDA || marker == 0xD9) return null; // image data or end: no comment before it
            int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            if (length < 2 || i + 2 + length > data.length) return null;
            if (marker == 0xFE) {
                return new String(data, i + 4, length - 2, StandardCharsets.UTF_8);
            }
            i += 2 + length;
        }
        return null;
    }
}
