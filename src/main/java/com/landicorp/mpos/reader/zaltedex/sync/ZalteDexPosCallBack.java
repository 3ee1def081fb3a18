package com.landicorp.mpos.reader.zaltedex.sync;

/**
 * Receives the 8583 messages the reader sends on its own in POS mode.
 */
public interface ZalteDexPosCallBack {
	void onReceive8583(byte[] data);
}
