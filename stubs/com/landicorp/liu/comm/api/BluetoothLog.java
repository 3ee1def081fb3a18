// Stand-in for the card reader's communication library (no registry serves it): the switch for
// the Bluetooth layer's log output.
package com.landicorp.liu.comm.api;

public final class BluetoothLog {

	private static volatile boolean sEnabled;

	private BluetoothLog() {
	}

	public static void setBluetoothLog(boolean enabled) {
		sEnabled = enabled;
	}

	public static boolean isEnabled() {
		return sEnabled;
	}
}
