/*
 * Singleton ErrorResolver that reports whether the target package's version code reaches 20600000
 * and resolves error codes 1, 2 and 6 for a caller activity. Codes 1 and 2 show a cancelable
 * update dialog built from an ErrorDialogConfig, and code 6 starts UpdateActivity through
 * BridgeActivity. isResolvable accepts exactly these three codes, so callers can check it before
 * resolveError, which does nothing for any other code. The instance is created in the static
 * initializer and returned by getInstance.
 */
package push.huawei.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import push.huawei.hms.ui.config.ErrorDialogConfig;
import push.huawei.hms.ui.dialog.ErrorDialogs;
import push.huawei.hms.utils.PackageInspector;
import push.huawei.hms.utils.Preconditions;
import push.huawei.hms.utils.StringResolver;

import com.huawei.hms.activity.BridgeActivity;

/**
 * Error resolver for the HMS SDK.
 */
final class HuaweiErrorResolver extends ErrorResolver {
    private static final HuaweiErrorResolver INSTANCE;

    private HuaweiErrorResolver() {
    }

    public static HuaweiErrorResolver getInstance() {
        return (HuaweiErrorResolver)INSTANCE;
    }

    @Override
    public int checkApkVersion(final Context context) {
        Preconditions.checkNotNull(context, "context must not be null.");

        PackageInspector mpi = new PackageInspector(context);
        int targetVersion = mpi.getVersionCode("com.huawei.hwid");
        // For example, version code 20599999 returns 2 and 20600000 returns 0.
        if (targetVersion < 20600000) {
            return 2;
        }

        return 0;
    }

    @Override
    public void resolveError(final Activity activity, final int errorCode, final int requestCode) {
        Preconditions.checkNotNull(activity, "activity must not be null.");

        Log.i("MobPush-HUAWEI", "Enter resolveError, errorCode: " + errorCode);
        if ((errorCode == 1) || (errorCode == 2)) {
            ErrorDialogConfig config = new ErrorDialogConfig();
            config.setCancelable(true);
            config.setPackageName("com.huawei.hwid");
            config.setMessage(getDefaultMessage());
            config.setAppId("<APP_ID>");
            config.setTitle(StringResolver.getString("hms_update_title"));

            ErrorDialogs.show(activity, requestCode, config);
        } else if (errorCode == 6) {
            startBridgeActivity(activity, UpdateActivity.class.getName(), requestCode);
        }
    }

    private static void startBridgeActivity(final Activity activity,
                                            final String startActivityName,
                                            final int requestCode) {
        // The bridged activity's result returns to the caller's onActivityResult under the same
        // requestCode.
        Intent intent = BridgeActivity.getIntentStartBridgeActivity(activity, startActivityName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isResolvable(int errorCode) {
        return (errorCode == 1) || (errorCode == 2) || (errorCode == 6);
    }

    static {
        INSTANCE = new HuaweiErrorResolver();
    }
}
