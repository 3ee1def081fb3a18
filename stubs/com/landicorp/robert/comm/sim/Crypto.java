// Part of the stand-in for the card reader device (these machines have none): the DES/3DES
// arithmetic a reader's security module does, on javax.crypto.
package com.landicorp.robert.comm.sim;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Crypto() {
	}

	static byte[] random(int n) {
		byte[] out = new byte[n];
		RANDOM.nextBytes(out);
		return out;
	}

	/** DES for an 8-byte key, 3DES (K1 K2 K1 or K1 K2 K3) for 16/24 bytes; data a multiple of 8. */
	static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
		try {
			Cipher cipher;
			if (key.length == 8) {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			} else {
				byte[] k = key.length == 24 ? key : concat(key, Arrays.copyOf(key, 8));
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			}
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static byte[] encrypt(byte[] key, byte[] data) {
		return ecb(key, pad(data), true);
	}

	static byte[] decrypt(byte[] key, byte[] data) {
		return ecb(key, data, false);
	}

	/** Key check value: the first 4 bytes of the key over a zero block. */
	static byte[] kcv(byte[] key) {
		return Arrays.copyOf(ecb(key, new byte[8], true), 4);
	}

	/** Zero padding up to a multiple of 8. */
	static byte[] pad(byte[] data) {
		return Arrays.copyOf(data, (data.length + 7) / 8 * 8 == 0 ? 8 : (data.length + 7) / 8 * 8);
	}

	/** ANSI X9.19 retail MAC: single-DES CBC with the left key half, 3DES on the last block. */
	static byte[] mac(byte[] key, byte[] data) {
		byte[] d = pad(data);
		byte[] left = Arrays.copyOf(key, 8);
		byte[] chain = new byte[8];
		for (int off = 0; off < d.length; off += 8) {
			for (int i = 0; i < 8; i++) {
				chain[i] ^= d[off + i];
			}
			chain = off + 8 < d.length ? ecb(left, chain, true) : ecb(key, chain, true);
		}
		return chain;
	}

	/** ISO 9564 format 0 PIN block; with no PAN, the PIN field alone. */
	static byte[] pinBlock(String pin, String pan) {
		byte[] block = hex(String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF".substring(0, 14 - pin.length()));
		if (pan != null && pan.length() >= 13) {
			byte[] panBlock = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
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
		byte[] bcd = hex(sb.toString());
		byte[] out = Arrays.copyOf(bcd, Math.max(8, (bcd.length + 7) / 8 * 8));
		Arrays.fill(out, bcd.length, out.length, (byte) 0xFF);
		return out;
	}

	static byte[] hex(String s) {
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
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
