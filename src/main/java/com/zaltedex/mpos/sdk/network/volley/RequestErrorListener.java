/*
 * Turns a Volley error from an ordinary JSON request into a failed ResponseResult for onFailure.
 * It splits parse failures from network failures the same way NetworkErrorListener does.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zaltedex.mpos.sdk.utils.Logger2;

final class RequestErrorListener implements Response.ErrorListener {

    final VolleyController controller;
    final ResultCallback callback;

    RequestErrorListener(VolleyController volleyController, ResultCallback callback) {
        this.controller = volleyController;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.logError("Error: ", error.getMessage());

        ResponseResult res = new ResponseResult(false);
        if (error instanceof ParseError) {
            res.setParseFailed(error.getMessage());
        } else {
            res.setNetworkFailed(error.getMessage());
        }
        // With a null callback the error is only logged and then dropped.
        if (callback != null) {
            callback.onFailure(res);
        }
    }
}
