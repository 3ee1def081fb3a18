package com.landicorp.mpos.reader.model;

/**
 * Device information read by BasicReader.getDeviceInfo; a field the reply lacks stays null.
 */
public class MPosDeviceInfo {
	public Byte manufacturerCode;
	public String deviceSN;
	public String pinpadSN;
	public String userSoftVer;
	public String ctrlSoftVer;
	public String bootSoftVer;
	public String filesysSoftVer;
	public String terminalSn;
	public String clientSN;
	public String hardwareVer;
	public String hardwareSN;
	public String ksn;
	public String electPercent;
	public String productModel;
	public byte[] emvParamVersion;
	public byte[] publicKeyVersion;
	public MPosCapability capability;
}
