package com.zaltedex.mpos.sdk.widget;

import android.content.DialogInterface;

/**
 * Hands a dialog button click on to the caller's listener, if there is one.
 * DialogButtonClickListener has already dismissed the dialog.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final DialogInterface.OnClickListener listener;

    ConfirmClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }
}
