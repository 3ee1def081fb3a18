/*
 * Maps text print alignments to integer codes, which toByte sends as a byte, and looks an
 * alignment up by its code.
 */
package com.zaltedex.mpos.sdk.enums;

/**
 * 文本打印对齐方式
 */
public enum DeviceOutputAlign {
	CENTER(0, "居中对齐"), LEFT(1, "左对齐"), RIGHT(2, "右对齐");

	private int code;
	private String desc;

	private DeviceOutputAlign(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public static DeviceOutputAlign find(int code) {
		for (DeviceOutputAlign dota : DeviceOutputAlign.values()) {
			if (dota.getCode() == code)
				return dota;
		}
		// An unknown code falls back to LEFT, not to CENTER whose code is 0, so find(7) gives
		// LEFT.
		return DeviceOutputAlign.LEFT;
	}

	public byte toByte() {
		return (byte) this.getCode();
	}
}
