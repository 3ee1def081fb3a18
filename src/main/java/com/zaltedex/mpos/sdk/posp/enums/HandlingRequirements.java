package com.zaltedex.mpos.sdk.posp.enums;

/**
 * Handling requirement, low nibble of header byte 3 (0 = none).
 */
public enum HandlingRequirements {
    NONE(0x00);

    private int code;

    private HandlingRequirements(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
