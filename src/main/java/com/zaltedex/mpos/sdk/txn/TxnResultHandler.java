package com.zaltedex.mpos.sdk.txn;

import android.os.Looper;
import android.os.Message;

import com.zaltedex.mpos.sdk.device.handler.SafeHandler;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.smc.TxnHandler;

/**
 * Brings the results of a transaction (TxnHandler calls on the transaction's thread) to the main
 * thread, to the screen that started it.
 */
public abstract class TxnResultHandler extends SafeHandler<Object> {

    static final int MSG_SUCCESS = 1;
    static final int MSG_FAIL = 2;
    static final int MSG_NOTICE = 3;

    public TxnResultHandler(Object target) {
        super(target, Looper.getMainLooper());
    }

    /** The transaction succeeded. */
    public abstract void onSuccess(Object target, PospResponse response);

    /** The transaction failed; response is null when no reply was received. */
    public abstract void onFail(Object target, PospResponse response, TxnBizCode bizCode);

    /** Progress of the transaction. */
    public abstract void onNotice(Object target, TxnBizCode bizCode);

    @Override
    protected void handleMessage(Object target, Message msg) {
        switch (msg.what) {
            case MSG_SUCCESS:
                onSuccess(target, (PospResponse) msg.obj);
                break;
            case MSG_FAIL:
                Object[] r = (Object[]) msg.obj;
                onFail(target, (PospResponse) r[0], (TxnBizCode) r[1]);
                break;
            case MSG_NOTICE:
                onNotice(target, (TxnBizCode) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * The state machine's callback that posts to this handler.
     */
    final TxnHandler asTxnHandler() {
        return new PostingTxnHandler(this);
    }

    static final class PostingTxnHandler extends TxnHandler {
        private final TxnResultHandler handler;

        PostingTxnHandler(TxnResultHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResponse(PospResponse resp) {
            handler.obtainMessage(MSG_SUCCESS, resp).sendToTarget();
        }

        @Override
        public void onResponseCode(PospResponse resp, TxnBizCode business) {
            handler.obtainMessage(MSG_FAIL, new Object[]{resp, business}).sendToTarget();
        }

        @Override
        public void onBizCode(TxnBizCode business) {
            handler.obtainMessage(MSG_NOTICE, business).sendToTarget();
        }
    }
}
