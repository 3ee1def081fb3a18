/*
 * Frames a message as a two-byte length, then the header, body and trailer. The length counts
 * those three parts but not its own two bytes. body and trailer must be set before pack, because
 * pack reads their lengths.
 */
package com.zaltedex.mpos.sdk.posp.a;

import java.nio.ByteBuffer;

public final class PospPacket {

    private byte[] header = PacketDefaults.buildHeader();
    private byte[] body;
    private byte[] trailer;

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    public byte[] pack() {
        int totalLength = header.length + body.length + trailer.length;
        ByteBuffer buffer = ByteBuffer.allocate(totalLength + 2);
        // Writes the high byte first. For example, a total of 300 gives 0x01 then 0x2C. Totals
        // above 65535 lose their upper bits when cast to a byte.
        buffer.put((byte) (totalLength / 256));
        buffer.put((byte) (totalLength % 256));
        buffer.put(header);
        buffer.put(body);
        buffer.put(trailer);
        return buffer.array();
    }
}
