/*
 * Signs by taking DesUtils.xorChecksum of the bytes of key, message and time joined together, then
 * turning that hex into bytes; a null or whitespace-only key or message gives null.
 */
package com.zaltedex.mpos.sdk.processor.sign;

import com.zaltedex.mpos.sdk.utils.DesUtils;

public final class SignatureBuilder {
    public static byte[] sign(String key, String message, String time) {
        byte[] result = null;
        if (key != null && key.trim().length() != 0 && message != null && message.trim().length() != 0) {
            result = DesUtils.hexToBytes(DesUtils.xorChecksum((key + message + time).getBytes()));
        }
        return result;
    }
}
