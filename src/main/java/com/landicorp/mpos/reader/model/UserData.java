package com.landicorp.mpos.reader.model;

/**
 * User data kept by the reader (GET/SET_MPOS_BASICPARAM). The fields are sent in this
 * order by BasicPacker.packetSetTraceNO.
 */
public class UserData {
	public String batchNo;
	public String traceNo;
	public String merchantNo;
	public String merchantName;
	public String terminalNo;
	public byte[] taximeterData;

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public void setTaximeterData(byte[] taximeterData) {
		this.taximeterData = taximeterData;
	}
}
