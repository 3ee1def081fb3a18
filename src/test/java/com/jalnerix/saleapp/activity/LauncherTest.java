/*
 * Robolectric tests of the app's start. launch() resolves and builds the manifest's launcher
 * activity, which must be WebViewActivity; grant() answers its permission request, waits for the
 * version-check thread and returns the WebFragment in web_frame_container. Tests then check the
 * requested permissions, the login URL, the version queries seen by InsurerServer, the download
 * and installer intent, and the openHome bridge call that starts MainActivity.
 */
package com.jalnerix.saleapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.e.PreferenceHelper;
import com.jalnerix.saleapp.fragment.WebFragment;

import newtouch.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.server.InsurerServer;
import standin.server.StandInHttp;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static final String LOGIN = "https://m.insurer.example/mobile-sales/view/login/login.html";
    private static final String APP = "DDBXSAndroid_H5";

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first app it served; each test has its own app folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // Reaches the private static sCache through reflection; clearing it before every test
        // makes the next FileProvider lookup read its paths again.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        InsurerServer.start();
    }

    @After
    public void tearDown() {
        StandInHttp.stopAll();
        InsurerServer.clear();
    }

    /** Starts the manifest's launcher activity as the launcher does. */
    private WebViewActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);
        // Fails early if the manifest's launcher is any class other than WebViewActivity, since
        // the build below names that class directly.
        assertEquals(WebViewActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
    }

    /** The user allows the phone permissions; waits for the version check that this starts. */
    private WebFragment grant(WebViewActivity activity) throws InterruptedException {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grants in the shadow application before calling the callback, so permission checks made
        // inside onRequestPermissionsResult already see the permissions as held.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The snapshot is taken after granting but before the callback, because the callback is
        // what starts the check thread.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Drops activities started so far, so getNextStartedActivity in a test returns only what
        // later steps start.
        shadowOf(activity).clearNextStartedActivities();
        // the check runs on a thread of its own ("Thread-n"): wait for its end
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_frame_container);
    }

    @Test
    public void launcherAsksForThePhonePermissionsFirst() {
        WebViewActivity activity = launch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 100 is the code this activity records; grant() reuses whatever code was recorded, so
        // only this test fixes the value.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.web_frame_container));
    }

    @Test
    public void grantedOpensTheLoginPageAndANewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Offering 2.0 leads to an update dialog, while theSameVersionOffersNoUpdate offers 1.0
        // and expects none, so 1.0 is the version the app under test counts as its own.
        InsurerServer.offer(APP, "2.0", new byte[]{1, 2, 3});
        WebViewActivity activity = launch();

        WebFragment page = grant(activity);

        assertEquals(LOGIN, page.getArguments().getString("web_url"));
        assertEquals(Collections.singletonList(APP), InsurerServer.versionQueries());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = offer.findViewById(android.R.id.message);
        assertEquals("新版本2.0已发布，老版本部分功能可能会受影响，请尽快升级", message.getText().toString());

        // 马上更新: the download runs at once, then the install is offered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download lands under external storage at download/version/APP.apk, and its bytes
        // must equal those given to offer().
        File apk = new File(Environment.getExternalStorageDirectory(), "download/version/" + APP + ".apk");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(apk.toPath()));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.jalnerix.saleapp/version/" + APP + ".apk", installer.getData().toString());
    }

    @Test
    public void theSameVersionOffersNoUpdate() throws Exception {
        InsurerServer.offer(APP, "1.0", new byte[]{1, 2, 3});
        WebViewActivity activity = launch();

        grant(activity);

        assertEquals(Collections.singletonList(APP), InsurerServer.versionQueries());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aThreePartVersionIsComparedPartByPart() throws Exception {
        // Against 1.0, the version 1.0.1 must count as newer, so a dialog naming 1.0.1 is
        // expected.
        InsurerServer.offer(APP, "1.0.1", new byte[]{1});

        grant(launch());

        TextView message = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        assertEquals("新版本1.0.1已发布，老版本部分功能可能会受影响，请尽快升级", message.getText().toString());
    }

    @Test
    public void openHomeFromTheLoginPageStartsTheHome() throws Exception {
        WebViewActivity activity = launch();
        WebFragment page = grant(activity);
        BridgeWebView web = page.getView().findViewById(R.id.frag_web_webView);

        // The page's bridge call, as its queue reaches the native side.
        String queue = "[{\"handlerName\":\"openHome\",\"data\":{\"tag\":\"0\","
                + "\"data\":{\"key\":\"userInfo\",\"val\":\"{\\\"userCode\\\":\\\"U1\\\"}\"}}}]";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(queue));

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("0", home.getStringExtra("tag"));
        // The key/val pair is stored through PreferenceHelper, the tag is passed on as an extra to
        // MainActivity, and the launcher screen then finishes.
        assertEquals("{\"userCode\":\"U1\"}", PreferenceHelper.getValue("userInfo"));
        assertTrue(activity.isFinishing());
    }
}
