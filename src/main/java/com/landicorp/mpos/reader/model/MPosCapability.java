package com.landicorp.mpos.reader.model;

/**
 * What the reader supports, from the FF2F value. Its first byte is a bit mask, lowest bit first:
 * audio, Bluetooth, USB, magnetic card, IC card, RF card, printer, electronic signature. A
 * missing byte means nothing is supported.
 */
public class MPosCapability {

	public boolean isSupportAudio;
	public boolean isSupportBlueTooth;
	public boolean isSupportUSB;
	public boolean isSupportMagCard;
	public boolean isSupportICCard;
	public boolean isSupportRFCard;
	public boolean isSupportPrint;
	public boolean isSupportElecSign;

	public MPosCapability(byte[] capability) {
		int bits = (capability == null || capability.length == 0) ? 0 : capability[0];
		isSupportAudio = (bits & 0x01) != 0;
		isSupportBlueTooth = (bits & 0x02) != 0;
		isSupportUSB = (bits & 0x04) != 0;
		isSupportMagCard = (bits & 0x08) != 0;
		isSupportICCard = (bits & 0x10) != 0;
		isSupportRFCard = (bits & 0x20) != 0;
		isSupportPrint = (bits & 0x40) != 0;
		isSupportElecSign = (bits & 0x80) != 0;
	}
}
