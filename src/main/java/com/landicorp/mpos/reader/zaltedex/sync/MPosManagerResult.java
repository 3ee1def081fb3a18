package com.landicorp.mpos.reader.zaltedex.sync;

import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosResultCode;

import java.util.ArrayList;

/**
 * Result of an MPosManager call: result 0 is success, 1 a bad argument, 2 not supported, any
 * other value the reader's or the driver's code (see MPosResultCode). The other fields are set
 * by the calls that return them.
 */
public class MPosManagerResult {
	public int result;
	public String resultDescription;

	public byte[] MAC;
	public byte[] PIN;
	public byte[] trackCipher;
	public byte[] PANCipher;
	public byte[] field55;
	public byte[] elecSignRecord;
	public byte[] elecSignId;
	public byte[] R1;
	public byte[] printData;
	public byte[] reversal;

	public String icExpireDate;
	public String panSn;
	public String PAN;
	public String deviceSN;
	public String pinpadSN;
	public String userSoftVer;
	public String ctrlSoftVer;
	public String bootSoftVer;
	public String filesysSoftVer;
	public String hardwareVer;
	public String harewareInfo;
	public String softwareInfo;
	public String track1;
	public String track2;
	public String track3;

	public boolean isElecSignFileFull;
	public boolean isKeyDownload;
	public MPosCapability capability;
	public byte elecSignIdCount;
	public byte emvResult;
	public ArrayList<byte[]> elecSignIdList;

	public MPosManagerResult(int result) {
		this(result, MPosResultCode.getDescription(result));
	}

	public MPosManagerResult(int result, String resultDescription) {
		this.result = result;
		this.resultDescription = resultDescription;
	}
}
