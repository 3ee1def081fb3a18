package com.landicorp.mpos.reader.model;

/**
 * PIN entry request; amount and prompt are shown on the reader.
 */
public class MPosInputPinDataIn {
	public byte keyIndex;
	public byte timeout;
	public String pan;
	public String amount;
	public String prompt;
}
