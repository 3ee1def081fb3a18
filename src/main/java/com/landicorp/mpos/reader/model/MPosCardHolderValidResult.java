package com.landicorp.mpos.reader.model;

/**
 * Result of cardholder verification, handed to the EMV continue step.
 */
public class MPosCardHolderValidResult {
	public byte result;
	public byte[] pinBlock;
}
