/*
 * Zeroes byte arrays in place, so a buffer's previous contents are overwritten rather than left in
 * memory.
 */
package com.zaltedex.mpos.sdk.utils;

public final class ByteArrayUtils {
    private static char[][] digitTable = {
        new char[0],
        "7941508623".toCharArray(),
        "4720615938".toCharArray(),
        "1839240576".toCharArray(),
        "5046837219".toCharArray()
    };

    /**
     * Writes 0 into each element; an empty array is left as is and a null array throws
     * NullPointerException.
     */
    public static void clear(byte[] byteArray) {
        for (int i = 0; i < byteArray.length; ++i) {
            byteArray[i] = 0;
        }
    }
}
