package com.zaltedex.mpos.sdk.modle;

import java.io.Serializable;

/**
 * State of the card reader: signature store full, terminal keys loaded.
 */
public class DeviceStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isElecSignFileFull;
	public boolean isKeyDownload;
}
