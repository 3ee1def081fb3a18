package com.zaltedex.mpos.sdk.posp.enums;

/**
 * Encryption label, high nibble of header byte 4; the low nibble is the key group.
 */
public enum EncryptionLabel {
    ENCRYPT(0x10);

    private int code;

    private EncryptionLabel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
