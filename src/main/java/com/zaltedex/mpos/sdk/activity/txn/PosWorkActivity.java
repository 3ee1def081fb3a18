/*
 * Runs one card transaction (sale, void or refund) on the POS device and turns its outcome into
 * this screen's result. onMerchantReady gathers the parameters either from a TxnRequest or from
 * plain intent extras. It then builds an MPosTxn through TxnFactory and starts an MPosTxnTask,
 * whose progress and outcome come back through the nested TxnCallback. onNotice drives the
 * SwipeTimer countdown while a card is awaited, and onSuccess and onFail stop it, set the result
 * and close or report. The TxnHelper lock, the running task, the timer and an optional MPosService
 * binding are shared state that onDestroy releases.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.activity.BaseMPosInitedActivity;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.enums.TransactionType;
import com.zaltedex.mpos.sdk.modle.TxnRequest;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.enums.POSErrorType;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.processor.main.TxnFactory;
import com.zaltedex.mpos.sdk.service.MPosService;
import com.zaltedex.mpos.sdk.service.connection.MPosServiceConnection;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.txn.MPosTxnTask;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.txn.TxnResultHandler;
import com.zaltedex.mpos.sdk.utils.DateUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.widget.CommonTitleBar;

import java.sql.Date;

public class PosWorkActivity extends BaseMPosInitedActivity
{
    private static final String TAG = "PosWorkActivity";
    
    /**
     * TransactionType code from getCode(); it selects the title, the factory method and the
     * void/refund branches, and is always compared as an int.
     */
    private int txnType;
    
    private String amount;
    
    private String originalAmount;
    
    private String deviceId;
    
    private String terminalNo;
    
    private String posMerchantId;
    
    private String couponId;
    
    /**
     * Merchant order id
     */
    private String merOrderId;
    
    /**
     * Entry mode passed to the factory; on the internal void/refund path it becomes "032" whenever
     * a pay type extra is present, and otherwise stays null there.
     */
    private String inputType;
    
    private String appCode;
    
    /**
     * A non-empty pay type also decides, in onSuccess, whether a void or refund sets result 1.
     */
    private String payType;
    
    private String payCode;
    
    private String originalBatchNo;
    
    private String traceNo;
    
    /**
     * Original transaction date as MMdd, passed only to createRefund.
     */
    private String txnDate;
    
    /**
     * Original reference number; on the internal path it is trimmed to its last 12 characters.
     */
    private String referNo;
    
    private CommonTitleBar titleBar;
    
    /**
     * Original date and time formatted MM-dd HH:mm:ss from the millisecond extra.
     */
    private String dateTime;
    
    /**
     * Created by onNotice on the first swipe notice and reused after that; it is cancelled on
     * success, failure, any other notice and destroy.
     */
    private SwipeTimer swipeTimer;
    
    /**
     * Swipe countdown length in milliseconds, i.e. 60 seconds.
     */
    private int swipeTimeoutMs = 60000;
    
    /**
     * Callback handed to MPosTxnTask; it gets this activity back as the container argument of each
     * call.
     */
    private TxnResultHandler txnCallback;

    protected MPosTxnTask txnTask;

    protected TxnRequest request;

    /**
     * Built by TxnFactory; it stays null when txnType matches none of sale, void or refund, and
     * that ends the screen.
     */
    private MPosTxn txn;

    /*
     * Resource
     */
    private MPosServiceConnection serviceConnection;
    
    /**
     * Set right after bindService in onSuccess; onDestroy unbinds only when this flag and
     * serviceConnection are both set, then clears both.
     */
    private boolean serviceBound;

    /**
     * Failure text assembled by onFail; it is the text of the error dialog and of the error logs.
     */
    String errorMessage = null;

    /**
     * Listener passed with the error dialogs from onFail and from the swipe timeout.
     */
    DialogInterface.OnClickListener errorDialogListener = new WorkFinishClickListener(this);

    @Override
    public void onMerchantReady()
    {
        // Runs once the merchant check has passed: screen setup, then the transaction starts.
        // Every early exit calls finish(), so the screen never stays open without a task.
        setContentView(R.layout.sdk_act_txn_work);

        // Device, terminal and POS merchant ids come from the session and are passed to every
        // transaction type.
        deviceId = sdkSession.getCustomModel().deviceId;
        terminalNo = sdkSession.getCustomModel().terminalNo;
        posMerchantId = sdkSession.getCustomModel().posMerchantID;

        txnCallback = new TxnCallback(this);

        titleBar = (CommonTitleBar) this.findViewById(R.id.sdk_title_bar);

        Intent intent = getIntent();

        // Whether this extra holds an outside request decides where the parameters come from: its
        // fields, or individual intent extras.
        request = TxnRequest.fromSerializable(intent.getSerializableExtra("txnRequest"));

        /**
         * Outside in caller
         */
        if (TxnRequest.isOutsideRequest(request))
        {
            // An outside request supplies amount, type, order id, entry mode, app code, pay type
            // and pay code; couponId, originalAmount and originalBatchNo stay null on this path.
            amount = request.amount;
            txnType = request.txnType.getCode();
            merOrderId = request.merOrderId;
            inputType = request.getInputType();
            appCode = request.appCode;
            payType = request.getPayType();
            payCode = request.getPayCode();

            // 撤销
            if (TransactionType.VOIDSALE.equals(request.txnType))
            {
                // Only a void takes the original trace number from the request.
                traceNo = request.traceNo;
            }
            // 退货
            if (TransactionType.REFUND.equals(request.txnType))
            {
                // A refund takes the original reference number and date; traceNo stays unset for a
                // refund on this path.
                referNo = request.refNo;
                txnDate = request.txnDate;
            }
        }
        // SDK 内部调用
        else
        {
            amount = intent.getStringExtra("transAmount");
            // Falls back to the sale code when the extra is missing.
            txnType = intent.getIntExtra("transType", TransactionType.SALE.getCode());
            couponId = intent.getStringExtra("couponId");
            originalAmount = intent.getStringExtra("originalAmount");

            // 撤销 退货
            if (txnType == TransactionType.VOIDSALE.getCode() || txnType == TransactionType.REFUND.getCode())
            {
                // Void and refund both read the batch and trace numbers; the date and reference
                // extras are optional.
                originalBatchNo = intent.getStringExtra("originalBatchNo");
                traceNo = intent.getStringExtra("originalTraceNo");
                String tmpOriginalTxnDateTimeStr = null;
                if (intent.hasExtra("originalDateTime"))
                {
                    tmpOriginalTxnDateTimeStr = intent.getStringExtra("originalDateTime");
                }
                if (intent.hasExtra("originalReferNo"))
                {
                    referNo = intent.getStringExtra("originalReferNo");
                }


                long tmpTxnDateTimeMs = 0;
                Date originalTxnDateTime = null;
                if (tmpOriginalTxnDateTimeStr != null)
                {
                    // The extra holds epoch milliseconds as text, and a non-numeric value makes
                    // Long.valueOf throw NumberFormatException. From the same instant txnDate gets
                    // month and day, e.g. 5 March gives 0305.
                    tmpTxnDateTimeMs = Long.valueOf(tmpOriginalTxnDateTimeStr);

                    originalTxnDateTime = new Date(tmpTxnDateTimeMs);
                    txnDate = DateUtils.format2(originalTxnDateTime, "MMdd");
                    dateTime = DateUtils.formatMillis(tmpTxnDateTimeMs, "MM-dd HH:mm:ss");
                }
                // 如果referNo大于12，超过则截取后12
                if (referNo != null && referNo.length() > 12)
                {
                    // Keeps the last 12 characters: a 15-character value gives subPos 3 and drops
                    // the first three.
                    int subPos = referNo.length() - 12;
                    referNo = referNo.substring(subPos);
                }

                // 代金券支付撤销/退货的时候，
                payType = intent.getStringExtra("KEY_S_PAY_TYPE");
                // Any pay type switches the entry mode to "032"; an empty one leaves inputType as
                // it was.
                if (StringUtil2.isNotEmpty(payType))
                {
                    inputType = "032";
                }
            }
        }

        // Shows the amount string exactly as received, with no formatting.
        TextView priceTextView = (TextView) this.findViewById(R.id.tvPrice);
        priceTextView.setText(amount);

        /*
         * Set title bar
         */
        if (txnType == TransactionType.SALE.getCode())
        {
        	// The title follows the type code; codes other than sale, void and refund keep the
        	// layout's title.
        	titleBar.setTitleText("交易收款");
        }
        else if (txnType == TransactionType.VOIDSALE.getCode())
        {
        	titleBar.setTitleText("交易撤销");
        }
        else if (txnType == TransactionType.REFUND.getCode())
        {
        	titleBar.setTitleText("交易退货");
        }


        Logger2.logDebug(TAG, "start to trade.");

        // stop sending log
        LogCatManager.init(this).stopSend();

        // Goes ahead only when TxnHelper reports the lock held and no transaction running.
        // Otherwise a busy toast appears and the screen closes before any progress or task is
        // created.
        if (!TxnHelper.isLocked() || TxnHelper.isTxnRunning())
        {
            Logger2.logDebug(TAG, "transaction_is_busy");
            ToastUtils.showErrorToast(this, R.string.transaction_is_busy);
            this.finish();
            return;
        }

        // This progress dialog is later retitled by onNotice and the swipe timer, and dismissed by
        // the callbacks.
        showProgress("正在交易");

        /*
         * Construct the specific transaction
         */
        if (txnType == TransactionType.SALE.getCode())
        {
            getApplicationContext();
            // couponId, originalAmount, appCode and payCode are passed only for a sale.
            txn = TxnFactory.createConsume(deviceId, terminalNo, amount, posMerchantId, couponId, originalAmount, appCode, merOrderId,
                    inputType, payType, payCode);
        }
        else if (txnType == TransactionType.VOIDSALE.getCode())
        {
            getApplicationContext();
            // A void identifies the original transaction by trace number alone.
            txn = TxnFactory.createConsumeCancel(deviceId, terminalNo, amount, posMerchantId, traceNo, merOrderId, payType, inputType);
        }
        else if (txnType == TransactionType.REFUND.getCode())
        {
            getApplicationContext();
            // A refund identifies the original transaction by date, trace, batch and reference
            // numbers.
            txn = TxnFactory.createRefund(deviceId, terminalNo, amount, posMerchantId, txnDate, traceNo, originalBatchNo, referNo, merOrderId,
                    payType, inputType);
        }

        // No transaction was built for this type code, so the screen closes with an
        // invalid-request toast.
        if (txn == null)
        {
            ToastUtils.showToast(this, R.string.invalid_transaction_request);
            this.finish();
            return;
        }

        /*
         * Start task
         */
        txnTask = new MPosTxnTask(this, txn, txnCallback);
        txnTask.cancelRetry();
        try
        {
            // If starting throws, the screen shows trans_failed and finishes; the debug logs below
            // still run.
            txnTask.startTask();
        }
        catch (Exception e)
        {
            ToastUtils.showErrorToast(this, R.string.trans_failed);
            this.finish();
        }

        Logger2.logDebug(TAG, "NormalTxn");
        Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, TAG, "entryTxn", "NormalTxn " + "price:" + amount + " posMerchantID:" + posMerchantId + " orderId:"
                + merOrderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Acts when the request code is 30101 or the result code is 30102 or 30103. A result code
        // of 1 is passed on as 1 and any other as 2, always with the returned data, and the screen
        // closes.
        if (requestCode == 30101 || resultCode == 30102 || resultCode == 30103)
        {
            if (resultCode == 1)
            {
                setResult(1, data);
            }
            else
            {
                setResult(2, data);
            }
            finish();
        }
    }

    /**
     * TxnResultHandler calls this handler with this activity as the container. Being static, it
     * reaches the activity's fields only through that cast reference.
     */
    private static final class TxnCallback extends TxnResultHandler
    {
        public TxnCallback(PosWorkActivity T)
        {
            super(T);
        }

        @Override
        public final void onSuccess(Object container, PospResponse pospResponse)
        {
            final PosWorkActivity tWorkActivity = (PosWorkActivity) container;

            Logger2.logDebug(TAG, "交易成功");

            Logger2.logDebug(TAG, "onTxnSuccess");

            // Cancelling the countdown keeps its timeout dialog from appearing after a success.
            if (tWorkActivity.swipeTimer != null)
            {
                tWorkActivity.swipeTimer.cancel();
            }

            // A confirmation is sent only when there is a response, a PSAM number from the current
            // device model and a non-blank authId; otherwise the missing values are logged.
            if (pospResponse != null)
            {
                // 通知服务端确认交易
	            String authId = tWorkActivity.sdkSession.getCustomModel().authId;
	        	String refNo = pospResponse.getReferenceNo();
                Logger2.logDebug(TAG, "sendTxnConfirm, start");
                String psamNo = null;
                if (DeviceManager.getInstance().getDeviceModel() != null)
                {
                	psamNo = DeviceManager.getInstance().getDeviceModel().getPsamNo();
                }
                if ((!StringUtil2.isNotBlank(psamNo) || !StringUtil2.isNotBlank(authId)))
                {
                	String[] refNoArray = new String[] { refNo };
					Logger2.logErrorFormat(TAG, "sendTxnConfirm,  start Intent Service ERR: "
								+ "psamNo={0}, authId={1}, refNo={2}",
									psamNo, authId, refNoArray);
				}
				else
				{
					try
					{
						if (!StringUtil2.isNotBlank(psamNo) || !StringUtil2.isNotBlank(authId))
						{
						}
						else
						{
							Intent srfIntent = new Intent(tWorkActivity, MPosService.class);
							String[] refNoArray = new String[]
			                { refNo };
							tWorkActivity.serviceConnection = new MPosServiceConnection(tWorkActivity, psamNo, authId,
							        refNoArray);
							// BIND_AUTO_CREATE creates MPosService if needed. The connection
							// carries the PSAM number, authId and reference number, and
							// serviceBound lets onDestroy unbind it.
							tWorkActivity.bindService(srfIntent, tWorkActivity.serviceConnection, Context.BIND_AUTO_CREATE);
							tWorkActivity.serviceBound = true;

							Logger2.logDebugFormat(TAG, "sendTxnConfirm, start Service OK, "
											+ "psamNo={0}, authId={1}, refNo={2}",
												psamNo, authId, refNoArray);
						}
					}
					catch (Exception e)
					{
						// A failed bind is only logged, and the success path still goes on to
						// finish.
						Logger2.logExceptionWithMessage(TAG, "sendTxnConfirm, start Service failed", e);
					}
				}
            }
            tWorkActivity.dismissProgress();
            // Only a void or refund with a non-empty payType sets result 1 here; other successes
            // finish without this method setting a result.
            if (tWorkActivity.txnType == TransactionType.VOIDSALE.getCode() || tWorkActivity.txnType == TransactionType.REFUND.getCode())
            {
                if (StringUtil2.isNotEmpty(tWorkActivity.payType))
                {
                    tWorkActivity.setResult(1, null);
                }
            }
            tWorkActivity.finish();
        }
        
        @Override
        public final void onFail(Object container, PospResponse pospResponse, TxnBizCode bizCode)
        {
            final PosWorkActivity tWorkActivity = (PosWorkActivity) container;
            // Without a biz code the failure is only logged: no result is set, the timer keeps
            // running and the screen stays open.
            if (bizCode == null)
            {
                Logger2.logDebug(TAG, "onFail: 交易失败");
                return;
            }

            Logger2.logDebugFormat(TAG, "onFail: {0}", bizCode.getDesc());

            Logger2.logDebug(TAG, "onTxnFailed");

            if (tWorkActivity.swipeTimer != null)
            {
                tWorkActivity.swipeTimer.cancel();
            }
            // Result 2 marks the failure for the caller before any message is shown.
            tWorkActivity.setResult(2);

            String failedString = tWorkActivity.getString(R.string.trans_failed);
            tWorkActivity.errorMessage = failedString;

            if (pospResponse != null)
            {
                // 如果有错误码，获取描述进显示
                POSErrorType lPOSErrorType = POSErrorType.getByCode(pospResponse.getResponseCode());
                // When the response code maps to a non-success POSErrorType with text, that text
                // is appended after a colon. failedString follows errorMessage, so the device
                // shows the same text.
                if (lPOSErrorType != null && !lPOSErrorType.equals(POSErrorType.SUCCESS))
                {
                    String pospErrorDesc = lPOSErrorType.getMessage();
                    if (StringUtil2.isNotBlank(pospErrorDesc))
                    {
                    	tWorkActivity.errorMessage = failedString + ":" + pospErrorDesc;
                        failedString = tWorkActivity.errorMessage;
                    }
                }
            }
            else if (bizCode != null)
            {
            	// Without a response, the biz code description replaces errorMessage while
            	// failedString keeps the plain failed text.
            	tWorkActivity.errorMessage = bizCode.getDesc();
            }
            
            // 如果获取不到错误描述
            if (TextUtils.isEmpty(failedString))
            {
                tWorkActivity.dismissProgress();
                // An empty failedString dismisses the progress and puts errorMessage in a dialog;
                // otherwise failedString goes to the device display with a WorkActivityRunnable.
                tWorkActivity.showDialog(tWorkActivity.errorMessage, tWorkActivity.errorDialogListener);
            }else{
            	tWorkActivity.displayOnDevice(failedString, new WorkActivityRunnable(tWorkActivity));
            }
            Logger2.logError(TAG, "onTxnFailed:" + tWorkActivity.errorMessage);
            
            Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, TAG, "onTxnFailed", tWorkActivity.errorMessage);
        }

        @Override
        public final void onNotice(Object container, TxnBizCode bizCode)
        {
            final PosWorkActivity tWorkActivity = (PosWorkActivity) container;
            
                Logger2.logDebug(TAG, "onProgress");
                // A swipe notice starts the shared timer, and a repeat notice starts it again; any
                // other notice, null included, cancels it.
                if (TxnBizCode.POS_SWIPE_CARD_ING.equals(bizCode))
                {
                    if (tWorkActivity.swipeTimer == null)
                    {
                        tWorkActivity.swipeTimer = new SwipeTimer(tWorkActivity, tWorkActivity.swipeTimeoutMs);
                    }
                    tWorkActivity.swipeTimer.start();
                }
                else
                {
                    // other stop
                    if (tWorkActivity.swipeTimer != null)
                    {
                        tWorkActivity.swipeTimer.cancel();
                    }
                }

                String message = (bizCode != null ? bizCode.getDesc() : null);
                // A null or blank description leaves the progress text unchanged.
                if (bizCode == null || StringUtil2.isBlank(message))
                {
                    return;
                }

                Logger2.logDebug(TAG, "onProgress: " + message);

                tWorkActivity.showProgress(message);
        }
    }

    /**
     * 刷卡超时定时器
     */
    static final class SwipeTimer extends CountDownTimer
    {
        /**
         * Activity whose progress dialog, dialogs and device display the timer drives.
         */
        private PosWorkActivity activity;

        /**
         * 定时器
         * @param target 当前的activity
         * @param delayTime 延迟时间
         */
        public SwipeTimer(PosWorkActivity target, long delayTime)
        {
            // Ticks every 1000 ms until delayTime runs out; the activity passes 60000 ms.
            super(delayTime, 1000);
            this.activity = target;
        }

        @Override
        public final void onFinish()
        {
            // On timeout the message is shown in a dialog with errorDialogListener and on the
            // device screen. The sequence ends with the progress dialog dismissed.
            final String message = activity.getString(R.string.posp_swipe_timeout);
            // No result is set and finish is not called here; errorDialogListener gets the user's
            // click on this dialog.
            activity.showDialog(message, activity.errorDialogListener);
            activity.showProgress("刷卡超时");
            activity.displayOnDevice(message, (Runnable) null);
            activity.dismissProgress();
        }

        @Override
        public final void onTick(long millisUntilFinished)
        {
            if (activity.progressDialog != null)
            {
                // Whole seconds left are formatted into posp_swipe, e.g. 59500 ms shows 59.
                activity.progressDialog.setMessage(String.format(activity.getString(R.string.posp_swipe), millisUntilFinished / 1000));
            }
        }
    }

    /** 
     * 取消有异步线程的操作
     */
    @Override
    public void onDestroy()
    {
        // Only a running task is cancelled, with thread interruption; the log records cancel's
        // return value and isCancelled.
        if (txnTask != null && txnTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Logger2.logDebugFormat(TAG, "mPosTxnTask cancel={0}, isCancled={1}", txnTask.cancel(true), txnTask.isCancelled());
        }
        // Clearing the task, cancelling the timer and resetting the TxnHelper lock happen on every
        // destroy, including after the early finish() calls in onMerchantReady.
        txnTask = null;

        if (swipeTimer != null)
        {
            swipeTimer.cancel();
        }

        // 重置
        TxnHelper.resetLock();

        /*
         * Resource close
         */
        if (serviceConnection != null && serviceBound)
        {
            // Unbinds only what onSuccess bound, then clears both fields so the unbind cannot run
            // twice.
            unbindService(serviceConnection);
            serviceConnection = null;
            serviceBound = false;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A HOME press is only logged; the key still goes to the default handling.
        if (KeyEvent.KEYCODE_HOME == keyCode)
        {
            Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, TAG, "onKeyDown", "User has pressed HOME key");
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
