/*
 * Stand-in for the JS bridge library newtouch.jsbridge (a renamed JsBridge, served only from a git host, not a
 * registry). It speaks the WebViewJavascriptBridge message protocol: the page queues messages
 * {handlerName, data, callbackId} and signals yy://__QUEUE_MESSAGE__/; the native side fetches the queue, which
 * comes back as yy://return/_fetchQueue/<url-encoded JSON array>, calls the named handler, and answers
 * {responseId, responseData} through WebViewJavascriptBridge._handleMessageFromNative. Native calls to the page
 * travel the same way in the other direction.
 */
package newtouch.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    static final String RETURN_DATA = SCHEME + "return/";
    private static final String FETCH_QUEUE = "_fetchQueue";

    /** The page side of the protocol, injected into every page that finishes loading. */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var queue=[],handlers={},callbacks={},uid=1,defaultHandler=null,received=[];"
            + "var frame=document.createElement('iframe');frame.style.display='none';"
            + "document.documentElement.appendChild(frame);"
            + "function send(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;"
            + "m.callbackId=id;}queue.push(m);frame.src='" + SCHEME + "__QUEUE_MESSAGE__/';}"
            + "function dispatch(json){var m=JSON.parse(json);if(m.responseId){var f=callbacks[m.responseId];"
            + "if(f){f(m.responseData);delete callbacks[m.responseId];}return;}var reply;if(m.callbackId){"
            + "var cid=m.callbackId;reply=function(d){send({responseId:cid,responseData:d});};}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;if(h){h(m.data,reply);}}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;var r=received;received=null;for(var i=0;i<r.length;i++)"
            + "{dispatch(r[i]);}},"
            + "send:function(d,cb){send({data:d},cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){send({handlerName:n,data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];"
            + "frame.src='" + RETURN_DATA + FETCH_QUEUE + "/'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(received&&!m.responseId&&!(m.handlerName&&handlers[m.handlerName])){received.push(json);}"
            + "else{dispatch(json);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /** Messages for the page sent before its bridge exists; null once it does. */
    private List<JSONObject> startupMessages = new ArrayList<JSONObject>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    /** Called by the client when a page has finished loading: installs the page side and sends what waited. */
    void onPageReady() {
        loadUrl("javascript:" + BRIDGE_JS);
        List<JSONObject> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (JSONObject message : waiting) {
                dispatchMessage(message);
            }
        }
    }

    private void dispatchMessage(JSONObject message) {
        String json = message.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + json + "');");
    }

    /** The page signalled queued messages: ask for them. */
    void flushMessageQueue() {
        loadUrl("javascript:WebViewJavascriptBridge." + FETCH_QUEUE + "();");
    }

    /** The page's queue arrived: answer responses and run the named handlers. */
    void handleReturnData(String url) {
        String rest = url.substring(RETURN_DATA.length());
        if (!rest.startsWith(FETCH_QUEUE + "/")) {
            return;
        }
        String data = Uri.decode(rest.substring(FETCH_QUEUE.length() + 1));
        JSONArray messages;
        try {
            messages = new JSONArray(data);
        } catch (JSONException e) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) continue;
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction function = responseCallbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(text(message, "responseData"));
                }
                continue;
            }
            final String callbackId = message.optString("callbackId", null);
            CallBackFunction reply = new CallBackFunction() {
                @Override
                public void onCallBack(String responseData) {
                    if (callbackId == null) return;
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", responseData);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    dispatchMessage(response);
                }
            };
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler != null) {
                handler.handler(text(message, "data"), reply);
            }
        }
    }

    /** A message's data as the handlers take it: a string as it is, an object or array as its JSON text. */
    private static String text(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
