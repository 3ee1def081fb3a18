package com.zaltedex.mpos.sdk.smc.statemachine;

/**
 * Thrown when the current state has no transition for an event.
 */
public final class TransitionUndefinedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TransitionUndefinedException(String reason) {
        super(reason);
    }
}
