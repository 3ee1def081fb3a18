package com.landicorp.mpos.reader.model;

/**
 * One formatted line for BasicReader.displayFormattedLines.
 */
public class MPosScreenLine {
	public int lineIndex;
	public int align;
	public String content;
}
