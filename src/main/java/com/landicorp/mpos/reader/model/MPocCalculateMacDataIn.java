/*
 * Input for a MAC calculation: key slot, algorithm byte, data.
 */
package com.landicorp.mpos.reader.model;

/**
 * Request of BasicReader.calculateMac.
 */
public class MPocCalculateMacDataIn {
	public byte keyIndex;
	public byte algorithm;
	public byte[] macData;
}
