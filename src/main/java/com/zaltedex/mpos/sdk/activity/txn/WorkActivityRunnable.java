/*
 * Hides the work activity's progress indicator, then shows errorMessage, read at run time, in a
 * dialog with errorDialogListener.
 */
package com.zaltedex.mpos.sdk.activity.txn;

final class WorkActivityRunnable implements Runnable {

    final PosWorkActivity activity;

    WorkActivityRunnable(PosWorkActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.dismissProgress();
        activity.showDialog(activity.errorMessage, activity.errorDialogListener);
    }
}
