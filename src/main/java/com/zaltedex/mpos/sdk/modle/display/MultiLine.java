/*
 * Collects display lines for a screen of mMaxLine lines by mMaxCol columns and joins their encoded
 * bytes into one array. Each add builds a SingleLine with the same limits, starting at column 0,
 * and toByteArray appends the lines in list order.
 */
package com.zaltedex.mpos.sdk.modle.display;

import com.zaltedex.mpos.sdk.enums.DeviceOutputAlign;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiLine extends ArrayList<SingleLine> {
    private int mMaxLine; // 最大可显示的行数，从1开始
    private int mMaxCol; // 每行最大可显示的ASCII的个数

    public MultiLine(int maxLine, int maxCol) {
        mMaxLine = maxLine;
        mMaxCol = maxCol;
    }

    private byte[] concat(byte[] b1, byte[] b2) {
        byte[] newByte = Arrays.copyOf(b1, b1.length + b2.length);
        System.arraycopy(b2, 0, newByte, b1.length, b2.length);
        return newByte;
    }

    public void add(String value, DeviceOutputAlign align, int lineNoBased) {
        SingleLine entity = new SingleLine(mMaxLine, mMaxCol);
        entity.init(value, align, lineNoBased);
        super.add(entity);
    }

    public byte[] toByteArray() {
        byte[] value = new byte[0];
        // Null entries and lines whose encoding failed are skipped, and an empty list gives a
        // zero-length array; two lines of 5 and 7 bytes give a 12-byte result.
        for (SingleLine entity : this) {
            if (entity != null) {
                byte[] v = entity.toByteArray();
                if (v != null) {
                    value = concat(value, v);
                }
            }
        }
        return value;
    }
}
