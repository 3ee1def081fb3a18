package com.landicorp.mpos.reader.model;

/**
 * Final decision of the EMV complete step, with the response DOL (responDOLWithTag keeps the
 * leading byte of FF56 that responDOL drops).
 */
public class MPosEMVCompleteResult {
	public enum AC {
		AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
	}

	public AC ac;
	public byte[] responDOL;
	public byte[] responDOLWithTag;

	public void setAc(AC ac) {
		this.ac = ac;
	}

	public void setResponDOL(byte[] responDOL) {
		this.responDOL = responDOL;
	}

	public void setResponDOLWithTag(byte[] responDOLWithTag) {
		this.responDOLWithTag = responDOLWithTag;
	}
}
