package com.landicorp.mpos.reader.model;

/**
 * Parameters of a PAN request; forceSwipe 1 makes the reader ask for a swipe.
 */
public class PANParameter {
	public byte forceSwipe;

	public void setForceSwipe(byte forceSwipe) {
		this.forceSwipe = forceSwipe;
	}
}
