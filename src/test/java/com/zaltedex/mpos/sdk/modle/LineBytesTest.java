/*
 * Checks the byte layout of display and print lines: a few head bytes followed by the GBK-encoded
 * text that toByteArray writes.
 */
package com.zaltedex.mpos.sdk.modle;

import static org.junit.Assert.assertArrayEquals;

import com.zaltedex.mpos.sdk.enums.DeviceOutputAlign;
import com.zaltedex.mpos.sdk.modle.display.SingleLine;
import com.zaltedex.mpos.sdk.modle.print.PrintLine;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** Display and print lines carry their place, alignment and text into the command bytes. */
public class LineBytesTest {

    @Test
    public void displayLineKeepsItsTextAndColumnOffset() throws Exception {
        // Expects the text with a two-space offset, so "  ABC" is 5 bytes, the value of the last
        // head byte.
        SingleLine line = new SingleLine(3, 16);
        line.init("ABC", DeviceOutputAlign.LEFT, 2, 2);
        assertArrayEquals(bytes(new int[] {2, 1, 0, 5}, "  ABC"), line.toByteArray());
    }

    @Test
    public void printLineKeepsItsKeyAndValue() throws Exception {
        PrintLine line = new PrintLine();
        line.init(PrintLine.PageIndex.P1, PrintLine.PrintDataType.TEXT, "金额", "10.00");
        // In GBK each of the two Chinese characters takes 2 bytes, so "金额 10.00" is 4 + 1 + 5 = 10
        // bytes, the last head byte.
        assertArrayEquals(bytes(new int[] {1, 0, 1, 0, 0, 10}, "金额 10.00"), line.toByteArray());

        // Longer than one 32-column line: the value moves to its own line, right-aligned.
        String value = "123456789012345678901234567890";
        line.init(PrintLine.PageIndex.P1, PrintLine.PrintDataType.TEXT, "Amount", value);
        // The value is 30 columns, so it goes on its own line: 6 + 1 newline + 2 spaces + 30 = 39
        // bytes.
        assertArrayEquals(bytes(new int[] {1, 0, 1, 0, 0, 39}, "Amount\n  " + value), line.toByteArray());
    }

    private static byte[] bytes(int[] head, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b : head) {
            out.write(b);
        }
        // GBK is used so that the expected bytes match the encoding the lines are checked in.
        out.write(text.getBytes("GBK"));
        return out.toByteArray();
    }
}
