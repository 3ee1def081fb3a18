// Stand-in for the card reader's communication library (no registry serves it): what the link
// reports back for an exchange.
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {

	void onError(int code, String description);

	void onProgress(byte[] data);

	/** One whole frame per call. */
	void onReceive(byte[] data);

	void onSendOK();

	void onTimeout();
}
