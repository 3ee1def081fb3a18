/*
 * Volley POST request that sends form parameters and parses the response body as a UTF-8 JSON
 * object. Volley asks for getParams and getHeaders while sending, calls parseNetworkResponse with
 * the raw reply, then deliverResponse with the parsed object; decoding or JSON errors become a
 * ParseError for the error listener.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
    Map<String, String> params;
    private String tag = JsonObjectRequest.class.getSimpleName();
    /**
     * Read on every getPriority call.
     */
    public Priority priority = Priority.NORMAL;
    /**
     * Initial timeout of 60000 ms; field initialisers run before the constructor body, so
     * setRetryPolicy receives this value, and reassigning the field after construction does not
     * change the policy the request uses.
     */
    public RetryPolicy retryPolicy = new DefaultRetryPolicy(60000, -1, 1f);
    private Response.Listener<JSONObject> responseListener;

    public JsonObjectRequest(String url, Map<String, String> postParams, Response.Listener<JSONObject> listener, Response
            .ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.responseListener = listener;
        this.params = postParams;

        this.setRetryPolicy(retryPolicy);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        this.responseListener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    "utf-8");
            // Cache metadata for the response comes from its headers via HttpHeaderParser.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh header map is built on every call.
        Map<String, String> header = new HashMap<>();
        header.put("Charset", "utf-8");
        header.put("Accept-Encoding", "gzip,deflate");
        return header;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap();
        // Entries with null values are dropped, and the map given to the constructor must not be
        // null when Volley asks for the body.
        for (String key : this.params.keySet()) {
            if (this.params.get(key) != null) {
                params.put(key, this.params.get(key));
            }
        }
        return params;
    }
}
