package com.landicorp.mpos.reader.model;

/**
 * Place of the electronic signature in a print job; data is the cached signature, empty to let
 * the reader use the one it captures.
 */
public class MPosPrintElecSignCache extends MPosPrintLine {

	public final byte style;
	public final byte[] data;

	public MPosPrintElecSignCache(AlignPosition position, byte style, byte[] data) {
		super(position);
		this.style = style;
		this.data = data;
	}
}
