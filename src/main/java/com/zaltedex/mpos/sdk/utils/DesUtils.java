/*
 * Converts between bytes and uppercase hex text and wraps the JCA DES cipher. The encrypt and
 * decrypt pair exchange ciphertext as hex strings. xorChecksum folds data into one 8-byte block,
 * and hexToBytes and bytesToHex do the hex conversion on their own.
 */
package com.zaltedex.mpos.sdk.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesUtils {
    /**
     * Key bytes come from the platform default charset, and DESKeySpec uses the first 8, throwing
     * if there are fewer. The cipher uses the provider's default mode and padding. Any failure
     * returns null instead of throwing.
     */
    public static String encryptDes(String key, String data) {
        try {
            StringBuffer result = new StringBuffer();
            DESKeySpec dkey = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey sKey = keyFactory.generateSecret(dkey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, sKey);
            byte[] encBytes = cipher.doFinal(data.getBytes());
            for (int i = 0; i < encBytes.length; i++) {
                String s = Integer.toHexString(encBytes[i] & 0xFF);

                // Keeps two digits per byte: 0x0A gives "a", which is written as "0a".
                if (s.length() == 1) {
                    result.append("0" + s);
                } else {
                    result.append(s);
                }
            }
            return result.toString().toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects the even-length hex produced by encryptDes. Odd length, non-hex characters, a bad
     * key or a padding error all end in the catch and return null.
     */
    public static String decryptDes(String key, String data) {
        try {
            DESKeySpec dkey = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey sKey = keyFactory.generateSecret(dkey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, sKey);
            byte[] hexBytes = new byte[data.length() / 2];
            int n = data.length();
            for (int i = 0; i < n; i += 2)
                hexBytes[i / 2] = (byte) Integer.parseInt(data.substring(i, i + 2), 16);
            return new String(cipher.doFinal(hexBytes));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pads the length up to a multiple of 8, XORs every 8-byte block into the first, and returns
     * 16 hex characters. For example, 10 input bytes give nLen 16, and bytes 10 to 15 are the
     * zeros that allocate filled in.
     */
    public static String xorChecksum(byte[] bytStr) {
        int nLen = bytStr.length;
        if (nLen % 8 > 0) {
            nLen = (nLen / 8 + 1) * 8;
        }

        ByteBuffer byteBufStr = ByteBuffer.allocate(nLen);
        byteBufStr.put(bytStr);
        ((Buffer) byteBufStr).rewind();
        byte[] data = new byte[8];
        int nPosition = 8;
        byteBufStr.get(data);
        while (byteBufStr.hasRemaining()) {
            ((Buffer) byteBufStr).position(nPosition);
            byte[] tmpBytes = new byte[8];
            byteBufStr.get(tmpBytes);
            for (int i = 0; i < 8; i++) {
                data[i] ^= tmpBytes[i];
            }
            nPosition += 8;
        }
        return bytesToHex(data);
    }

    public static String bytesToHex(byte[] source) {
        StringBuffer result = new StringBuffer();

        // Null or empty input yields null, not an empty string.
        if (source == null || source.length == 0)
            return null;
        for (int i = 0; i < source.length; i++) {
            String s = Integer.toHexString(source[i] & 0xFF);

            if (s.length() == 1) {
                s = "0" + s;
            }
            result.append(s.toUpperCase());
        }

        return result.toString();
    }

    public static byte[] hexToBytes(String s) {
        // The literal text "null" is treated like a missing value.
        if (s == null || s.length() <= 0 || "null".equals(s)) {
            return null;
        }
        // An odd-length string loses its last character, because only s.length() / 2 pairs are
        // read.
        byte data[] = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++) {
            // Each pair is read as a high and a low nibble, so "1F" gives 1 * 16 + 15 = 31.
            data[i] = (byte) ((Integer.parseInt(s.substring(i * 2, i * 2 + 1), 16)) * 16 + Integer
                    .parseInt(s.substring(i * 2 + 1, i * 2 + 2), 16));
        }
        return data;
    }

}
