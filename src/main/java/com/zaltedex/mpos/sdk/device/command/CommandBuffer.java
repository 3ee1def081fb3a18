package com.zaltedex.mpos.sdk.device.command;

import java.io.ByteArrayOutputStream;

/**
 * Builds the bytes of one display or print line: one byte per parameter, then the length of the
 * content (2 bytes, big-endian) and the content.
 */
public final class CommandBuffer {

    private final ByteArrayOutputStream params = new ByteArrayOutputStream();
    private byte[] content = new byte[0];

    CommandBuffer() {
    }

    /** Adds a one-byte parameter (line, alignment, page, type, font). */
    public CommandBuffer put(int param) {
        params.write(param & 0xff);
        return this;
    }

    /** Sets the content (text in GBK). */
    public CommandBuffer put(byte[] content) {
        this.content = content == null ? new byte[0] : content;
        return this;
    }

    /** Display line: line number, alignment, length, text. */
    public byte[] toDisplayBytes() {
        return toBytes();
    }

    /** Print line: page, data type, alignment, font, length, data. */
    public byte[] toPrintBytes() {
        return toBytes();
    }

    private byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] p = params.toByteArray();
        out.write(p, 0, p.length);
        out.write((content.length >> 8) & 0xff);
        out.write(content.length & 0xff);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }
}
