package com.landicorp.mpos.reader;

/**
 * A request to the reader, as handed to the transport.
 */
public abstract class AbstractPacket {
	/**
	 * @return the request payload, see the layout at the top of BasicPacker
	 */
	public abstract byte[] toBytes();
}
