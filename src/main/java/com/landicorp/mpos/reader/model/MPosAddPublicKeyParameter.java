package com.landicorp.mpos.reader.model;

/**
 * A CA public key for offline data authentication.
 */
public class MPosAddPublicKeyParameter {
	public byte[] rid;
	public byte index;
	public byte[] modulus;
	public byte[] exponent;
	public byte[] expiryDate;
	public byte[] checkSum;
}
