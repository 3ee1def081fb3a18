/*
 * Returns true for every BACK event, so the dialog's default back handling never runs, and
 * dismisses only on key release, so one press closes it once.
 */
package com.zaltedex.mpos.sdk.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * BACK closes the confirm dialog without calling either button's listener.
 */
final class DismissKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
        }
        return true;
    }
}
