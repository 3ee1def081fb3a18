/*
 * Lists reader models by numeric code and answers which features each one supports; find maps a
 * code back to a model, with UNKNOWN as the fallback.
 */
package com.zaltedex.mpos.sdk.enums;

/**
 * 设备机型类型<br>
 */
public enum DeviceTypeEnum {
	I(0x01, "M1-A"), 
	II(0x02, "M2-A"), 
	III(0x03, "M3-L1"),
	IV(0x04, "M3-A1"), 
	V(0x05, "M35"), 
	VI(0x07, "M15"), 
	//*************************************
	// 新增枚举统一添加到UNKNOWN枚举前
	//*************************************
	UNKNOWN(-1, "");

	private int code;
	private String desc;

	private DeviceTypeEnum(int code, String desc) {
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

	/**
	 * Any code with no match, such as 0x06, returns UNKNOWN, which isEnable then reports as false.
	 */
	public static DeviceTypeEnum find(int code) {
		for (DeviceTypeEnum dte : DeviceTypeEnum.values()) {
			if (dte.getCode() == code)
				return dte;
		}
		return DeviceTypeEnum.UNKNOWN;
	}

	public boolean isEnable() {
		return this.getCode() == DeviceTypeEnum.UNKNOWN.getCode() ? false
				: true;
	}
	
	public boolean needKeyDownload() {
		return III.getCode() == this.code || IV.getCode() == this.code || V.getCode() == this.code || VI.getCode() == this.code;
	}

	public boolean supportCustomPrint(){
		return III.getCode()==this.code||IV.getCode()==this.code;
	}
	
	public boolean supportPassthrough() {
		//支持透传的机型：III、IV
		return III.getCode() == this.code || IV.getCode() == this.code;
	}
	
	public boolean supportRoomUpgrade() {
		//支持的机型：III、V
		return III.getCode() == this.code || V.getCode() == this.code;
	}
}
