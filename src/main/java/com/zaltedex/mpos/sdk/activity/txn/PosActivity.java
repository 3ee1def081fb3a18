/*
 * Runs a card consume (sale) payment for an insurance order and hands the approved result on to a
 * signature screen. Once the merchant is ready, onMerchantReady reads the device, terminal and
 * merchant ids from the session and the amount from insuranceInfo. It starts the trade at once,
 * or, for an audio-linked reader, only once a wired headset is detected, either at start-up or
 * later through setHeadsetState. The MPosTxnTask reports back through TxnCallbackImpl: swipe
 * notices drive a countdown timer, a success posts a signed notification to the server via
 * notifyServer, and a failure reports an error and sets result code 2. goToSignature forwards
 * receipt data to SignatureActivity, and onDestroy cancels the task, resets the transaction lock,
 * stops the timer and unbinds the service.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.activity.BaseMPosInitedActivity;
import com.zaltedex.mpos.sdk.dadi.Md5Signer;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.enums.TransactionType;
import com.zaltedex.mpos.sdk.event.ClearFlagHolder;
import com.zaltedex.mpos.sdk.modle.CardInfo;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.enums.POSErrorType;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.processor.main.TxnFactory;
import com.zaltedex.mpos.sdk.service.connection.MPosServiceConnection;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.txn.MPosTxnTask;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.txn.TxnResultHandler;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;
import com.zaltedex.mpos.sdk.widget.CommonTitleBar;
import com.zaltedex.mpos.sdk.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;

/***
 * 消费交易
 */
public class PosActivity extends BaseMPosInitedActivity {
    /**
     * Amount shown on screen and sent both to the transaction factory and to the signature screen;
     * taken from insuranceInfo.money.
     */
    String amount;
    int transType;
    String couponId;
    String originalAmount;//原始总金额
    private String deviceId;
    private String terminalNo;
    private String merchantId;
    private MPosTxnTask txnTask;
    private TxnResultHandler callback;
    private MPosTxn txn;
    private CommonTitleBar titleBar;
    /**
     * Guards the headset path so the trade starts at most once from it; cleared when the headset
     * is already plugged at start-up or on the first plug-in event.
     */
    private boolean autoStart = true;
    /**
     * Filled by onFail with either the generic failure text, that text plus the POS error message,
     * or the business code description.
     */
    String errorMessage = null;
    SwipeCountDownTimer timer;
    /**
     * Swipe timeout in milliseconds; with the timer's 1000 ms interval the dialog counts down from
     * about 60 seconds.
     */
    private int swipeTimeout = 60 * 1000;// 60s
    /**
     * Issuer name from the bank lookup in notifyServer; goToSignature reads it, so it stays null
     * unless notifyServer ran first.
     */
    String cardOrg;
    /**
     * Together with serviceConnection, only released in onDestroy, and only when both show an
     * active binding.
     */
    private boolean bound;
    private MPosServiceConnection serviceConnection;

    /**
     * Shared by the failure dialog and the swipe-timeout dialog so that dismissing either goes
     * through PosFinishClickListener.
     */
    DialogInterface.OnClickListener dismissListener = new PosFinishClickListener(PosActivity.this);

    /**
     * Builds the consume transaction and starts the async task, or closes the screen with a toast
     * when another trade blocks it or creation fails.
     */
    private void startTrade() {

        Logger2.logDebug("PosActivity", "start to trade.");
        LogCatManager.init(PosActivity.this).stopSend();

        // Proceeds only when the TxnHelper lock is held and no transaction is running; any other
        // combination is treated as busy.
        if (TxnHelper.isLocked() && !TxnHelper.isTxnRunning()) {
            showProgress("正在交易");
            // Only the amount fields, coupon, ids and the insurance order id are supplied; the
            // remaining arguments are passed as null.
            txn = TxnFactory.createConsume(deviceId, terminalNo,
                    amount, merchantId, couponId, originalAmount,
                    null, insuranceInfo.orderId, null, null, null);

            // A null transaction means the factory rejected the request, so the screen closes
            // before any task is created.
            if (txn == null) {
                ToastUtils.show(PosActivity.this, R.string.invalid_transaction_request);
                finish();
                return;
            }
            txnTask = new MPosTxnTask(PosActivity.this, txn, callback);
            // A failure while starting the task closes the screen with a failure toast; the debug
            // logs below still run in that case.
            try {
                txnTask.startTask();
            } catch (Exception e) {
                ToastUtils.showLong(PosActivity.this, R.string.trans_failed);
                finish();
            }
            Logger2.logDebug("PosActivity", "NormalTxn");

            Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "PosActivity", "entryTxn", "NormalTxn price:" + amount + " posMerchantID:" + merchantId);
        } else {
            Logger2.logDebug("PosActivity", "transaction_is_busy");
            ToastUtils.showLong(PosActivity.this, R.string.transaction_is_busy);
            finish();
            return;
        }
    }


    @Override
    public final void onMerchantReady() {
        // When checkInsuranceInfo returns true, the layout is never set and no trade starts.
        if (checkInsuranceInfo()) {
            return;
        }
        setContentView(R.layout.sdk_act_txn_work);
        deviceId = sdkSession.getCustomModel().deviceId;
        terminalNo = sdkSession.getCustomModel().terminalNo;
        merchantId = sdkSession.getCustomModel().posMerchantID;
        Logger2.logDebugFormat("PosActivity", "deviceId:{0},boundTerminalId:{1},merchantId:{2}", deviceId, terminalNo, merchantId);

        titleBar = (CommonTitleBar) findViewById(R.id.sdk_title_bar);

        amount = insuranceInfo.money;
        // Stored only so goToSignature can forward the SALE code in its bundle.
        transType = TransactionType.SALE.getCode();
        couponId = null;
        originalAmount = null;


        ((TextView) findViewById(R.id.tvPrice)).setText(amount);

        titleBar.setTitleText("刷卡");
        // The callback is created before startTrade, which passes it to the task.
        callback = new TxnCallbackImpl(this);

        // Audio-linked readers need the headset jack; other link modes start the trade directly.
        if (DeviceManager.getInstance().getDeviceModel().getLinkMode().isAudio()) {
            AudioManager audioManager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            headsetPlugged = audioManager.isWiredHeadsetOn();
            if (headsetPlugged) {
                autoStart = false;
                startTrade();
            } else {
                ToastUtils.show(PosActivity.this, "请插入刷卡设备", Toast.LENGTH_LONG);
            }
            // The receiver is registered whether or not the headset is present, so later plug or
            // unplug events reach setHeadsetState.
            registerHeadsetReceiver();
        } else {
            startTrade();
        }
    }


    @Override
    public void onDestroy() {
        Logger2.logDebug("PosActivity", "onDestroy..");
        // Works on a local copy so the field is cleared in a single assignment after any cancel.
        MPosTxnTask currentTask = txnTask;
        if (currentTask != null) {
            // Only a running task is cancelled; cancel(true) also allows interruption of its
            // worker thread.
            if (currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                boolean cancled = currentTask.cancel(true);
                Logger2.logDebugFormat("PosActivity", "mPosTxnTask cancel={0}, isCancled={1}", cancled, currentTask.isCancelled());
            }
            currentTask = null;
        }
        this.txnTask = currentTask;
        // Resets the TxnHelper lock that startTrade checks before starting.
        TxnHelper.resetLock();
        if (timer != null) {
            timer.cancel();
        }
        if (serviceConnection != null && bound) {
            unbindService(serviceConnection);
            serviceConnection = null;
            bound = false;
        }
        super.onDestroy();
    }


    @Override
    protected final void setHeadsetState(int state) {
        super.setHeadsetState(state);
        if (!headsetPlugged) {
            ToastUtils.show(PosActivity.this, "请插入刷卡设备", Toast.LENGTH_LONG);
            // On unplug the screen closes only when no transaction is in progress, so a running
            // trade is not abandoned.
            if (!TxnHelper.isTxnRunning()) {
                PosActivity.this.finish();
            }
        } else {
            // On plug-in the trade starts only if it has not been started already.
            if (autoStart) {
                autoStart = false;
                startTrade();
            }
        }
    }


    /**
     * 跳转到签名页面并通知交易成功
     */
    void goToSignature(PospResponse response) {
        if (timer != null) {
            timer.cancel();
        }
        dismissProgress();
        Intent intent = new Intent(this, SignatureActivity.class);
        Bundle bundle;
        // A null response yields no bundle: the signature screen is not opened and a
        // device_unknown toast is shown, yet the result code is still set to 1 and the screen
        // closes.
        if (response == null) {
            bundle = null;
        } else {
            bundle = new Bundle();
            bundle.putString("batch_no", response.getBatchNo());
            bundle.putString("trace_no", response.getTraceNo());
            bundle.putString("transAmount", amount);
            bundle.putInt("transType", transType);
            bundle.putString("transDate", response.getTransDate());
            bundle.putString("transTime", response.getTransTime());
            bundle.putString("card_no", response.getCardNo());
            bundle.putString("card_org", cardOrg);
            bundle.putString("referNum", response.getReferenceNo());
            bundle.putString("couponId", couponId);
            bundle.putString("originalAmount", originalAmount);
            bundle.putString("TRANS_ORDER_ID", insuranceInfo.orderId);
            bundle.putString("TRANS_BENEFICIARY", insuranceInfo.beneficiary);
            bundle.putString("TRANS_CARLICENSE", StringUtil2.nullToEmpty(insuranceInfo.carLicense));
            bundle.putString("TRANS_SALESMAN_NAME", insuranceInfo.salesmanName);
            // Terminal number comes from the merchant object here, not from the session value held
            // in terminalNo.
            bundle.putString("TRANS_TERMINALNO", merchant.terminalNo);
            bundle.putString("TRANS_EMPLOYEEID", insuranceInfo.salesmanId);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showToastResource(R.string.device_unknown);
        }
        // Result code 1 marks this path; onFail sets 2.
        setResult(1);
        ClearFlagHolder holder = new ClearFlagHolder();
        holder.enabled = true;
        // Posts a ClearFlagHolder with enabled true; onFail posts one with enabled false.
        EventBus.getDefault().post(holder);
        finish();
    }


    /***
     * 交易结果的回调
     */
    private static final class TxnCallbackImpl extends
            TxnResultHandler {
        public TxnCallbackImpl(PosActivity activity) {
            super(activity);
        }

        @Override
        public final void onSuccess(Object target, PospResponse result) {
            PosActivity activity = (PosActivity) target;
            Logger2.logDebug("PosActivity", "交易成功");
            Logger2.logDebug("PosActivity", "onTxnSuccess ");
            if (result != null) {
                Logger2.logDebug("PosActivity", "交易response: " + result.toString());
            } else {
                activity.goToSignature(null);
                return;
            }
            activity.notifyServer(result);
        }


        @Override
        public final void onFail(Object target, PospResponse result, TxnBizCode bizCode) {
            PosActivity activity = (PosActivity) target;
            if (bizCode == null) {
                Logger2.logDebug("PosActivity", "onFail: " + "交易失败");
                return;
            }
            Logger2.logDebugFormat("PosActivity", "onFail: {0}", bizCode.getDesc());
            Logger2.logDebug("PosActivity", "onTxnFailed");
            // Example: a response code mapping to a non-success POSErrorType with message M yields
            // the generic failure text, then ":", then M.
            String errorMessageTmp = activity.getString(R.string.trans_failed);
            activity.errorMessage = errorMessageTmp;
            if (result != null) {
                POSErrorType errorMsg = POSErrorType.getByCode(result.getResponseCode());
                if (errorMsg != null && !errorMsg.equals(POSErrorType.SUCCESS)) {
                    String errorMsgStr = errorMsg.getMessage();
                    if (StringUtil2.isNotBlank(errorMsgStr)) {
                        activity.errorMessage = errorMessageTmp + ":" + errorMsgStr;
                        errorMessageTmp = activity.errorMessage;
                    }
                }
            } else {
                // Without a response, errorMessage becomes the business code description, while
                // errorMessageTmp keeps the generic text.
                if (bizCode != null) {
                    activity.errorMessage = bizCode.getDesc();
                }
            }
            // errorMessageTmp starts as the trans_failed string, so the dialog branch runs only
            // when that text is empty; otherwise the text goes to the device with a
            // PosActivityRunnable to follow.
            if (TextUtils.isEmpty(errorMessageTmp)) {
                activity.dismissProgress();
                activity.showDialog(activity.errorMessage, activity.dismissListener);
            } else {
                activity.displayOnDevice(errorMessageTmp, new PosActivityRunnable(activity));
            }

            if (activity.timer != null) {
                activity.timer.cancel();
            }
            activity.setResult(2);
            ClearFlagHolder holder = new ClearFlagHolder();
            holder.enabled = false;
            EventBus.getDefault().post(holder);

            Logger2.logError("PosActivity", "onTxnFailed:" + activity.errorMessage);
        }


        @Override
        public final void onNotice(Object target, TxnBizCode bizCode) {
            PosActivity activity = (PosActivity) target;
            Logger2.logDebug("PosActivity", "onProgress");
            if (TxnBizCode.POS_SWIPE_CARD_ING.equals(bizCode)) {
                // A single timer is created lazily and reused across later swipe notices.
                if (activity.timer == null) {
                    activity.timer = new SwipeCountDownTimer(activity, activity.swipeTimeout);
                }
                activity.timer.start();
            } else {
                if (activity.timer != null) {
                    activity.timer.cancel();
                }
            }
            if (bizCode != null) {
                String msg = bizCode.getDesc();
                if (!StringUtil2.isBlank(msg)) {
                    Logger2.logDebug("PosActivity", "onProgress: " + msg);
                    activity.showProgress(msg);
                }
            }

        }

    }

    /**
     * Dismisses its dialog and then sends the stored result to the server.
     */
    final class PospResultClickListener implements DialogInterface.OnClickListener {
        PospResponse result;

        public PospResultClickListener(PospResponse result) {
            this.result = result;
        }


        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            notifyServer(result);
        }
    }


    /**
     * Static, with an explicit activity field, so the activity reference is visible rather than
     * captured implicitly.
     */
    final static class SwipeCountDownTimer extends CountDownTimer {

        private PosActivity activity;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         */
        public SwipeCountDownTimer(PosActivity activity, long millisInFuture) {
            super(millisInFuture, 1000);
            this.activity = activity;
        }

        @Override
        public final void onFinish() {
            String title = activity.getString(R.string.posp_swipe_timeout);
            activity.showDialog(title, activity.dismissListener);
            activity.showProgress("刷卡超时");
            activity.displayOnDevice(title, (Runnable) null);
            activity.dismissProgress();
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            LoadingDialog dialog = activity.progressDialog;
            if (dialog != null) {
                dialog.setMessage(String.format(activity.getString(R.string.posp_swipe), millisUntilFinished / 1000));
            }
        }
    }


    /**
     * 服务器交易
     */
    private void notifyServer(final PospResponse pospresponse) {
        String serverUrl;
        HashMap<String, String> params = new HashMap<String, String>();

        // The issuer name and number come from a bank lookup keyed on the response's card
        // organization; both fall back to "未知" when the lookup fails.
        CardInfo card = TxnHelper.getBankInfo(pospresponse.getCardOrg());

        String issuerId = "未知";
        if (card != null) {
            cardOrg = card.issName;
            issuerId = card.issNo;
        } else {
            cardOrg = "未知";
        }
        // Empty values are still included so these keys take part in the signature.
        params.put("charset", "");
        params.put("exts", "");
        params.put("currency", "");

        params.put("reqTime", insuranceInfo.getDate());//请求时间
        params.put("posMerchantId", merchant.posMerchantID);//商户号
        params.put("merchantNo", merchant.merchantNo);//商户号
        params.put("terminalId", merchant.terminalNo);//终端号码
        params.put("customerOrderNo", insuranceInfo.orderId);//交易流水号
        params.put("orderAmount", insuranceInfo.money);//订单金额
        params.put("realName", insuranceInfo.payor);//姓名
        params.put("employeeID", insuranceInfo.salesmanId);//代理人工号
        params.put("RRN", insuranceInfo.orderId);
        String auth = pospresponse.getAuthCode().trim();
        if (auth.length() <= 0) {
            auth = "j329482939";
        }

        params.put("authCode", auth);
        params.put("issuerId", issuerId);
        params.put("txnType", TransCode.CONSUME.getTransType());
        params.put("issuerIdView", cardOrg);
        params.put("shortPAN", pospresponse.getCardNo());
        // Only the year comes from the device clock; the date and time parts come from the
        // response.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String txnTime = year + pospresponse.getTransDate() + pospresponse.getTransTime();
        Logger2.logDebug("txnDebug", "txnTime:" + txnTime.toString());
        params.put("txnTime", txnTime);
        params.put("serialNo", pospresponse.getTraceNo());
        params.put("responseCode", "S");
        params.put("referNum", pospresponse.getReferenceNo());
        params.put("signFlag", "");
        // The signature covers every entry added so far; signMsg and signType are added afterwards
        // and stay outside it.
        String sign = Md5Signer.sign(params);
        params.put("signMsg", sign);
        params.put("signType", "MD5");
        Logger2.logDebug("PosActivity", "request param:" + params.toString());

        serverUrl = MposConfig.getInstance().getCcicUrl() + "/api/policy/notify.json";

        PosPolicyQueryType type = new PosPolicyQueryType(PosActivity.this);

        // The outcome is handled by InsuranceNotifyCallback, which receives this activity and the
        // original response.
        VolleyController.getInstance().postRequest(serverUrl, params, type.getType(), new InsuranceNotifyCallback(this, pospresponse));
    }

}
