package com.landicorp.mpos.reader.model;

/**
 * Host answer to an online EMV request, handed to the EMV complete step.
 */
public class MPosPBOCOnlineData {
	public byte onlineResult;
	public String authRespCode;
	public byte[] issuerData;
}
