/*
 * Dialog button handler that opens the system app-details settings screen for the helper
 * activity's own package, where the user can grant permissions by hand.
 */
package com.zaltedex.mpos.sdk.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final PermissionHelper helper;

    OpenSettingsClickListener(PermissionHelper helper){
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri packageURI = Uri.parse("package:" + helper.activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // The screen is started for a result with request code 999, which comes back through the
        // activity's onActivityResult.
        helper.activity.startActivityForResult(intent, 999);
    }
}
