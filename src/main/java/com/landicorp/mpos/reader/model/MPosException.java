package com.landicorp.mpos.reader.model;

/**
 * A request that cannot be built; the code is one of MPosResultCode's (1 for a bad argument).
 */
public class MPosException extends Exception {

	private final int errorCode;

	public MPosException(int errorCode) {
		super(MPosResultCode.getDescription(errorCode));
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
