/*
 * Runs its checks in a fixed order and returns on the first one that fails. An SDK level below 16
 * returns 21 before any package is inspected, and an absent or disabled package returns 1 or 3.
 */
package push.huawei.core;

import android.content.Context;
import android.os.Build;

import push.huawei.hms.utils.PackageInspector;
import push.huawei.hms.utils.Preconditions;

public abstract class HmsCoreChecker {
    public static int checkVersion(final Context context, final int apiVersion) {
        Preconditions.checkNotNull(context, "context must not be null.");

        if (Build.VERSION.SDK_INT < 16) {
            return 21;
        }

        PackageInspector mpi = new PackageInspector(context);
        PackageInspector.InstallStatus app = mpi.getInstallStatus("com.huawei.hwid");
        if (PackageInspector.InstallStatus.NOT_INSTALLED.equals(app)) {
            return 1;
        }

        if (PackageInspector.InstallStatus.DISABLED.equals(app)) {
            return 3;
        }

        int ret;
        // A signature mismatch returns 9 without reading the version; with a matching signature, a
        // version code of 5 against apiVersion 6 gives 2, and 6 or more gives 0.
        if (!"B92825C2BD5D6D6D1E7F39EECD17843B7D9016F611136B75441BC6F4D3F00F05".equalsIgnoreCase(mpi.getSignature("com.huawei.hwid"))) {
            ret = 9;
        } else {
            int targetVersion = mpi.getVersionCode("com.huawei.hwid");
            if (targetVersion < apiVersion) {
                ret = 2;
            } else {
                ret = 0;
            }
        }
        return ret;
    }
}
