/*
 * Parses a successful JSON response into a ResponseResult and routes it by the server's result
 * flag. True calls onSuccess, and false calls onFailure with the server's errorCode and errorMsg.
 * The data field is converted into the requested type with the controller's shared Gson.
 * VolleyController uses this listener for every ordinary request, and missing fields or bad data
 * reach onFailure as a parse failure.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.android.volley.Response;

import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.lang.reflect.Type;

import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:将请求返回的json字符串解析成javabean对象
 */
final class ResponseListener implements Response.Listener {

    final VolleyController controller;

    final Type type;

    final ResultCallback callback;

    ResponseListener(VolleyController vc, Type type,
                     ResultCallback resultCallback) {
        this.controller = vc;
        this.type = type;
        this.callback = resultCallback;
    }

    /**
     * 请求成功的返回 Response 解析
     */
    @Override
    public final void onResponse(Object object) {
        JSONObject obj = (JSONObject) object;
        Logger2.logDebug("request", obj.toString());

        ResponseResult res = new ResponseResult();

        try {
            // result, errorCode and errorMsg must all be present, otherwise getBoolean or
            // getString throws JSONException, which lands in the catch below.
            res.setResult(obj.getBoolean("result"));
            res.setErrorCode(obj.getString("errorCode"));
            res.setErrorMsg(obj.getString("errorMsg"));
            // 解析json
            if (type != null) {
                // With type set but data absent or blank, data stays unset and the request can
                // still succeed.
                if (obj.has("data") && StringUtil2.isNotBlank(obj.getString("data"))) {
                    res.setData(VolleyController.gson.fromJson(obj.getString("data"), type));
                }
            }
            if (callback != null) {
                if (res.isResult()) {
                    callback.onSuccess(res);
                } else {
                    callback.onFailure(res);
                }
            }
        } catch (JSONException | JsonParseException e) {
            Logger2.logException("request", e);
            res.setParseFailed(e.getMessage());
            if (callback != null) {
                callback.onFailure(res);
            }
        }
    }
}
