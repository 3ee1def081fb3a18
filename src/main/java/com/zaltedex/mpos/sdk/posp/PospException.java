/*
 * Checked exception for POSP message work that can carry an integer code, which getExceptionCode
 * reads back.
 */
package com.zaltedex.mpos.sdk.posp;

public class PospException extends Exception {
	private static final long serialVersionUID = -1252619413290878623L;
	
	public final static int CONNECT_TIMEOUT = 2;
	public final static int BUILD_PACKAGE_FAIL = 153;
	public final static int PARSE_PACKAGE_FAIL = 409;
	
	/**
	 * Stays 0 unless the (String, int) constructor is used.
	 */
	private int exceptionCode = 0;
	
	public PospException() {
		super();
	}

	public PospException(String message, Throwable cause) {
		super(message, cause);
	}

	public PospException(String message) {
		super(message);
	}
	
	public PospException(String message, int errCode) {
		super(message);
		this.exceptionCode = errCode;
	}

	public PospException(Throwable cause) {
		super(cause);
	}
	
	public int getExceptionCode() {
		return exceptionCode;
	}
	
}
