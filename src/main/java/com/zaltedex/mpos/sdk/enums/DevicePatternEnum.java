package com.zaltedex.mpos.sdk.enums;

/**
 * Work mode of the reader: plain reader (0) or POS mode (1).
 */
public enum DevicePatternEnum {
	READER(0),
	POS(1);

	private int code;

	private DevicePatternEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Any unmatched code maps to READER.
	 */
	public static DevicePatternEnum find(int code) {
		for (DevicePatternEnum e : DevicePatternEnum.values()) {
			if (e.getCode() == code)
				return e;
		}
		return DevicePatternEnum.READER;
	}
}
