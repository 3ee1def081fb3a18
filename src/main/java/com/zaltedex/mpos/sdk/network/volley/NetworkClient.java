/*
 * Lazily created singleton wrapping one OkHttpClient with an in-memory cookie store, a Gson
 * instance and a handler on the main looper. upload builds a multipart form from the text parts
 * and one file and sends it asynchronously. A ResponseHandler then parses the reply into the type
 * captured by the caller's Callback subclass and posts the result to the main thread.
 */
package com.zaltedex.mpos.sdk.network.volley;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class NetworkClient {
    private static volatile NetworkClient instance;

    private NetworkClient() {
        httpClient = new OkHttpClient();
        // A null store gives the default in-memory cookie store, and cookies are accepted only
        // from the server that set them, so session cookies carry over between calls on this
        // client.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        httpClient.setCookieHandler(cookieManager);
        handler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    private static NetworkClient getInstance() {
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    private Map<String, String> defaultParams = new HashMap<String, String>();


    private OkHttpClient httpClient;
    Handler handler;
    Gson gson;


    public static void upload(String url, NetworkClient.Callback callback, File file, String key,
                              FormPart... parts) throws IOException {
        NetworkClient client = NetworkClient.getInstance();
        // Single-element arrays pair the file with its field name key, so the file loop below runs
        // once.
        File[] files = new File[1];
        String[] others = new String[1];
        files[0] = file;
        others[0] = key;
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        // Text fields go first, each as a form-data part with no content type.
        for (int i = 0; i <= parts.length - 1; i++) {
            FormPart part = parts[i];
            Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + part.name + "\"");
            RequestBody body = RequestBody
                    .create((MediaType) null, part.value);
            builder.addPart(headers, body);
        }
        for (int i = 0; i <= files.length - 1; i++) {
            File f = files[i];
            String fileName = f.getName();
            // The content type is guessed from the file name's extension; unknown extensions fall
            // back to application/octet-stream.
            String fileContentType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
            if (fileContentType == null) {
                fileContentType = "application/octet-stream";
            }
            RequestBody body = RequestBody
                    .create(MediaType.parse(fileContentType), f);
            Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + others[i] + "\"; filename=\"" + fileName + "\"");
            builder.addPart(headers, body);
        }
        RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        // enqueue returns at once, and the result arrives later through ResponseHandler on an
        // OkHttp thread.
        client.httpClient.newCall(request).enqueue(new ResponseHandler(client, callback));
    }


    /**
     * A text form field; name and value are package-private, so callers outside the package set
     * them through the two-argument constructor.
     */
    public static final class FormPart {
        public FormPart() {

        }

        public FormPart(String name, String value) {
            this.name = name;
            this.value = value;
        }

        String name;
        String value;
    }

    /**
     * Must be subclassed with a concrete type argument, typically as an anonymous class, so the
     * constructor can read T from the generic superclass.
     */
    public abstract static class Callback<T> {
        Type responseType;

        public Callback() {
            Type superclass = this.getClass().getGenericSuperclass();
            // A subclass without a type argument has a plain Class as its superclass and is
            // rejected here.
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // For example, new Callback<List<User>>(){} captures List<User>, which Gson later
            // parses the response into.
            this.responseType = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onFailure();

        public abstract void onSuccess(T response);
    }
}
