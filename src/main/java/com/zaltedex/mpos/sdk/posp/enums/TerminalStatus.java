package com.zaltedex.mpos.sdk.posp.enums;

/**
 * Terminal status, high nibble of header byte 3 (0 = normal).
 */
public enum TerminalStatus {
    NORMAL(0x00);

    private int code;

    private TerminalStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
