package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;

/**
 * One BER-TLV item: a tag (held as upper-case hex, e.g. "FF21", "5F24", "57") and its value.
 */
public class BERTLV {

	private final String tag;
	private final byte[] value;

	/**
	 * @param tag
	 *            the whole tag in hex
	 * @param value
	 *            the value bytes; null is taken as empty
	 */
	public BERTLV(String tag, byte[] value) {
		this.tag = tag.toUpperCase();
		this.value = value == null ? new byte[0] : value;
	}

	public byte[] getValueBytes() {
		return value;
	}

	/**
	 * @return the length of the value, in bytes
	 */
	public int getLength() {
		return value.length;
	}

	/**
	 * @return tag, length (BER short form up to 127, else 81 xx / 82 xx xx / 83 xx xx xx) and
	 *         value
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < tag.length(); i += 2) {
			out.write(Integer.parseInt(tag.substring(i, i + 2), 16));
		}
		int len = value.length;
		if (len > 0xFFFF) {
			out.write(0x83);
			out.write(len >> 16);
		} else if (len > 0xFF) {
			out.write(0x82);
		} else if (len > 0x7F) {
			out.write(0x81);
		}
		if (len > 0xFF) {
			out.write(len >> 8);
		}
		out.write(len);
		out.write(value, 0, len);
		return out.toByteArray();
	}
}
