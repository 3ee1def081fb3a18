package com.landicorp.mpos.reader.model;

/**
 * The CA public key to delete.
 */
public class MPosDeletePublicKeyParameter {
	public byte[] rid;
	public byte index;
}
