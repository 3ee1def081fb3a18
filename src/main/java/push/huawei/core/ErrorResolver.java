package push.huawei.core;

import android.app.Activity;
import android.content.Context;

import push.huawei.hms.utils.StringResolver;

/**
 * Checks whether HMS Core can serve this app and lets the user resolve what it cannot.
 */
public abstract class ErrorResolver {

    /**
     * @return 0 when the installed HMS Core is recent enough, otherwise an error code.
     */
    public abstract int checkApkVersion(Context context);

    public abstract void resolveError(Activity activity, int errorCode, int requestCode);

    public abstract boolean isResolvable(int errorCode);

    /**
     * The message of the dialog that asks the user to install or update HMS Core.
     */
    protected String getDefaultMessage() {
        return StringResolver.getString("hms_update_message");
    }
}
