package com.landicorp.mpos.util;

/**
 * Byte helpers.
 */
public class ByteUtils {

	/**
	 * @return the bytes as upper-case hex, two digits each: {0x12, 0xAB} gives "12AB"; null gives
	 *         ""
	 */
	public static String byte2hex(byte[] data) {
		return data == null ? "" : StringUtil.bytesToHexString(data, data.length);
	}
}
