/*
 * One EMV application's parameters: AID, selection indicator, version, action codes, floor limit,
 * threshold, selection percentages, default DDOL.
 */
package com.landicorp.mpos.reader.model;

/**
 * An EMV application (AID) parameter set.
 */
public class MPosAID {
	public byte[] aid;
	public byte asi;
	public byte[] appVersion;
	public byte[] tacDefault;
	public byte[] tacDenial;
	public byte[] tacOnline;
	public byte[] floorLimit;
	public byte[] threshold;
	public byte maxTargetPercent;
	public byte targetPercent;
	public byte[] defaultDDOL;
}
