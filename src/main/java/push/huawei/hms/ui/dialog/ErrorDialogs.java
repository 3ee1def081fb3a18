package push.huawei.hms.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import push.huawei.hms.ui.config.ErrorDialogConfig;

/**
 * Shows the dialog that offers to install or update the configured package. Confirming opens the
 * package's app-market page; its result returns to the activity under requestCode.
 */
public final class ErrorDialogs {
    private static final String TAG = "ErrorDialogs";

    private ErrorDialogs() {
    }

    public static void show(final Activity activity, final int requestCode, final ErrorDialogConfig config) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(config.getTitle())
                .setMessage(config.getMessage())
                .setCancelable(config.isCancelable())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The config is read when the button is clicked, not when the dialog is
                        // built, so setters called after show() change which package page opens.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + config.getPackageName()));
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "no app market for " + config.getPackageName() + " (app " + config.getAppId() + ")");
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
