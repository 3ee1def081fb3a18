/*
 * Base of every print job line: alignment is fixed at construction, and subclasses add the
 * content.
 */
package com.landicorp.mpos.reader.model;

/**
 * One line of a print job.
 */
public abstract class MPosPrintLine {

	public enum AlignPosition {
		LEFT, CENTER, RIGHT
	}

	public enum Font {
		SMALL, NORMAL, LARGE
	}

	public final AlignPosition position;

	protected MPosPrintLine(AlignPosition position) {
		this.position = position;
	}
}
