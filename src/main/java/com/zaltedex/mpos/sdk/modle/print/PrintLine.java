/*
 * Encodes one receipt line as a print command made of page, data type, alignment and font codes
 * followed by the GBK bytes of "key value". A line is built with a width, init sets its content
 * with defaults for null arguments, and toByteArray then produces the command. With left
 * alignment, a key-value pair that overflows the width is split so the value starts on a new line.
 */
package com.zaltedex.mpos.sdk.modle.print;

import com.zaltedex.mpos.sdk.device.command.CommandBuffer;
import com.zaltedex.mpos.sdk.device.command.CommandFactory;
import com.zaltedex.mpos.sdk.enums.DeviceOutputAlign;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.io.Serializable;

public class PrintLine implements Serializable {
    private static final long serialVersionUID = 1L;

    public PrintLine() {
        // Defaults to a width of 32 ASCII characters.
        this(32);
    }

    /**
     * Font zoom; only its code goes into the print command.
     */
    public enum PrintFontZoom {
        NORMAL(0, "正常"),
        ZOME2X2(1, "2倍"),
        ZOME3X3(2, "3倍");
        private int code;
        private String desc;

        PrintFontZoom(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * Which receipt copy the line prints on; ALL uses code 0.
     */
    public enum PageIndex {
        ALL(0, "所有联"),
        P1(1, "第一联"),
        P2(2, "第二联"),
        P3(3, "第三联"),
        p4(4, "第四联");
        private int code;
        private String desc;

        PageIndex(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public final int getCode() {
            return code;
        }
    }

    public enum PrintDataType {
        TEXT(0, "文本"),
        QRCODE(1, "二维码"),
        ELEC_SIGN_CACHE(2, "签名");
        private int code;
        private String desc;

        PrintDataType(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public final int getCode() {
            return code;
        }
    }

    protected PageIndex page;

    /**
     * Adds the key and a single space only when the key is not blank, e.g. key "Total" and value
     * "10.00" give "Total 10.00", while a blank key gives "10.00".
     */
    public String getValue() {
        return String.format(
                "%s%s",
                StringUtil2.isBlank(key) ? "" : key + " ",
                value
        );
    }

    protected PrintDataType type;

    protected PrintFontZoom font;

    protected String key;

    protected String value;

    protected int maxByteLenPerLine;

    public void init(PageIndex page, PrintDataType type, String key, String value) {
        PrintFontZoom font = PrintFontZoom.NORMAL;
        DeviceOutputAlign align = DeviceOutputAlign.LEFT;

        this.init(page, type, align, font, key, value);
    }

    public void init(PageIndex page, PrintDataType type, DeviceOutputAlign align, PrintFontZoom font, String key, String value) {
        // Each null argument falls back to a default: page P1, type TEXT, font NORMAL and align
        // LEFT; a blank key and a null value both become empty strings.
        this.page = page == null ? PageIndex.P1 : page;
        this.type = type == null ? PrintDataType.TEXT : type;
        this.font = font == null ? PrintFontZoom.NORMAL : font;
        this.key = StringUtil2.isBlank(key) ? "" : key;
        this.value = value != null ? value : "";
        this.align = align == null ? DeviceOutputAlign.LEFT : align;
    }

    protected DeviceOutputAlign align;

    public byte[] toByteArray() {
        byte[] value = null;
        try {
            String v = String.format(
                    "%s%s",
                    StringUtil2.isBlank(key) ? "" : key + " ",
                    this.value
            );
            // After init the key is never null, so keyBytes is set and the split check runs for
            // every left-aligned line.
            byte[] keyBytes = key == null ? null : key.getBytes("GBK");
            byte[] valBytes = v.getBytes("GBK");
            // The split happens only when the key alone fits within maxByteLenPerLine but the
            // combined "key value" bytes exceed it.
            if (DeviceOutputAlign.LEFT.equals(align) && keyBytes != null) {
                // 只有左对齐才需要考虑键值对全部摆一行还是分两行的问题
                if (keyBytes.length < maxByteLenPerLine
                        &&
                        valBytes.length > maxByteLenPerLine
                    ) {
                    // 当键值对长度大于一行时，值需要换一行显示
                    String pad = StringUtil2.leftPad(this.value, maxByteLenPerLine);
                    // With width 32, a key of 8 GBK bytes and a 30-character ASCII value give 8 +
                    // 1 + 30 = 39 bytes, over the width while the key fits, so the text becomes
                    // the key, a newline, then the value passed through leftPad with the width; a
                    // blank key gives the padded value alone.
                    String vStr = StringUtil2.isBlank(key) ? String.format("%s", pad) : String.format("%s\n%s", key, pad);
                    valBytes = vStr.getBytes("GBK");
                }
            }
            // Field order in the command is page, type, align, font, then the text bytes.
            CommandBuffer buffer = CommandFactory.create().put(page.getCode()).put(type.getCode())
                    .put(align.getCode()).put(font.getCode()).put(valBytes);
            value = buffer.toPrintBytes();
        } catch (Exception e) {
            // Any failure, including a NullPointerException when toByteArray runs before init, is
            // logged and makes the method return null.
            Logger2.logException(PrintLine.class.getSimpleName(), e);
        }
        return value;
    }

    /**
     * One ASCII character is one GBK byte, so the width in characters is the byte limit, e.g. 32 characters give a limit of 32.
     */
    public PrintLine(int maxAsciiPerLine) {
        this.maxByteLenPerLine = maxAsciiPerLine;
    }
}
