/*
 * Checks TlvUtils.parseTLV and BERTLV.toBytes against BER-TLV byte strings built by hand. parseTLV
 * returns a Hashtable keyed by the upper-case hex tag. It splits only the top level, so the value
 * bytes of a constructed item are passed to a second parseTLV call. The tests cover two-byte tags,
 * long-form lengths, and input that is empty, null or cut short.
 */
package com.landicorp.mpos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

public class TlvUtilsTest {

	/**
	 * Narrows each int to a byte, so values above 0x7F such as 0xFF can be written without a cast
	 * at every element.
	 */
	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}

	@Test
	public void parsesTopLevelFlatAndNestedListOnRequest() {
		// FF74 { 9A 261216, 9F21 083000 }, then FF03 "62", then 57 with one byte
		byte[] data = bytes(0xFF, 0x74, 0x0B, 0x9A, 0x03, 0x26, 0x12, 0x16, 0x9F, 0x21, 0x03, 0x08, 0x30, 0x00,
				0xff, 0x03, 0x02, '6', '2', 0x57, 0x01, 0x11);
		// The outer length 0x0B is 11, exactly the inner items: 9A with its length and 3 value
		// bytes is 5 bytes, and 9F21 with its length and 3 bytes is 6. The lower-case 0xff before
		// 03 is the same byte, so its key is still "FF03".
		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);
		// Equality of the whole key set proves that 9A and 9F21 were not lifted to the top level.
		assertEquals(new HashSet<String>(Arrays.asList("FF74", "FF03", "57")), tlvs.keySet());
		assertArrayEquals(bytes('6', '2'), tlvs.get("FF03").getValueBytes());

		// A second call on FF74's value bytes is what yields the inner items.
		Hashtable<String, BERTLV> flow = TlvUtils.parseTLV(tlvs.get("FF74").getValueBytes());
		assertEquals("261216", ByteUtils.byte2hex(flow.get("9A").getValueBytes()));
		assertEquals("083000", ByteUtils.byte2hex(flow.get("9F21").getValueBytes()));
	}

	@Test
	public void longFormLengthsRoundTrip() {
		byte[] v200 = new byte[200];
		byte[] v300 = new byte[300];
		Arrays.fill(v300, (byte) 7);
		byte[] a = new BERTLV("DF08", v200).toBytes();
		// The tag is given in lower case here but looked up below as "DF12", so both the encoder
		// and the parsed keys normalise to upper case.
		byte[] b = new BERTLV("df12", v300).toBytes();
		// A length of 200 needs one byte after 0x81, since 0xC8 is 200. A length of 300 needs two
		// bytes after 0x82: 0x01 * 256 + 0x2C is 256 + 44 = 300.
		assertArrayEquals(bytes(0xDF, 0x08, 0x81, 0xC8), Arrays.copyOf(a, 4));
		assertArrayEquals(bytes(0xDF, 0x12, 0x82, 0x01, 0x2C), Arrays.copyOf(b, 5));

		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		// Parsing the two encodings back to back shows that the long-form lengths advance the read
		// position by the correct amount.
		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(both);
		assertEquals(200, tlvs.get("DF08").getLength());
		assertArrayEquals(v300, tlvs.get("DF12").getValueBytes());
	}

	@Test
	public void emptyOrTruncatedInput() {
		assertTrue(TlvUtils.parseTLV(new byte[0]).isEmpty());
		// A null input gives an empty table, just as a zero-length array does, rather than
		// throwing.
		assertTrue(TlvUtils.parseTLV(null).isEmpty());
		// the second item claims 5 bytes but has 1: the first item is kept
		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(bytes(0xDF, 0x09, 0x01, 0x01, 0xDF, 0x0A, 0x05, 0x01));
		assertEquals(new HashSet<String>(Arrays.asList("DF09")), tlvs.keySet());
	}
}
