/*
 * Runnable posted to the main-thread handler that reports a failed request to the callback. The
 * request and exception are stored, but only the no-argument onFailure is called.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.squareup.okhttp.Request;

final class FailureRunnable
        implements Runnable {
    final NetworkClient client;
    final NetworkClient.Callback callback;
    final Request request;
    final Exception exception;

    @Override
    public final void run() {
        // A null callback makes the run a no-op.
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    FailureRunnable(NetworkClient client, NetworkClient.Callback callback, Request request, Exception exception) {
        this.client = client;
        this.callback = callback;
        this.request = request;
        this.exception = exception;
    }
}
