// Part of the stand-in for the card reader device (these machines have none): the block, PIN and
// track formats a reader's security module enciphers, on the DES/3DES arithmetic of standin.posp.Des.
package com.landicorp.robert.comm.sim;

import com.landicorp.robert.comm.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import standin.posp.Des;

final class Crypto {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Crypto() {
	}

	static byte[] random(int n) {
		byte[] out = new byte[n];
		RANDOM.nextBytes(out);
		return out;
	}

	static byte[] encrypt(byte[] key, byte[] data) {
		return Des.ecb(key, pad(data), true);
	}

	static byte[] decrypt(byte[] key, byte[] data) {
		return Des.ecb(key, data, false);
	}

	/** Zero padding up to a multiple of 8. */
	static byte[] pad(byte[] data) {
		return Arrays.copyOf(data, (data.length + 7) / 8 * 8 == 0 ? 8 : (data.length + 7) / 8 * 8);
	}

	/** ISO 9564 format 0 PIN block; with no PAN, the PIN field alone. */
	static byte[] pinBlock(String pin, String pan) {
		byte[] block = StringUtil.hexStr2Bytes(
				String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF".substring(0, 14 - pin.length()));
		if (pan != null && pan.length() >= 13) {
			byte[] panBlock = StringUtil.hexStr2Bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
			for (int i = 0; i < 8; i++) {
				block[i] ^= panBlock[i];
			}
		}
		return block;
	}

	/** Track text as BCD, '=' as D and padded with F to whole DES blocks. */
	static byte[] trackBcd(String track) {
		StringBuilder sb = new StringBuilder(track.replace('=', 'D'));
		if (sb.length() % 2 != 0) {
			sb.append('F');
		}
		byte[] bcd = StringUtil.hexStr2Bytes(sb.toString());
		byte[] out = Arrays.copyOf(bcd, Math.max(8, (bcd.length + 7) / 8 * 8));
		Arrays.fill(out, bcd.length, out.length, (byte) 0xFF);
		return out;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			if (p != null) {
				out.write(p, 0, p.length);
			}
		}
		return out.toByteArray();
	}
}
