/*
 * Converts between byte arrays and hex strings, producing uppercase digits.
 */
package com.zaltedex.mpos.sdk.posp.b;

public final class HexUtil {

    /**
     * Masks each byte with 0xFF to drop the sign, then writes the high nibble before the low one.
     * For example, -91 becomes "A5", and an empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder hex = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            int unsignedByte = bytes[i] & 0xFF;
            hex.append(chars[(unsignedByte & 0xF0) >> 4]);
            hex.append(chars[unsignedByte & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * Reads the string two characters at a time and decodes each digit with Byte.decode on "0x"
     * plus that digit. The high digit is shifted left by 4 and XORed with the low digit; their
     * bits never overlap, so "A5" gives 0xA0 ^ 0x05 = 0xA5. With an odd length the last character
     * is ignored, and a non-hex character makes Byte.decode throw NumberFormatException.
     */
    public static byte[] fromHex(String hexString) {
        int bytesLen = hexString.length() / 2;
        byte[] bytes = new byte[bytesLen];
        byte[] strBytes = hexString.getBytes();
        for (int i = 0; i < bytesLen; i++) {
            byte highNibble = strBytes[i * 2];
            byte lowNibble = strBytes[i * 2 + 1];
            byte highByte = Byte.decode("0x" + new String(new byte[]{highNibble})).byteValue();
            highByte = (byte) (highByte << 4);
            byte lowByte = Byte.decode("0x" + new String(new byte[]{lowNibble})).byteValue();
            bytes[i] = (byte) (highByte ^ lowByte);
        }
        return bytes;
    }
}
