package com.landicorp.mpos.reader.model;

/**
 * The AID to delete.
 */
public class MPosDeleteAIDParameter {
	public byte[] aid;
}
