/*
 * Dialog button handler that finishes the PermissionHelper's activity whenever it is clicked,
 * whatever the dialog or button.
 */
package com.zaltedex.mpos.sdk.utils;

import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final PermissionHelper helper;

    FinishActivityClickListener(PermissionHelper helper){
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        helper.activity.finish();
    }
}
