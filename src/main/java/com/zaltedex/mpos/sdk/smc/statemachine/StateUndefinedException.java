package com.zaltedex.mpos.sdk.smc.statemachine;

/**
 * Thrown when a context is asked for its state before one is set.
 */
public final class StateUndefinedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public StateUndefinedException() {
        super();
    }
}
