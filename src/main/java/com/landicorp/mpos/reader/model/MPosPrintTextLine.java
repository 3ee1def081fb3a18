package com.landicorp.mpos.reader.model;

/**
 * A line of text; style is the device's print style byte.
 */
public class MPosPrintTextLine extends MPosPrintLine {

	public final Font font;
	public final byte style;
	public final String text;

	public MPosPrintTextLine(AlignPosition position, Font font, byte style, String text) {
		super(position);
		this.font = font;
		this.style = style;
		this.text = text;
	}
}
