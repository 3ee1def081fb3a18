package com.zaltedex.mpos.sdk.processor;

/**
 * Outcome of a transaction processor; the state machines move on it.
 */
public enum ProcessCode {
	SUCC, FAIL, REVERSAL, UNKNOWN
}
