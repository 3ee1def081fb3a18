package com.zaltedex.mpos.sdk.network.volley;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import com.zaltedex.mpos.sdk.network.volley.cache.JsonRequest;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: Volley请求控制类
 */
public final class VolleyController {

    /**
     * Process-wide singleton: getInstance() returns null until init() has run, and every request
     * method goes through it.
     */
    private static VolleyController instance;
    /**
     * 接口相应的返回数据,转换成所需要的json的解析类
     */
    static Gson gson;
    private RequestQueue requestQueue;
    private RequestQueue uploadQueue;

    private Application application;

    private ImageLoader imageLoader;

    // 初始化加载VolleyController类
    public static void init(Application application) {
        // A second init() is ignored, so the first Application passed in is the one kept.
        if (null == instance) {
            instance = new VolleyController(application);
        }
    }

    /**
     * 创建请求控制类
     *
     * @param application
     */
    private VolleyController(Application application) {
        this.application = application;
        instance = this;

        // Ordinary requests and uploads use separate queues, so a slow multipart upload does not
        // occupy the ordinary queue's dispatchers.
        requestQueue = Volley.newRequestQueue(application, new CustomHttpStack());
        uploadQueue = Volley.newRequestQueue(application, new CustomHttpStack());

        // Images share the ordinary queue, with bitmaps held in the JsonRequest image cache.
        imageLoader = new ImageLoader(requestQueue, new JsonRequest());

        // Shared by both response listeners to turn the data field into the requested type.
        gson = new Gson();
    }

    /**
     * 获取VolleyController实例
     *
     * @return VolleyController
     */
    public static synchronized VolleyController getInstance() {
        return instance;
    }

    /**
     * 加入队列
     *
     * @param req req请求
     * @param tag 请求标签
     * @param <T> 泛型参数
     */
    private <T> void addToQueue(Request<T> req, String tag) {
        // An empty tag falls back to "VolleyController", so every request carries a tag that
        // cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? "VolleyController" : tag);
        // Only multipart uploads go to the upload queue; everything else goes to the ordinary one.
        // Either queue is rebuilt if it is null.
        if (req instanceof JsonMultiPartRequest) {
            Logger2.logDebug("VolleyController", "getUploadRequestQueue");
            if (uploadQueue == null) {
                uploadQueue = Volley.newRequestQueue(application, new CustomHttpStack());
            }
            uploadQueue.add(req);
        } else {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(application);
            }
            requestQueue.add(req);
        }
    }


    // ----------------------------------------------------允许传参数的代码-----------------------------------

    /**
     * post请求
     *
     * @param url     url 地址
     * @param params  请求参数
     * @param type    转换成javabean的类型
     * @param resultCallback 请求回调
     * @param <T>     泛型参数
     */
    public final <T> void postRequest(String url, Map<String, String> params, Type type,
                                      ResultCallback<T> resultCallback) {
        // The string "post" only becomes the request tag. Default priority and retry policy are
        // used, and caching is allowed.
        executeRequest("post", url, params, type, resultCallback, null, null, true);
    }



    /**
     * 普通的请求
     *
     * @param method         请求标签
     * @param url            请求url地址
     * @param params         请求参数
     * @param resultCallback 请求回调
     * @param priority       请求优先级
     * @param <T>            范型参数
     */
    public final <T> void request(String method, String url,
                                  HashMap<String, String> params,
                                  ResultCallback<T> resultCallback,
                                  Request.Priority priority) {
        // No type is given, so the data field is never parsed and getData() stays unset.
        executeRequest(method, url, params, null, resultCallback, priority, null, true);
    }

    /**
     * 普通的请求
     *
     * @param method         请求标签
     * @param url            请求url
     * @param params         请求参数
     * @param type           解析类型
     * @param resultCallback 回调
     * @param priority       优先级
     * @param retryPolicy    重试策略
     * @param shouldCache    true  缓存
     * @param <T>将数据解析成type
     */
    public final <T> void executeRequest(String method, String url, Map<String, String> params,
                                         Type type, ResultCallback<T> resultCallback, Request.Priority priority,
                                         RetryPolicy retryPolicy, boolean shouldCache) {

        JsonObjectRequest jsonObjectRequest;

        // Always sends a JsonObjectRequest: method is used only as the queue tag, not as the HTTP
        // verb.
        jsonObjectRequest = new JsonObjectRequest(url, params, new ResponseListener(this, type, resultCallback), new RequestErrorListener(this, resultCallback));


        // A null priority keeps the request's own default.
        if (priority != null) {
            jsonObjectRequest.priority = priority;
        }
        // A null retryPolicy falls back to the request's retryPolicy.
        if (null != retryPolicy) {
            jsonObjectRequest.setRetryPolicy(retryPolicy);
        } else {
            jsonObjectRequest.setRetryPolicy(jsonObjectRequest.retryPolicy);
        }
        jsonObjectRequest.setShouldCache(shouldCache);

        getInstance().addToQueue(jsonObjectRequest, method);
    }


    /**
     * Uploads use JsonResponseListener, which calls onSuccess whenever the reply parses, even if
     * result is false, so callers must check isResult().
     */
    public final <T> void uploadFile(String url, Map<String, String> params,
                                     Map<String, String> strFiles, Type type, ResultCallback<T> resultCallback) {
        Map<String, String> files = null;
        Logger2.logDebugFormat(
                "VolleyController", "上传参数:url:{0},params-Map:{1},\n files-Map:{2},\n strFiles-Map:{3}",
                url, params, files, strFiles);

        JsonMultiPartRequest jsonRequest = new JsonMultiPartRequest(url,
                params, strFiles, new JsonResponseListener(this,
                type, resultCallback), new NetworkErrorListener(this,
                resultCallback));
        // All uploads share one tag, so cancelling it cancels every pending upload.
        getInstance().addToQueue(jsonRequest, "mpos-upload");
    }
}
