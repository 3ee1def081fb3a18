/*
 * A single-method hook that ViewAnimator.shrinkAway calls once its animation has ended and the
 * view has been reset.
 */
package com.jalnerix.saleapp.d;

public interface AnimatorCallback {
    void callback();
}
