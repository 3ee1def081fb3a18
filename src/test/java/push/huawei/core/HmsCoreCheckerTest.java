/*
 * Checks HmsCoreChecker.checkVersion for a minimum of 20600000 as the "com.huawei.hwid" package
 * changes. With nothing installed it returns 1. Installed but disabled, it returns 3. Enabled but
 * carrying a signature the checker doesn't accept, it returns 9.
 */
package push.huawei.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HmsCoreCheckerTest {

    /**
     * The version 30000000 is above the minimum asked for, so across the installs only the enabled
     * flag decides between the later results.
     */
    private static PackageInfo hms(boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.huawei.hwid";
        info.versionCode = 30000000;
        // A single three-byte signature that does not match the certificate the checker accepts.
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = enabled;
        return info;
    }

    @Test
    public void answersMissingDisabledAndForeignSignedHmsCore() {
        Application app = RuntimeEnvironment.getApplication();
        // With no package installed, the result is 1.
        assertEquals(1, HmsCoreChecker.checkVersion(app, 20600000));

        shadowOf(app.getPackageManager()).installPackage(hms(false));
        assertEquals(3, HmsCoreChecker.checkVersion(app, 20600000));

        // Installed and enabled, but not signed with Huawei's certificate.
        shadowOf(app.getPackageManager()).installPackage(hms(true));
        assertEquals(9, HmsCoreChecker.checkVersion(app, 20600000));
    }
}
