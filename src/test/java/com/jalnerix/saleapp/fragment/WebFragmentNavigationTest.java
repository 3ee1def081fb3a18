package com.jalnerix.saleapp.fragment;

import static com.jalnerix.saleapp.fragment.H5Page.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.activity.MainActivity;
import com.jalnerix.saleapp.activity.WebViewActivity;
import com.jalnerix.saleapp.e.PreferenceHelper;
import com.jalnerix.saleapp.entity.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.PlatformServer;
import standin.server.StandInHttp;

/** A3: the page's navigation and data jobs, from its bridge call to what the page or the user gets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class WebFragmentNavigationTest {
    private static final String HOME = "https://m.insurer.example/mobile-sales/view/home/home.html";

    /**
     * Filled only while the test instance is registered on the default EventBus, which happens in
     * the message test alone.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.getMessage());
    }

    /**
     * Runs after every test, including those that never registered or started a server, so each
     * step must tolerate having nothing to undo.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        StandInHttp.stopAll();
        PlatformServer.clear();
    }

    @Test
    public void pageStartGetsTheDeviceIdTheVersionAndTheMessageTypes() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The page's first bridge message, webViewInit, must carry exactly this id as its data.
        shadowOf(phone).setDeviceId("860000011112222");
        // The stored list is kept as text. When the page reports it has finished, it goes back as
        // one JSON string literal inside a webViewNotice call, which is why the expected URL
        // escapes every quote.
        PreferenceHelper.putValue("messageTypeList", "[{\"messageType\":\"9\",\"messageNum\":2}]");
        H5Page page = H5Page.open(HOME, "0");

        JSONObject init = page.lastMessage();
        assertEquals("webViewInit", init.optString("handlerName"));
        assertEquals("860000011112222", init.optString("data"));
        assertEquals("{\"version\":\"1.0\"}", page.answer(page.call("getVersion", "")));

        page.call("onWebViewFinished", "");
        assertEquals("javascript:webViewNotice(\"[{\\\"messageType\\\":\\\"9\\\",\\\"messageNum\\\":2}]\")",
                page.lastLoadedUrl());
    }

    @Test
    public void setDataIsKeptAndGetDataAndRotateScreenUseIt() {
        H5Page page = H5Page.open(HOME, "0");

        // Setting "rotateScreen" to "1" answers code "1", and reading "rotateView" then gives "1";
        // an empty value answers code "0".
        assertEquals("{\"code\":\"1\"}", page.answer(page.call("setData", json("key", "rotateScreen", "val", "1"))));
        assertEquals("{\"rotateView\":\"1\"}", page.answer(page.call("getData", json("key", "rotateView"))));
        assertEquals("{\"code\":\"0\"}", page.answer(page.call("setData", json("key", "rotateScreen", "val", ""))));

        page.call("rotateScreen", json("key", "rotateScreen", "val", "1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        // A call with no key or value falls back to portrait and stores "0" under "rotateScreen".
        page.call("rotateScreen", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
        assertEquals("0", PreferenceHelper.getValue("rotateScreen"));
    }

    @Test
    public void openHomeKeepsTheUserAndOpensTheHomeScreen() {
        H5Page page = H5Page.open(HOME, "0");
        // The user is sent as a key/val object turned into a string inside the "data" field. The
        // handler must parse it and store val under key, as the check on "userInfo" below shows.
        String user = json("key", "userInfo", "val", "{\"userCode\":\"U100\"}").toString();

        page.call("openHome", json("data", user, "tag", "2"));

        Intent home = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("tag"));
        assertEquals("{\"userCode\":\"U100\"}", PreferenceHelper.getValue("userInfo"));
        // After opening the home screen the current page closes itself.
        assertTrue(page.activity.isFinishing());
    }

    /** A message page opened with the "message" flag: on return the count is asked and the page and home told. */
    @Test
    public void openWebViewWithTheMessageFlagQueriesTheCountOnReturn() throws Exception {
        // Two messages of type "9" and one of type "3" for the same user. The expected total is 3,
        // and the first type entry is "9" with 2.
        PlatformServer.start();
        PlatformServer.addMessage("U100", "9");
        PlatformServer.addMessage("U100", "9");
        PlatformServer.addMessage("U100", "3");
        // The platform count query is made for the user code stored here.
        PreferenceHelper.putValue("userInfo", "{\"userCode\":\"U100\"}");
        EventBus.getDefault().register(this);
        H5Page page = H5Page.open(HOME, "0");

        String messages = "https://m.insurer.example/mobile-sales/view/message/list.html";
        page.call("openWebView", json("url", messages, "type", "1", "flag", "message",
                "data", json("key", "fromPage", "val", "home").toString()));
        // Started for a result, so returning from it is what triggers the count query.
        Intent opened = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(messages, opened.getStringExtra("url"));
        assertEquals("1", opened.getStringExtra("type"));
        // The key/val pair in "data" is stored before the new page starts.
        assertEquals("home", PreferenceHelper.getValue("fromPage"));

        shadowOf(page.activity).receiveResult(opened, Activity.RESULT_OK, null);
        // "red_packet" is the bus message that tells the home screen the count changed; polling is
        // needed because the query is asynchronous.
        H5Page.waitFor("message count", () -> events.contains("red_packet"));
        assertEquals("3", PreferenceHelper.getValue("messageNum"));
        JSONArray types = new JSONArray(PreferenceHelper.getValue("messageTypeList"));
        assertEquals("9", types.getJSONObject(0).getString("messageType"));
        assertEquals(2, types.getJSONObject(0).getInt("messageNum"));
        // The page is told through webViewNotice, and its JSON string must include the type "3"
        // entry.
        assertTrue(page.lastLoadedUrl().startsWith("javascript:webViewNotice("));
        assertTrue(page.lastLoadedUrl().contains("\\\"messageType\\\":\\\"3\\\""));
    }

    /** The login page opened from a page replaces it; an order without its keys still opens what it names. */
    @Test
    public void openWebViewToTheLoginPageClosesThisOne() {
        H5Page page = H5Page.open(HOME, "0");
        String login = "https://m.insurer.example/mobile-sales/view/login/login.html";

        // Only "url" is given; "type", "flag" and "data" are absent.
        page.call("openWebView", json("url", login));

        Intent opened = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(login, opened.getStringExtra("url"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void toastShowsTheMessageAndBackClosesThePage() {
        H5Page page = H5Page.open(HOME, "0");

        page.call("toast", json("mes", "保存成功"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Text under any key other than "mes" shows nothing, so the count stays at the first
        // toast.
        page.call("toast", json("text", "no mes key"));
        assertEquals(1, ShadowToast.shownToastCount());

        page.call("back", "");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void jsAlertShowsTheMessageAndConfirms() {
        H5Page page = H5Page.open(HOME, "0");
        AtomicReference<String> answered = new AtomicReference<>();
        // The lambda receives the JsResult's outcome, so "confirmed" is set only when the dialog
        // calls confirm on it.
        JsResult result = new JsResult(r -> answered.set("confirmed"));

        assertTrue(shadowOf(page.webView).getWebChromeClient().onJsAlert(page.webView, HOME, "投保单已提交", result));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("投保单已提交", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("confirmed", answered.get());
    }

    @Test
    public void errorPageRefreshesTheFailedUrlOrCloses() {
        H5Page page = H5Page.open(HOME, "0");
        String failed = HOME + "?1";
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP, which shows the error layout.
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "net::ERR_NAME_NOT_RESOLVED", failed);
        View error = page.activity.findViewById(R.id.web_layout_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        page.tap(R.id.web_error_btn_refresh);
        assertEquals(View.GONE, error.getVisibility());
        // Refresh reloads the URL that failed, not the page's starting URL.
        assertEquals(failed, page.lastLoadedUrl());

        // Error -10 is ERROR_UNSUPPORTED_SCHEME, which must leave the error layout hidden.
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -10, "unsupported scheme", failed);
        assertEquals(View.GONE, error.getVisibility());

        AtomicReference<String> ssl = new AtomicReference<>();
        // Only cancel is overridden, so the check shows the client cancels the load rather than
        // proceeding.
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                ssl.set("cancelled");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, HOME));
        assertEquals("cancelled", ssl.get());
        assertEquals(View.VISIBLE, error.getVisibility());
        page.tap(R.id.web_error_btn_refresh);
        // After an SSL error, refresh loads the page's own URL, because no failing URL was
        // recorded for it.
        assertEquals(HOME, page.lastLoadedUrl());
        page.tap(R.id.web_error_btn_back);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void barGoesBackAndForwardAndCloses() {
        // Opening with "1" instead of "0" makes the status bar visible, which the bar buttons
        // need.
        H5Page page = H5Page.open(HOME, "1");
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.web_layout_status_bar).getVisibility());
        page.tap(R.id.web_ic_bar_back);
        // With no history, back must not call goBack.
        assertEquals(0, shadowOf(page.webView).getGoBackInvocations());

        shadowOf(page.webView).setCanGoBack(true);
        page.tap(R.id.web_ic_bar_back);
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        page.tap(R.id.web_ic_bar_forward);
        // Nothing marks the view as able to go forward, so forward must not call goForward.
        assertEquals(0, shadowOf(page.webView).getGoForwardInvocations());

        page.tap(R.id.web_ic_navigation_back);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void telSmsAlipayAndWeixinLinksLeaveTheWebView() {
        H5Page page = H5Page.open(HOME, "0");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        for (String link : new String[]{"tel:95500", "sms:10086", "alipays://platformapi/startapp", "weixin://dl/chat"}) {
            // Each of the four schemes is taken from the web view and sent out as an ACTION_VIEW
            // intent with the link as its data.
            assertTrue(link, client.shouldOverrideUrlLoading(page.webView, link));
            Intent out = shadowOf(page.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(Uri.parse(link), out.getData());
        }
        // An ordinary page link is left to the web view.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, HOME + "#next"));

        // From here startActivity throws ActivityNotFoundException when no app resolves the
        // intent, so the app's missing-app toast is reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "weixin://dl/chat"));
        assertEquals("未检测到微信应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        H5Page page = H5Page.open(HOME, "0");
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = chosen::add;

        // Returning true tells the web view the client owns the callback and must answer it.
        assertTrue(chrome.onShowFileChooser(page.webView, callback, null));
        Intent chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "policy.jpg");
        picked.createNewFile();
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, chosen.size());
        assertEquals(Uri.fromFile(picked), chosen.get(0)[0]);

        chrome.onShowFileChooser(page.webView, callback, null);
        chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled pick must still call the callback, with null, so the web view can open its
        // chooser again.
        assertNull(chosen.get(1));
    }
}
