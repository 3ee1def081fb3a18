package com.zaltedex.mpos.sdk.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The alert dialog ignores BACK: only its button closes it.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
