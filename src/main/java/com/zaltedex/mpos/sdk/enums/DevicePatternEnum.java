package com.zaltedex.mpos.sdk.enums;

/**
 * Work mode of the reader: plain reader (0) or POS mode (1).
 */
public enum DevicePatternEnum {
	READER(0, "R"),
	POS(1, "P");

	private int code;
	private String desc;

	private DevicePatternEnum(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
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
