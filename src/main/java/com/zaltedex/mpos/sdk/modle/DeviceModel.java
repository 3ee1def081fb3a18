/*
 * Describes one reader: its model type, link mode, name, IDs, MAC, PSAM number and pattern, plus
 * the latest status and capability snapshots. Identity in equals and hashCode rests on ID,
 * terminal number, name, MAC, type, link mode and pattern; band, PSAM number, status and
 * attributes take no part. The feature checks combine the model type with a Bluetooth link, and
 * getCommandFactory hands out a command factory for a context.
 */
package com.zaltedex.mpos.sdk.modle;

import android.content.Context;

import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.device.command.handler.MPosCommandFactory;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DevicePatternEnum;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;

import java.io.Serializable;

public class DeviceModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private DeviceTypeEnum deviceType;					// 设备类型

	private DeviceLinkModeEnum linkMode;				// 连接方式

	private String deviceName;							// 设备型号

	private String deviceID;                            // 设备号

	private String terminalNo;                          // 终端号

	private String deviceMAC;                            // MAC地址

	public DeviceAttribute deviceAttributes;            // 设备属性

	public DeviceStatus deviceStatus;                   // 设备状态

    private String band;

    private String PsamNo;

    /**
     * hashCode reads this code with no null check, so the field must stay non-null.
     */
    private DevicePatternEnum devicePattern = DevicePatternEnum.READER;

	public DeviceModel() {
		super();
	}
	
	/**
	 * Replaces a null type with UNKNOWN on first read, so this getter also writes the field.
	 */
	public DeviceTypeEnum getDeviceType() {
		if(this.deviceType == null) deviceType = DeviceTypeEnum.UNKNOWN;
		return deviceType;
	}

	public void setDeviceType(DeviceTypeEnum deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Same lazy default as getDeviceType, here for the link mode.
	 */
	public DeviceLinkModeEnum getLinkMode() {
		if(this.linkMode == null) linkMode = DeviceLinkModeEnum.UNKNOWN;
		return linkMode;
	}

	public void setLinkMode(DeviceLinkModeEnum linkMode) {
		this.linkMode = linkMode;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getDeviceMAC() {
		return deviceMAC;
	}

	public void setDeviceMAC(String deviceMAC) {
		this.deviceMAC = deviceMAC;
	}

	@Override
	public String toString() {
		// Omits band, PSAM number, pattern, status and attributes, and prints a null type or link
		// mode as null because it reads the fields directly.
		return "DeviceModel [deviceType=" + deviceType + ", linkMode=" + linkMode + ", deviceName=" + deviceName
				+ ", deviceID=" + deviceID + ", terminalNo=" + terminalNo + ", deviceMAC=" + deviceMAC + "]";
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof DeviceModel)) return false;

		DeviceModel other = (DeviceModel) obj;
		if (this.deviceID == null) {
			if (other.deviceID != null)
				return false;
		} else if (!deviceID.equals(other.deviceID))
			return false;
		if (this.terminalNo == null) {
			if (other.terminalNo != null) return false;
		} else if (!terminalNo.equals(other.terminalNo))
			return false;

		if (this.deviceName == null) {
			if (other.deviceName != null)
				return false;
		} else if (!deviceName.equals(other.deviceName))
			return false;

		if (this.deviceMAC == null) {
			if (other.deviceMAC != null)
				return false;
		} else if (!deviceMAC.equals(other.deviceMAC))
			return false;

		// Fields are compared directly, not through the getters, so a model whose null type was
		// already filled in as UNKNOWN differs from one that still holds null.
		if (deviceType != other.deviceType)
			return false;
		if (linkMode != other.linkMode)
			return false;
		if (devicePattern != other.devicePattern)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceID == null) ? 0 : deviceID.hashCode());
		result = prime * result + ((terminalNo == null) ? 0 : terminalNo.hashCode());
		result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
		result = prime * result + ((deviceMAC == null) ? 0 : deviceMAC.hashCode());
		// Enums contribute their numeric code rather than Enum.hashCode, so the value does not
		// change between runs of the process.
		result = prime * result + ((deviceType == null) ? 0 : this.deviceType.getCode());
		result = prime * result + ((linkMode == null) ? 0 : this.linkMode.getCode());
		result = prime * result + this.devicePattern.getCode();

		return result;
	}
	
	/**
	 * 获取一个命令集工厂<br/>
	 */
	public CommandDispatcher getCommandFactory(Context context){
		// A null context gives null; otherwise each call builds a new MPosCommandFactory.
		if(context == null) return null;
		return new MPosCommandFactory(context);
	}

	public boolean supportCustomPrint(){
		// Needs both a model type that supports custom print and a Bluetooth link; a null link
		// mode yields false because BLUETOOTH.equals(null) is false.
		return this.getDeviceType().supportCustomPrint()&&DeviceLinkModeEnum.BLUETOOTH.equals(this.linkMode);
	}


	public boolean supportPassthrough() {
		return this.getDeviceType().supportPassthrough() && DeviceLinkModeEnum.BLUETOOTH.equals(this.getLinkMode());
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
	    this.deviceStatus = deviceStatus;
    }

    public void setDeviceAttributes(DeviceAttribute deviceAttribute) {
	    this.deviceAttributes = deviceAttribute;
    }

    public void setPsamNo(String psamNo) {
	    this.PsamNo = psamNo;
	}

    public void setBand(String band) {
        this.band = band;
    }

	public String getBand() {
		return band;
	}

    public String getPsamNo() {
        return PsamNo;
    }

	public DeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	public DeviceAttribute getDeviceAttributes() {
		return deviceAttributes;
	}

	public void setDevicePattern(DevicePatternEnum devicePattern) {
		this.devicePattern = devicePattern;
	}

	public DevicePatternEnum getDevicePattern() {
		return this.devicePattern;
	}

}
