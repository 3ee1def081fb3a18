/*
 * Turns a successful upload response into a ResponseResult and passes it to the callback. It reads
 * the result, errorCode and errorMsg fields, and may convert data into the given type with the
 * controller's shared Gson. Unlike ResponseListener, it calls onSuccess whatever the result flag
 * holds. Only a missing field or a failed conversion goes to onFailure.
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
 * @Description: 默认的response 返回类型--JsonObject
 */
final class JsonResponseListener implements Response.Listener {

    final VolleyController controller;
    final Type type;
    final ResultCallback callback;

    JsonResponseListener(VolleyController vc, Type type, ResultCallback resultCallback) {
        this.controller = vc;
        this.type = type;
        this.callback = resultCallback;
    }

    @Override
    public final void onResponse(Object object) {
        JSONObject obj = (JSONObject) object;
        Logger2.logDebug(
                "VolleyController", "JSONObject response:" + obj.toString());

        ResponseResult res = new ResponseResult();
        try {
            // getBoolean and getString throw JSONException when the key is absent, so all three
            // fields are required.
            res.setResult(obj.getBoolean("result"));
            res.setErrorCode(obj.getString("errorCode"));
            res.setErrorMsg(obj.getString("errorMsg"));

            if (type != null) {
                // 将json转换成javabean对象
                if (obj.has("data") && StringUtil2.isNotBlank(obj.getString("data"))) {
                    res.setData(VolleyController.gson.fromJson(obj.getString("data"), type));
                }
            }
            if (callback != null) {
                callback.onSuccess(res);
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
