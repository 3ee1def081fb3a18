/*
 * Builds a receipt as a list of PrintLine entries that share one width, then joins their print
 * commands into one byte array. Each add creates a line with the list's current maxAsciiPerLine,
 * so changing the width later affects only lines added afterwards.
 */
package com.zaltedex.mpos.sdk.modle.print;

import com.zaltedex.mpos.sdk.enums.DeviceOutputAlign;

import java.util.ArrayList;
import java.util.Arrays;

public class PrintLineList extends ArrayList<PrintLine> {
    /**
     * Width used when the no-argument constructor is called.
     */
    protected int maxAsciiPerLine = 32;

    public PrintLineList(int maxAsciiPerLine) {
        this.maxAsciiPerLine = maxAsciiPerLine;
    }

    public PrintLineList() {
    }

    private byte[] concat(byte[] b1, byte[] b2) {
        byte[] newByte = Arrays.copyOf(b1, b1.length + b2.length);
        System.arraycopy(b2, 0, newByte, b1.length, b2.length);
        return newByte;
    }

    public void add(PrintLine.PageIndex page, PrintLine.PrintDataType type, DeviceOutputAlign align, String key, String value) {
        PrintLine entity = new PrintLine(this.maxAsciiPerLine);
        // The font is fixed at NORMAL in this variant.
        entity.init(page, type, align, PrintLine.PrintFontZoom.NORMAL, key, value);
        super.add(entity);
    }

    public void add(PrintLine.PageIndex page, PrintLine.PrintDataType type, DeviceOutputAlign align, PrintLine.PrintFontZoom font, String key, String value) {
        PrintLine entity = new PrintLine(this.maxAsciiPerLine);
        entity.init(page, type, align, font, key, value);
        super.add(entity);
    }

    public void add(PrintLine.PageIndex page, PrintLine.PrintDataType type, String key, String value) {
        PrintLine entity = new PrintLine(this.maxAsciiPerLine);
        // Alignment and font take init's defaults, LEFT and NORMAL.
        entity.init(page, type, key, value);
        super.add(entity);
    }

    public byte[] toByteArray() {
        byte[] value = new byte[0];
        // Null entries and lines that failed to encode are skipped; an empty list yields a
        // zero-length array.
        for (PrintLine entity : this) {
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
