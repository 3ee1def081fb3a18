/*
 * Drives WebFragment's bridge handlers through H5Page. H5Page opens WebViewActivity on the mine
 * page and sends calls to the handlers as the H5 page would. Separate tests cover saving a
 * picture, asking for storage, downloading through InsurerServer, WeCom sign-in answered by
 * broadcast, opening UnityPlayerActivity for VR, and reporting an unbind to PushReporter's
 * preferences. After each test, every StandInHttp server is stopped and InsurerServer is cleared,
 * so no server or offered file carries over to the next test.
 */
package com.jalnerix.saleapp.fragment;

import static com.jalnerix.saleapp.fragment.H5Page.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import com.dordano.dadi.UnityPlayerActivity;
import com.jalnerix.commonlibrary.widget.CommonDialog;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.e.PreferenceHelper;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib.push.client.binding.PushReporter;
import standin.server.InsurerServer;
import standin.server.StandInHttp;

/** A11-A14: the page's file, WeCom, VR and device-unbinding jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class WebFragmentAppsTest {
    /**
     * Every test opens this page with bar type "0".
     */
    private static final String PAGE = "https://m.insurer.example/mobile-sales/view/mine/mine.html";

    @After
    public void tearDown() {
        StandInHttp.stopAll();
        InsurerServer.clear();
    }

    /** A11: the page's picture is saved under saleApp; a name leading out of it is refused. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savePictureWritesThePictureUnderSaleApp() {
        H5Page page = H5Page.open(PAGE, "0");
        // The native graphics mode lets this bitmap compress to real PNG bytes; NO_WRAP keeps the
        // Base64 on one line, as a value inside a JSON string.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        page.call("savePicture", json("name", "card.png", "image", image));
        // The name from the call becomes the file name under saleApp in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "saleApp/card.png");
        assertTrue(saved.length() > 0);
        assertEquals("已经保存到 ".concat(saved.getPath()), ShadowToast.getTextOfLatestToast());

        // The name "../outside.png" would resolve to the storage root, so the check is that no
        // file appears there.
        page.call("savePicture", json("name", "../outside.png", "image", image));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.png").exists());
    }

    /** A11, A17: without storage, a CommonDialog says why and leads to the settings or closes the page. */
    @Test
    public void savePictureWithoutStorageLeadsToTheSettings() {
        // Both dialog buttons are tried, each on a freshly opened page, because each run ends with
        // the activity finishing.
        for (int button : new int[]{R.id.dialog_bt_negative, R.id.dialog_bt_positive}) {
            H5Page page = H5Page.open(PAGE, "0");
            // open() grants storage, so it is denied afterwards to make savePicture ask for it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            page.call("savePicture", json("name", "card.png", "image", ""));
            ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            // One denied result, matching the single storage permission asked for.
            page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            H5Page.idle();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CommonDialog);
            assertEquals("权限管理", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            // Either button must dismiss the dialog and finish the activity.
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(page.activity.isFinishing());
        }
        // Checked once after the loop: across both runs, the first activity started must be the
        // settings screen with this action.
        assertEquals("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** A11: the page's file is downloaded under saleApp and the page told {code:1}; an empty url gives {code:0}. */
    @Test
    public void forH5DownloadFetchesTheFileAndAnswersTheCode() throws Exception {
        // The server is started and offered the clause bytes under "clause" and "3.0" before the
        // page asks; the url below is expected to return these bytes.
        InsurerServer.start();
        byte[] clause = "保险条款 v3".getBytes(StandardCharsets.UTF_8);
        InsurerServer.offer("clause", "3.0", clause);
        H5Page page = H5Page.open(PAGE, "0");

        // The saved name comes from fileName, so the file lands as clause.pdf even though the url
        // ends in .apk.
        String id = page.call("forH5Download", json("fileUrl",
                "http://mobile.insurer.example:6969/mobileserver/download/clause.apk", "fileName", "clause.pdf"));
        // The download answers from another thread, so the main looper is polled until native's
        // last bridge message is the answer to this call, for up to 30 seconds.
        H5Page.waitFor("download", () -> page.answered(id));
        assertEquals("{\"code\":\"1\"}", page.answer(id));
        assertArrayEquals(clause, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "saleApp/clause.pdf").toPath()));

        // An empty url must still be answered, with code "0" instead of "1".
        String failed = page.call("forH5Download", json("fileUrl", "", "fileName", "empty.pdf"));
        H5Page.waitFor("failed download", () -> page.answered(failed));
        assertEquals("{\"code\":\"0\"}", page.answer(failed));
    }

    /** A12: WeCom sign-in is asked for, and the code WeCom answers goes to the page; a cancel is only shown. */
    @Test
    public void weComSignInAnswersTheCode() {
        H5Page page = H5Page.open(PAGE, "0");
        Application app = RuntimeEnvironment.getApplication();

        // The call must start an intent for the WeCom package that carries the app id, and its
        // transaction is reused when WeCom answers.
        String id = page.call("openWWKChat", "");
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.wework", request.getPackage());
        assertEquals("YOUR_APP_ID", request.getStringExtra("_wwapi_auth_appid"));
        // Error code 0 with a code is a successful sign-in; the code reaches the page as WWKCode.
        weComAnswers(app, request, 0, "WWCODE42");
        assertEquals("{\"WWKCode\":\"WWCODE42\"}", page.answer(id));

        page.call("openWWKChat", "");
        // Error code -1 with no code is a cancel: only the toast is checked, not any answer to the
        // page.
        weComAnswers(app, shadowOf(app).getNextStartedActivity(), -1, null);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
    }

    /** A13: the VR screen opens with the page's user; what the page leaves out is DEFAULT. */
    @Test
    public void showVrOpensTheUnityScreenWithTheUser() {
        H5Page page = H5Page.open(PAGE, "0");

        page.call("ShowVR", json("uid", "u-42", "name", "李雷", "avatar", "https://img.example/a.png", "agency", "3100"));
        Intent vr = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals("u-42", vr.getStringExtra("uid"));
        assertEquals("李雷", vr.getStringExtra("name"));
        assertEquals("3100", vr.getStringExtra("agency"));

        // Only uid is given here, so agency must fall back to "DEFAULT".
        page.call("ShowVR", json("uid", "u-43"));
        assertEquals("DEFAULT", shadowOf(page.activity).getNextStartedActivity().getStringExtra("agency"));
    }

    /** A14: unbinding reports the signed-in user with this device's push id; without a user code nothing is. */
    @Test
    public void unBindMobileReportsTheUserWithThePushId() {
        H5Page page = H5Page.open(PAGE, "0");
        // The preferences file PushReporter writes the bound user and push id to.
        SharedPreferences binding = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PushReporter.PREFS, Context.MODE_PRIVATE);

        // A user info with no userCode must leave the binding preferences without a user code.
        PreferenceHelper.putValue("userInfo", "{}");
        page.call("unBindMobile", "");
        H5Page.idle();
        assertFalse(binding.contains("newsales.userCode"));

        // With userCode U100 the call must store that code together with a non-empty push
        // registration id.
        PreferenceHelper.putValue("userInfo", "{\"userCode\":\"U100\"}");
        page.call("unBindMobile", "");
        assertEquals("U100", binding.getString("newsales.userCode", null));
        assertFalse(binding.getString("newsales.regId", "").isEmpty());
    }

    /** WeCom broadcasts its answer to the registered schema, naming the request's transaction. */
    private static void weComAnswers(Application app, Intent request, int errCode, String code) {
        // The answer is sent to the registered schema action, carries the request's own
        // transaction so it can be matched to it, and names WWAuthMessage.Resp as its type.
        Intent answer = new Intent("YOUR_WEWORK_SCHEMA")
                .putExtra(BaseMessage.KEY_TYPE, WWAuthMessage.Resp.class.getName())
                .putExtra(BaseMessage.KEY_TRANSACTION, request.getStringExtra(BaseMessage.KEY_TRANSACTION))
                .putExtra(WWAuthMessage.Resp.KEY_ERR_CODE, errCode)
                .putExtra(WWAuthMessage.Resp.KEY_CODE, code);
        // The broadcast is handed to the receiver on the main looper, so idling is what lets the
        // answer reach the page before the caller checks it.
        app.sendBroadcast(answer);
        H5Page.idle();
    }
}
