/*
 * Mutable flag holder whose constructor overrides the false initializer, so new instances start
 * true.
 */
package com.zaltedex.mpos.sdk.event;

public final class SetFlagHolder {
	public boolean enabled = false;

	public SetFlagHolder() {
		this.enabled = true;
	}
}
