package com.landicorp.mpos.reader.model;

/**
 * Terminal settings written to the reader.
 */
public class MPosTerminalInfo {
	public String terminalNo;
	public String merchantNo;
	public String merchantName;
}
