package com.landicorp.mpos.reader.model;

/**
 * Request of BasicReader.encryptPin: the PIN to encrypt under a key.
 */
public class EncryptPinData {
	public byte keyIndex;
	public String pan;
	public String pin;
}
