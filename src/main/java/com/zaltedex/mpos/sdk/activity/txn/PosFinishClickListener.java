/*
 * Dialog button handler that ends the activity whatever button was pressed, since which is never
 * checked and finish is always called.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import android.content.DialogInterface;

// 结束当前交易
final class PosFinishClickListener implements android.content.DialogInterface.OnClickListener {

    final PosActivity activity;

    PosFinishClickListener(PosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
