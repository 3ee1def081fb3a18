package com.landicorp.mpos.reader.model;

/**
 * Parameters of a track data request.
 */
public class MPosTrackParameter {
	public byte timeout;

	public void setTimeout(byte timeout) {
		this.timeout = timeout;
	}
}
