package com.landicorp.mpos.reader;

/**
 * Error callback shared by the reader's listeners.
 */
public interface OnErrorListener {
	/**
	 * @param code
	 *            device status word (SW1 * 256 + SW2) or one of the MPosResultCode codes
	 * @param desc
	 *            the text MPosResultCode holds for the code
	 */
	void onError(int code, String desc);
}
