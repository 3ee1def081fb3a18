package com.landicorp.mpos.reader.model;

/**
 * A working key to load (PIN, track, MAC or session key), encrypted under the master key.
 */
public class LoadKeyParameter {
	public byte masterKeyIndex;
	public byte keyIndex;
	public byte[] keyCipher;
	public byte[] checkValue;
}
