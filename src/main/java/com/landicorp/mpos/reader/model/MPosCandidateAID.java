package com.landicorp.mpos.reader.model;

/**
 * An application the cardholder can choose in EMV application selection.
 */
public class MPosCandidateAID {
	public byte[] aid;
	public String label;
}
