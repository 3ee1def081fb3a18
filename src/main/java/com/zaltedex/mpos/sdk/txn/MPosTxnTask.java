/*
 * Starts a transaction on the AsyncTask thread pool after checking that a reader command factory
 * exists and claiming TxnHelper's running flag, which is freed if execution fails to start or in
 * doInBackground's finally. In the background it builds a TxnDispatcher over the current command
 * dispatcher, plugs in the result handler's posting callback as the state machine and returns
 * startTxn's outcome. A runtime failure is logged and reported to the handler as POS_TRADE_FAILED.
 */
package com.zaltedex.mpos.sdk.txn;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltedex.mpos.sdk.TxnDispatcher;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * Runs one transaction through TxnDispatcher and its state machines off the main thread; the
 * results reach the TxnResultHandler.
 */
public final class MPosTxnTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "MPosTxnTask";

    private final Context context;
    private final MPosTxn txn;
    private final TxnResultHandler resultHandler;

    public MPosTxnTask(Context context, MPosTxn txn, TxnResultHandler resultHandler) {
        this.context = context;
        this.txn = txn;
        this.resultHandler = resultHandler;
    }

    /**
     * Throws when no reader is set up or another transaction is running.
     */
    public void startTask() throws Exception {
        if (DeviceManager.getInstance().getCommandFactory() == null) {
            throw new Exception("no device command factory");
        }
        // The flag is claimed after the factory check, so a missing reader never leaves it set; a
        // second task started while one runs fails here.
        if (!TxnHelper.markRunning()) {
            throw new Exception("transaction is busy");
        }
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RuntimeException e) {
            // executeOnExecutor throws if this task was already started; the flag is freed so the
            // next task can claim it.
            TxnHelper.markDone();
            throw e;
        }
    }

    /**
     * Drops results of an earlier run that are still queued for the screen.
     */
    public void cancelRetry() {
        if (resultHandler != null) {
            // Passing null removes every pending message and callback of the handler, so queued
            // success, fail and notice messages are dropped.
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            CommandDispatcher commands = DeviceManager.getInstance().getCommandFactory();
            TxnDispatcher dispatcher = new TxnDispatcher(context, commands);
            dispatcher.setStateMachine(resultHandler == null ? null : resultHandler.asTxnHandler());
            return dispatcher.startTxn(txn, false);
        } catch (RuntimeException e) {
            Logger2.logExceptionWithMessage(TAG, "transaction error", e);
            if (resultHandler != null) {
                resultHandler.asTxnHandler().onResponseCode(null, TxnBizCode.POS_TRADE_FAILED);
            }
            return false;
        } finally {
            TxnHelper.markDone();
        }
    }
}
