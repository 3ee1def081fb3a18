/*
 * Dialog button handler that finishes the work activity for any button, since which is not
 * checked.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import android.content.DialogInterface;

// 结束当前交易
final class WorkFinishClickListener implements android.content.DialogInterface.OnClickListener {

    final PosWorkActivity activity;

    WorkFinishClickListener(PosWorkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
