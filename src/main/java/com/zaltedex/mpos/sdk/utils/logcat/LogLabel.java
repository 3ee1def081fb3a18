package com.zaltedex.mpos.sdk.utils.logcat;

/**
 * Business label of a log record, sent to the log server as "label".
 */
public enum LogLabel {
	TRADE("TRADE"),
	CALC_MAC("CALC_MAC"),
	VALIDATE_MAC("VALIDATE_MAC"),
	PROC_IC_ONLINE("PROC_IC_ONLINE"),
	CONFIRM("CONFIRM");

	private String code;

	private LogLabel(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
