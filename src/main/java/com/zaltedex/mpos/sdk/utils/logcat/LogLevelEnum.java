package com.zaltedex.mpos.sdk.utils.logcat;

/**
 * Level of a log record, sent to the log server as "level".
 */
public enum LogLevelEnum {
	DEBUG("debug"),
	ERROR("error");

	private String level;

	private LogLevelEnum(String level) {
		this.level = level;
	}

	public String getLevel() {
		return level;
	}
}
