/*
 * Turns a Volley error from an upload request into a failed ResponseResult and passes it to
 * onFailure when a callback was given.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zaltedex.mpos.sdk.utils.Logger2;

final class NetworkErrorListener implements Response.ErrorListener {

    final VolleyController controller;
    final ResultCallback callback;

    NetworkErrorListener(VolleyController vc,
                         ResultCallback resultCallback) {
        this.controller = vc;
        this.callback = resultCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.logError("Error: ", error.getMessage());

        ResponseResult errorResponse = new ResponseResult(false);
        // A ParseError comes from a body that could not be parsed. Every other error, such as a
        // timeout or no connection, is recorded as a network failure.
        if (error instanceof ParseError) {
            errorResponse.setParseFailed(error.getMessage());
        } else {
            errorResponse.setNetworkFailed(error.getMessage());
        }
        if (callback != null) {
            callback.onFailure(errorResponse);
        }
    }
}
