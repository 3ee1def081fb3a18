// Stand-in for the card reader's communication library (no registry serves it): the callback of
// a firmware download.
package com.landicorp.liu.comm.api;

public interface DownloadCallback {

	void onDownloadComplete();

	void onDownloadError(int errorCode);

	void onDownloadProgress(int totalBytes, int writtenBytes);
}
