/*
 * Mutable holder for one public boolean flag, false by Java default.
 */
package com.zaltedex.mpos.sdk.event;

public final class FlagHolder {

	public boolean enabled;
}
