package com.zaltedex.mpos.sdk.modle;

import java.io.Serializable;

/**
 * Capabilities of the card reader and the size of its screen.
 */
public class DeviceAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean supportAudio;
	public boolean supportBlueTooth;
	public boolean supportUSB;
	public boolean supportMagCard;
	public boolean supportICCard;
	public boolean supportRFCard;
	public boolean supportPrint;
	public boolean supportElecSign;

	public int screenLineMax;     // lines on the reader's screen
	public int screenColumnMax;   // ASCII characters per line
}
