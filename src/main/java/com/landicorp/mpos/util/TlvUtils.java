package com.landicorp.mpos.util;

import java.util.Hashtable;

/**
 * BER-TLV parsing of reader replies.
 */
public class TlvUtils {

	/**
	 * Parses the top level of a TLV list into a table keyed by the upper-case hex tag. The parse
	 * is flat: a value is never split further, even for a tag marked as constructed (the reader's
	 * FFxx tags carry plain values); a nested list is parsed by calling this again on the value.
	 * Lengths may use the BER long form (81 xx, 82 xx xx, ...). Null or empty input gives an
	 * empty table; parsing stops at an item that runs past the end of the data, keeping the items
	 * before it. A tag that occurs twice keeps its last value.
	 */
	public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
		Hashtable<String, BERTLV> table = new Hashtable<String, BERTLV>();
		if (data == null) {
			return table;
		}
		int pos = 0;
		while (pos < data.length) {
			int tagStart = pos;
			// Multi-byte tag: low five bits of the first byte all set, then bytes with bit 8 set
			// continue it.
			if ((data[pos++] & 0x1F) == 0x1F) {
				while (pos < data.length && (data[pos] & 0x80) != 0) {
					pos++;
				}
				pos++;
			}
			if (pos >= data.length) {
				break;
			}
			String tag = ByteUtils.byte2hex(copy(data, tagStart, pos - tagStart));
			int len = data[pos++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				if (n > 3 || pos + n > data.length) {
					break;
				}
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (data[pos++] & 0xFF);
				}
			} else if (len == 0x80) {
				break;
			}
			if (pos + len > data.length) {
				break;
			}
			table.put(tag, new BERTLV(tag, copy(data, pos, len)));
			pos += len;
		}
		return table;
	}

	private static byte[] copy(byte[] data, int from, int len) {
		byte[] out = new byte[len];
		System.arraycopy(data, from, out, 0, len);
		return out;
	}
}
