package com.landicorp.mpos.reader.model;

/**
 * Key the user ended keyboard input with: confirm, cancel, or none before the timeout.
 */
public class MPosKeyBoardData {
	public boolean inputConfirm;
	public boolean inputCancle;
	public boolean timeOut;

	public void setInputConfirm(boolean inputConfirm) {
		this.inputConfirm = inputConfirm;
	}

	public void setInputCancle(boolean inputCancle) {
		this.inputCancle = inputCancle;
	}

	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}
}
