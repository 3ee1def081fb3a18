package com.landicorp.mpos.reader.model;

/**
 * Decision of the EMV continue step, with the DOL the card returned (dolWithTag keeps the
 * leading byte of FF56 that dol drops).
 */
public class MPosEMVContinueTradeResult {
	public enum EMVContinueTradeOption {
		APPROVE, DENIAL, ONLINE_REQUEST
	}

	public EMVContinueTradeOption option;
	public byte[] dol;
	public byte[] dolWithTag;

	public void setOption(EMVContinueTradeOption option) {
		this.option = option;
	}

	public void setDol(byte[] dol) {
		this.dol = dol;
	}

	public void setDolWithTag(byte[] dolWithTag) {
		this.dolWithTag = dolWithTag;
	}
}
