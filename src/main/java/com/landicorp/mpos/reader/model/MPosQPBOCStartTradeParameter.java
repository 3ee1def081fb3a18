package com.landicorp.mpos.reader.model;

/**
 * Start of a qPBOC (contactless) transaction.
 */
public class MPosQPBOCStartTradeParameter {
	public byte transType;
	public long amount;
	public String date;
	public String time;
}
