package com.landicorp.mpos.reader.zaltedex;

/**
 * Device information of a ZalteDex reader; a text the reply lacks stays "".
 */
public class ZalteDexDeviceInfo {
	public String deviceSN = "";
	public String pinpadSN = "";
	public String userSoftVer = "";
	public String ctrlSoftVer = "";
	public String bootSoftVer = "";
	public String filesysSoftVer = "";
	public String hardwareVer = "";
	public boolean isElecSignFileFull;
	public boolean isKeyDownload;
}
