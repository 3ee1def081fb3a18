package com.landicorp.mpos.reader.zaltedex;

/**
 * Transaction data the reader binds to an electronic signature.
 */
public class ZalteDexElecSignParam {
	public String batchNum;
	public String custId;
	public String referenceNum;
	public String terminalId;
	public String transSN;
}
