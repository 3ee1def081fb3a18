/*
 * Mutable holder for one public boolean flag that starts out false.
 */
package com.zaltedex.mpos.sdk.event;

public final class ClearFlagHolder {
	public boolean enabled = false;
}
