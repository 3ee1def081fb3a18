/*
 * Exercises HuaweiErrorResolver's version check and how it resolves error codes, inside activities
 * Robolectric builds. checkApkVersion returns 2 when the package is missing or older than
 * 20600000, and 0 from that version up. Code 2 shows a cancelable dialog whose positive button
 * starts the market page for result, with the caller's request code. Code 6 starts BridgeActivity,
 * which goes on to start UpdateActivity. Code 3 is not resolvable, so neither a dialog nor an
 * activity appears.
 */
package push.huawei.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.hms.activity.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiErrorResolverTest {
    /**
     * A singleton, so every test here uses the same instance.
     */
    private final HuaweiErrorResolver resolver = HuaweiErrorResolver.getInstance();

    /**
     * Only the package name and version code are set, and the version is all checkApkVersion is
     * tested on here.
     */
    private static void installHms(Activity activity, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.huawei.hwid";
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void checkApkVersionAsksForAnUpdateBelow20600000() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A missing package gives 2, the same answer as one that is too old.
        assertEquals(2, resolver.checkApkVersion(activity));
        installHms(activity, 20599999);
        assertEquals(2, resolver.checkApkVersion(activity));
        installHms(activity, 20600000);
        assertEquals(0, resolver.checkApkVersion(activity));
    }

    @Test
    public void updateErrorsShowADialogThatOpensTheMarketPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(resolver.isResolvable(2));
        resolver.resolveError(activity, 2, 31);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("更新 HMS Core", shown.getTitle().toString());
        assertTrue(shown.isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper, so anything the click posted has run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(31, market.requestCode);
        assertEquals("market://details?id=com.huawei.hwid", market.intent.getDataString());
    }

    @Test
    public void code6OpensUpdateActivityThroughTheBridge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver.resolveError(activity, 6, 32);

        ShadowActivity.IntentForResult bridge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(32, bridge.requestCode);
        assertEquals(BridgeActivity.class.getName(), bridge.intent.getComponent().getClassName());
        // Starting the bridge from the captured intent shows that it forwards on to
        // UpdateActivity.
        BridgeActivity started = Robolectric.buildActivity(BridgeActivity.class, bridge.intent).setup().get();
        Intent update = shadowOf(started).getNextStartedActivityForResult().intent;
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void otherCodesAreNotResolved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(resolver.isResolvable(3));
        resolver.resolveError(activity, 3, 33);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
