/*
 * Builds a five-byte header: 0x60, version bytes 0x01 0x00, and two zero reserved bytes.
 * PospPacket uses it as its default header.
 */
package com.zaltedex.mpos.sdk.posp.a;

import java.nio.ByteBuffer;

public final class PacketDefaults {

    private static byte head = 0x60;
    private static byte[] version = new byte[]{0x01, 0x00};
    private static byte[] reserved = new byte[]{0x00, 0x00};

    /**
     * Each call returns a new array from ByteBuffer.allocate, so a caller can change it without
     * affecting later headers.
     */
    public static byte[] buildHeader() {
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.put(head);
        buffer.put(version);
        buffer.put(reserved);
        return buffer.array();
    }
}
