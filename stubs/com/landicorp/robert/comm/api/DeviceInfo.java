// Stand-in for the card reader's communication library (no registry serves it): the address of
// a reader on a channel.
package com.landicorp.robert.comm.api;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

public class DeviceInfo {

	private DeviceCommunicationChannel devChannel;
	private String identifier;

	public DeviceCommunicationChannel getDevChannel() {
		return devChannel;
	}

	public void setDevChannel(DeviceCommunicationChannel devChannel) {
		this.devChannel = devChannel;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
