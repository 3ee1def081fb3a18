package push.huawei.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import push.huawei.hms.utils.PackageInspector;

/**
 * Opens the app market page of HMS Core for the user to update it. The result is RESULT_OK only
 * when HMS Core is recent enough afterwards.
 */
public class UpdateActivity extends Activity {
    private static final String HMS_PACKAGE = "com.huawei.hwid";
    private static final int REQUEST_UPDATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HMS_PACKAGE)), REQUEST_UPDATE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean updated = HuaweiErrorResolver.getInstance().checkApkVersion(this) == 0;
        setResult(updated ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
