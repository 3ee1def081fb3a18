/*
 * Builds a six-byte header: two fixed bytes, a status byte, an encryption byte, a status flag and
 * a reserved zero byte. Only encryptionValue and statusFlag can be changed; the three enum choices
 * stay at NORMAL, NONE and ENCRYPT.
 */
package com.zaltedex.mpos.sdk.posp.a;

import com.zaltedex.mpos.sdk.posp.enums.EncryptionLabel;
import com.zaltedex.mpos.sdk.posp.enums.HandlingRequirements;
import com.zaltedex.mpos.sdk.posp.enums.TerminalStatus;
import com.zaltedex.mpos.sdk.utils.DesUtils;

import java.nio.ByteBuffer;

public final class PospHeader {

    private byte headerByte1 = (byte) 0x60;
    private byte headerByte2 = (byte) 0x21;
    /**
     * Never assigned, so the last header byte is always 0.
     */
    private byte reserved;
    private byte statusFlag;
    private TerminalStatus terminalStatus = TerminalStatus.NORMAL;
    private HandlingRequirements handlingRequirements = HandlingRequirements.NONE;
    private EncryptionLabel encryptionLabel;
    private int encryptionValue;

    public PospHeader() {
        this.encryptionLabel = EncryptionLabel.ENCRYPT;
    }

    public void setEncryptionValue(int encryptionValue) {
        this.encryptionValue = encryptionValue;
    }

    public void setStatusFlag(byte statusFlag) {
        this.statusFlag = statusFlag;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put(headerByte1);
        buffer.put(headerByte2);
        // The two codes are added and the sum is cast to a byte, so only its low 8 bits are kept.
        // Addition matches a bitwise OR only when the codes have no bits in common.
        buffer.put((byte) (terminalStatus.getCode() + handlingRequirements.getCode()));
        // encryptionValue is added to the label code the same way, so the sum must fit in one
        // byte.
        buffer.put((byte) (encryptionLabel.getCode() + encryptionValue));
        buffer.put(statusFlag);
        buffer.put(reserved);
        return buffer.array();
    }
}
