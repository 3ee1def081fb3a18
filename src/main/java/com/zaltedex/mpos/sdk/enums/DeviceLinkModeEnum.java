package com.zaltedex.mpos.sdk.enums;

/**
 * Link mode of the card reader: audio jack or Bluetooth.
 */
public enum DeviceLinkModeEnum {
	AUDIO(0, "音频"),
	BLUETOOTH(1, "蓝牙"),
	UNKNOWN(-1, "");

	private int code;
	private String desc;

	private DeviceLinkModeEnum(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isAudio() {
		return this == AUDIO;
	}

	/**
	 * Any unmatched code maps to UNKNOWN.
	 */
	public static DeviceLinkModeEnum find(int code) {
		for (DeviceLinkModeEnum e : DeviceLinkModeEnum.values()) {
			if (e.getCode() == code)
				return e;
		}
		return DeviceLinkModeEnum.UNKNOWN;
	}
}
