/*
 * Parses the body of a multipart upload response into a JSONObject for the upload listeners. The
 * constructor hands the URL, form fields, file map and listeners to the MultiPartRequest base
 * class.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传请求类
 *
 */
public final class JsonMultiPartRequest extends MultiPartRequest<JSONObject> {
    String tag = "StringMultiPartRequest";

    public JsonMultiPartRequest(String url, Map<String, String> requestParams,
                                Map<String, String> strFiles, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(url, requestParams, strFiles, listener, errorListener);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Logger2.logDebug(tag, "返回的数据:" + response.toString());
            // Decodes the raw bytes as UTF-8 before JSON parsing. A body that is not a JSON object
            // throws JSONException and becomes a ParseError, which NetworkErrorListener then
            // reports as a parse failure.
            JSONObject strJson = new JSONObject(new String(response.data, "utf-8"));
            return Response
                    .success(strJson, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
