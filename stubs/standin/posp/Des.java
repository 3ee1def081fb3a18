/*
 * Part of the stand-ins for the payment SDK's servers (POSP host, service server): the DES/3DES
 * arithmetic they share with the simulated card reader, on javax.crypto.
 */
package standin.posp;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Des {

    private Des() {
    }

    /** DES for an 8-byte key, 3DES (K1 K2 K1) for a 16-byte key; data a multiple of 8 bytes. */
    public static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = key.length == 24 ? key : Arrays.copyOf(key, 24);
                if (key.length == 16) {
                    System.arraycopy(key, 0, k, 16, 8);
                }
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Key check value: the first 4 bytes of the key over a zero block. */
    public static byte[] kcv(byte[] key) {
        return Arrays.copyOf(ecb(key, new byte[8], true), 4);
    }

    /** ANSI X9.19 retail MAC: single-DES CBC with the left key half, 3DES on the last block. */
    public static byte[] retailMac(byte[] key, byte[] data) {
        int n = Math.max(8, (data.length + 7) / 8 * 8);
        byte[] d = Arrays.copyOf(data, n);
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
}
