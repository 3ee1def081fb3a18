/*
 * Runnable posted to the main-thread handler that hands a parsed or raw response to the callback's
 * onSuccess, doing nothing when the callback is null.
 */
package com.zaltedex.mpos.sdk.network.volley;

final class SuccessRunnable
        implements Runnable {
    final NetworkClient client;
    final NetworkClient.Callback callback;
    final Object response;

    @Override
    public final void run() {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    SuccessRunnable(NetworkClient client, NetworkClient.Callback callback, Object response) {
        this.client = client;
        this.callback = callback;
        this.response = response;
    }
}
