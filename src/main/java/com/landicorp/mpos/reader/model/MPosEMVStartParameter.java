package com.landicorp.mpos.reader.model;

/**
 * Start of an EMV transaction; amounts in minor units, date yyMMdd, time HHmmss.
 */
public class MPosEMVStartParameter {
	public byte transType;
	public long authAmount;
	public long otherAmount;
	public String date;
	public String time;
	public boolean forceOnline;
}
