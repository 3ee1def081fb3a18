/*
 * Helper of the OCR engine stand-ins (the Yunmai/ym engines are native vendor libraries that no registry serves).
 * The stand-ins don't read characters off pixels: they take the recognised fields from the text that the image
 * itself carries in its JPEG comment (COM) segment, and report "not recognised" when it carries none.
 */
package com.yunmai.android.engine;

import java.nio.charset.StandardCharsets;

public class ImageText {
    /** The first JPEG comment of data, or null when data is no JPEG or has no comment before the image data. */
    public static String read(byte[] data) {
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
