/*
 * Tests how WebViewActivity reacts to each runtime-permission outcome. When the phone permissions
 * are granted up front, it attaches a WebFragment that loads the URL with a query string added.
 * When they are refused, it shows a permission dialog that finishes the screen. When the request
 * is interrupted, nothing happens. open() starts the activity with the url and type extras and
 * runs its full lifecycle through setup().
 */
package com.jalnerix.saleapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class WebViewActivityTest {
    private static final String URL = "https://m.insurer.example/mobile-sales/view/product/list.html";
    /**
     * These are the three permissions granted before opening in the success case; the other tests
     * grant none, so the activity has to ask.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static WebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", URL).putExtra("type", "1");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** With the phone permissions the page opens in the WebFragment, with the bar its type asks for. */
    @Test
    public void grantedOpensThePage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PHONE);

        WebViewActivity activity = open();

        WebFragment page = (WebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.web_frame_container);
        View root = page.getView();
        String loaded = shadowOf((android.webkit.WebView) root.findViewById(R.id.frag_web_webView)).getLastLoadedUrl();
        // Only the prefix up to "?" is checked, so the parameters the activity adds may change
        // without breaking this test; the loaded url is the failure message.
        assertTrue(loaded, loaded.startsWith(URL + "?"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.web_layout_status_bar).getVisibility());
    }

    /** Refused, the screen explains why and closes on cancel instead of opening the page. */
    @Test
    public void deniedExplainsAndCloses() {
        WebViewActivity activity = open();
        // With nothing granted, setup() made the activity ask, and this request carries the code
        // and permission list to answer with.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array is sized to the requested list, so every permission asked for is
        // refused.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.web_frame_container));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("权限管理", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_bt_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    /** An interrupted request (Android answers with empty arrays) neither opens the page nor counts as refused. */
    @Test
    public void interruptedRequestDoesNothing() {
        WebViewActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Empty arrays with the real request code; the main looper is then idled so that any work
        // the activity posted would have run before the checks.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.web_frame_container));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
