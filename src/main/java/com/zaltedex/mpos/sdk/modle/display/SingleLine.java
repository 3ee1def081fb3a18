/*
 * Encodes one line of screen text as a display command made of the line number, the alignment code
 * and the GBK bytes of the text. init must run before toByteArray, since it sets the text,
 * alignment and position that the encoding reads.
 */
package com.zaltedex.mpos.sdk.modle.display;

import com.zaltedex.mpos.sdk.device.command.CommandBuffer;
import com.zaltedex.mpos.sdk.device.command.CommandFactory;
import com.zaltedex.mpos.sdk.enums.DeviceOutputAlign;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SingleLine implements Serializable {
    private int mMaxLine; // 最大可显示的行数，从1开始
    private int mMaxCol; // 每行最大可显示的ASCII的个数

    public SingleLine(int maxLine, int maxCol) {
        mMaxLine = maxLine;
        mMaxCol = maxCol;
    }

    public String text; // 显示的文本
    public DeviceOutputAlign align; // 对齐方式
    public int lineNoBased; // 行，从1开始，行号要小于 MultiLine 最大行号
    public int colNoBased; // 列，从0开始，列号要小于 SingleLine 最大列号

    public void init(String text, DeviceOutputAlign align, int lineNoBased) {
        this.init(text, align, lineNoBased, 0);
    }

    public void init(String text, DeviceOutputAlign align, int lineNoBased, int colNoBased) {
        this.text = text;
        this.align = align;
        this.lineNoBased = lineNoBased;
        this.colNoBased = colNoBased;
        // Any offset forces left alignment, so a null align is only accepted here when colNoBased
        // is above zero; otherwise toByteArray needs a non-null align.
        if (colNoBased > 0) {
            // 如果指定了偏移量，只能是左对齐
            this.align = DeviceOutputAlign.LEFT;
        }
        if (StringUtil2.isBlank(this.text)) {
            this.text = "";
        }
    }

    public byte[] toByteArray() {
        String val = text;
        // 处理偏移
        if (colNoBased > 0) {
            // Prepends one space per column of offset.
            for (int i = colNoBased; i > 0; i--) {
                val = " " + val;
            }
        }
        // 处理超出屏幕的字符
        if (val.length() > mMaxCol) {
            // The limit counts characters, not bytes: text "AB" at column 3 with mMaxCol 4 becomes
            // "   AB" and is cut to "   A".
            val = val.substring(0, mMaxCol);
        }

        byte[] value = null;
        try {
            byte[] textBytes = val.getBytes("GBK");
            CommandBuffer buffer = CommandFactory.create().put(lineNoBased).put(align.getCode()).put(textBytes);
            value = buffer.toDisplayBytes();
        } catch (UnsupportedEncodingException e) {
            // On encoding failure the error is logged and null is returned, which MultiLine then
            // skips.
            Logger2.logException(SingleLine.class.getSimpleName(), e);
        }
        return value;
    }
}
