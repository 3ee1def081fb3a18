package com.zaltedex.mpos.sdk.dadi;

import com.zaltedex.mpos.sdk.utils.DigestUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名: MD5, in lower-case hex, of the parameters sorted by name and joined as
 * name=value&amp;name=value. Null values are left out, as the form body leaves them out.
 */
public final class Md5Signer {

    private Md5Signer() {
    }

    public static String sign(Map<String, String> params) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (plain.length() > 0) {
                plain.append('&');
            }
            plain.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return DigestUtil.digest(plain.toString());
    }
}
