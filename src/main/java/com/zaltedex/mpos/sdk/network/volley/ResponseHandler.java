/*
 * OkHttp callback that turns each completed call into a SuccessRunnable or FailureRunnable and
 * posts it to the client's main-thread handler, so user callbacks run on the main thread. Network
 * errors go straight to failure. For a response, the body is read first, then the status is
 * checked, then the body is either passed on as a string or parsed by Gson into the callback's
 * captured responseType.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import com.google.gson.JsonParseException;

import java.io.IOException;

final class ResponseHandler
        implements Callback {

    @Override
    public final void onFailure(Request request, IOException e) {
        // The request and exception are passed along, but the callback only hears that the call
        // failed.
        this.client.handler.post(new FailureRunnable(this.client, this.callback, request, e));
    }

    /**
     * Reading the body, a non-2xx status or parsing it with Gson can fail. All three go to onFailure.
     */
    @Override
    public final void onResponse(Response response) {
        try {
            // The body is read before the status check, so it is consumed even when the status is
            // not successful.
            String results = response.body().string();
            if (!response.isSuccessful()) {
                this.client.handler.post(new FailureRunnable(this.client, this.callback, response.request(),
                        new IOException("Unexpected HTTP status " + response.code())));
                return;
            }
            // Identity comparison works because canonicalising a plain class such as String leaves
            // that same Class object.
            if (this.callback.responseType == String.class) {
                this.client.handler.post(new SuccessRunnable(this.client, this.callback, results));
                return;
            }
            // Gson maps the JSON into the captured type, e.g. a Callback<User> receives a User
            // object.
            Object data = this.client.gson.fromJson(results, this.callback.responseType);
            this.client.handler.post(new SuccessRunnable(this.client, this.callback, data));
        } catch (IOException e) {
            this.client.handler.post(new FailureRunnable(this.client, this.callback, response.request(), e));
        } catch (JsonParseException e) {
            this.client.handler.post(new FailureRunnable(this.client, this.callback, response.request(), e));
        }
    }

    final NetworkClient client;
    final NetworkClient.Callback callback;

    ResponseHandler(NetworkClient client, NetworkClient.Callback callback) {
        this.client = client;
        this.callback = callback;
    }
}
