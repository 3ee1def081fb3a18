package com.jalnerix.saleapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.activity.WebViewActivity;

import newtouch.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Plays an H5 page in a WebViewActivity's WebFragment (the WebView loads nothing here): it calls the native handlers
 * and answers native calls with WebViewJavascriptBridge messages, and reads what native sends it.
 */
final class H5Page {
    private static final String FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";

    final WebViewActivity activity;
    final WebFragment fragment;
    final BridgeWebView webView;
    private int calls;

    private H5Page(WebViewActivity activity) {
        this.activity = activity;
        fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_frame_container);
        webView = fragment.getView().findViewById(R.id.frag_web_webView);
    }

    /** WebViewActivity started with the page's url and bar type, its permissions granted. */
    static H5Page open(String url, String type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("type", type);
        H5Page page = new H5Page(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
        page.loaded();
        return page;
    }

    /** The page has finished loading: the bridge is set up in it and native's waiting messages arrive. */
    void loaded() {
        String url = webView.getUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    /** The page calls {@code handler} with {@code data} (a JSON object or a string); returns its callback id. */
    String call(String handler, Object data) {
        String id = "cb_" + (++calls) + "_page";
        send(message("handlerName", handler, "data", data, "callbackId", id));
        return id;
    }

    /** The page answers native's call {@code callbackId}. */
    void reply(String callbackId, String data) {
        send(message("responseId", callbackId, "responseData", data, null, null));
    }

    /** The data of native's answer to the page's call {@code id}, which must be the last thing native sent. */
    String answer(String id) {
        JSONObject message = lastMessage();
        assertEquals(id, message.optString("responseId"));
        return message.optString("responseData", null);
    }

    /** Whether the last thing native sent the page is its answer to the call {@code id}. */
    boolean answered(String id) {
        String url = lastLoadedUrl();
        return url != null && url.startsWith(FROM_NATIVE) && url.contains("\"responseId\":\"" + id + "\"");
    }

    /** The last bridge message native sent the page. */
    JSONObject lastMessage() {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue("no bridge message: " + url, url != null && url.startsWith(FROM_NATIVE));
        try {
            return new JSONObject(unescape(url.substring(FROM_NATIVE.length(), url.length() - "');".length())));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The user taps a view of the page's screen (ButterKnife takes one tap per frame, so the frame ends). */
    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String lastLoadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return object;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (servers and worker threads answer on other threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The page queues the message and signals; asked for its queue, it hands it over. */
    private void send(JSONObject message) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/");
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", lastLoadedUrl());
        client.shouldOverrideUrlLoading(webView,
                "yy://return/_fetchQueue/" + Uri.encode(new JSONArray().put(message).toString()));
        idle();
    }

    private static JSONObject message(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        return k3 == null ? json(k1, v1, k2, v2) : json(k1, v1, k2, v2, k3, v3);
    }

    /** Reads a JavaScript single-quoted string literal's body. */
    private static String unescape(String literal) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char next = literal.charAt(++i);
            if (next == 'n') {
                out.append('\n');
            } else if (next == 'r') {
                out.append('\r');
            } else if (next == 'u') {
                out.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(next);
            }
        }
        return out.toString();
    }
}
