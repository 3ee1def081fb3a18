package com.landicorp.mpos.reader.model;

/**
 * Authentication of one M1 card block; keyType 0 is key A, 1 key B.
 */
public class M1CardAuthModel {
	public byte keyType;
	public int block;
	public byte[] key;
	public byte[] serialNo;
}
