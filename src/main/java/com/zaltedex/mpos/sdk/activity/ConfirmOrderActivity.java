/*
 * Shows the policy held by ZalteDexSdk.getInsuranceInfo(), sends it signed to the policy check
 * endpoint, and enables the confirm button only when that check succeeds. On success,
 * PolicyQueryCallback first hands the returned terminal and merchant data to checkReversalRecord.
 * That method configures PosSdkManager and, when a pending transaction file exists for that
 * terminal, asks the trade query endpoint about it. The same data then goes to handleTradeStatus,
 * which closes with PAY_SUCCESS, opens SignatureActivity, or does nothing. Confirming writes the
 * chosen payor into the shared insuranceInfo and moves on to SwipCardPrepareActivity, and an
 * enabled ClearFlagHolder event also closes the page with PAY_SUCCESS.
 */
package com.zaltedex.mpos.sdk.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.PosSdkManager;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.activity.txn.SignatureActivity;
import com.zaltedex.mpos.sdk.dadi.Md5Signer;
import com.zaltedex.mpos.sdk.dadi.PolicyQueryResponse;
import com.zaltedex.mpos.sdk.dadi.PosQueryResponse;
import com.zaltedex.mpos.sdk.enums.TradeStatusEnum;
import com.zaltedex.mpos.sdk.enums.TransactionType;
import com.zaltedex.mpos.sdk.event.ClearFlagHolder;
import com.zaltedex.mpos.sdk.modle.CustomModel;
import com.zaltedex.mpos.sdk.modle.DataRecord;
import com.zaltedex.mpos.sdk.modle.User;
import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.utils.DateUtils;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;
import com.zaltedex.mpos.sdk.utils.PermissionHelper;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 保单支付确认页：校验保单信息后进入刷卡流程。
 */
public class ConfirmOrderActivity extends BaseMPosActivity implements View.OnClickListener {
    /**
     * Single callback instance, created in onCreate and passed to the policy check request.
     */
    private PolicyQueryCallback queryCallback;
    /**
     * True when ZalteDexSdk held no policy; then the fields stay blank, no check is sent and the
     * confirm button stays disabled.
     */
    private boolean insuranceInfoMissing;
    private Button confirmButton;
    private EditText payorInput;
    private RelativeLayout payorLayout;
    private RelativeLayout checkOkLayout;
    private RelativeLayout checkFailLayout;
    private TextView checkFailText;
    private boolean checkPassed;
    private ImageView switchImage;
    /**
     * When true the salesman's name is used as payor and the manual payor input is hidden; starts
     * false, so the typed payor is used until the switch is tapped.
     */
    private boolean salesmanSelected = false;

    //返回支付成功结果并关闭当前页
    private void postDeviceDisconnectEvent() {
        // Reached both from handleTradeStatus for an already paid policy and from an enabled
        // ClearFlagHolder event, so both paths end with the same PAY_SUCCESS result for the
        // caller.
        setResult(ZalteDexSdk.RESULT.PAY_SUCCESS);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.logDebug(tagName, "onActivityResult");
    }

    @Override
    public void onClick(View v) {
        // The confirm button is only enabled by a successful policy check, and that check is only
        // sent when insuranceInfo was present, so insuranceInfo is non-null in this branch.
        if (v == confirmButton) {
            // The salesman name is used when the switch is selected, otherwise the trimmed typed
            // text, which may be empty.
            String payor = salesmanSelected ? insuranceInfo.salesmanName : payorInput.getText().toString().trim();
            // The payor is written into the shared insuranceInfo object rather than passed through
            // the Intent.
            insuranceInfo.payor = payor;
            Intent intent = new Intent(this, SwipCardPrepareActivity.class);
            startActivity(intent);
        } else if (v == switchImage) {
            // Icon and input visibility are set from the old state before the flag flips, so
            // turning the switch on hides the payor input and turning it off shows it again.
            if (!salesmanSelected) {
                switchImage.setImageDrawable(getResources().getDrawable(R.drawable.sdk_select_on));
                payorLayout.setVisibility(View.GONE);
            } else {
                switchImage.setImageDrawable(getResources().getDrawable(R.drawable.sdk_select_off));
                payorLayout.setVisibility(View.VISIBLE);
            }
            salesmanSelected = !salesmanSelected;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so ClearFlagHolder events reach onEvent
        // for the whole lifetime of the page.
        EventBus.getDefault().register(this);
        setContentView(R.layout.sdk_act_confirm_order);
        closeDevice();

        // Must run before the views are filled, because it sets insuranceInfo, which every later
        // step reads.
        insuranceInfoMissing = checkInsuranceInfo();
        queryCallback = new PolicyQueryCallback();
        TextView tvPayNumber = (TextView) findViewById(R.id.sdk_tv_pay_number);
        TextView tvVerificationCode = (TextView) findViewById(R.id.sdk_tv_verification_code);
        TextView tvBeneficiary = (TextView) findViewById(R.id.sdk_tv_beneficiary);
        TextView tvCarLicense = (TextView) findViewById(R.id.sdk_tv_car_license);
        TextView tvPayMoney = (TextView) findViewById(R.id.sdk_tv_pay_money);
        TextView tvSalesman = (TextView) findViewById(R.id.sdk_tv_salesman);
        checkFailText = (TextView) findViewById(R.id.sdk_tv_check_fail);
        confirmButton = (Button) findViewById(R.id.sdk_bt_confirm);
        confirmButton.setOnClickListener(this);
        // Stays disabled until PolicyQueryCallback.onSuccess enables it.
        confirmButton.setEnabled(false);
        checkOkLayout = (RelativeLayout) findViewById(R.id.sdk_rl_check_ok);
        checkFailLayout = (RelativeLayout) findViewById(R.id.sdk_rl_check_fail);
        payorLayout = (RelativeLayout) findViewById(R.id.sdk_rl_payor);
        payorInput = (EditText) findViewById(R.id.sdk_et_payor);
        payorInput.addTextChangedListener(new EmptyTextWatcher());
        this.switchImage = (ImageView) findViewById(com.zaltedex.mpos.sdk.R.id.sdk_iv_switch);
        switchImage.setOnClickListener(this);
        if (!insuranceInfoMissing) {
            tvPayNumber.setText(insuranceInfo.orderId);
            tvVerificationCode.setText(insuranceInfo.verificationCode);
            tvBeneficiary.setText(insuranceInfo.beneficiary);
            tvCarLicense.setText(StringUtil2.nullToEmpty(insuranceInfo.carLicense));
            String psMoney = insuranceInfo.money + " RMB";
            tvPayMoney.setText(psMoney);
            tvSalesman.setText(insuranceInfo.salesmanName);
        }

        // This progress is dismissed by either callback, or straight away below when there is no
        // policy.
        showProgress("校验保单中");
        if (!insuranceInfoMissing) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("reqTime", insuranceInfo.getDate());
            map.put("customerOrderNo", insuranceInfo.orderId);
            map.put("orderAmount", insuranceInfo.money);
            map.put("employeeID", insuranceInfo.salesmanId);
            // Keys without a value here are still sent as empty strings, and nullToEmpty keeps the
            // optional fields from being null, so the signed map always has the same key set.
            map.put("charset", "");
            map.put("exts", "");
            map.put("merchantNo", "");
            map.put("posMerchantId", "");
            map.put("employeeName", StringUtil2.nullToEmpty(insuranceInfo.salesmanName));
            map.put("carLicense", StringUtil2.nullToEmpty(insuranceInfo.carLicense));
            map.put("verificationCode", StringUtil2.nullToEmpty(insuranceInfo.verificationCode));
            map.put("beneficiary", StringUtil2.nullToEmpty(insuranceInfo.beneficiary));
            // The signature covers only the entries added so far; signMsg and signType are added
            // afterwards and so are not part of what is signed, and moving them above this line
            // would change the signature.
            final String sign = Md5Signer.sign(map);
            map.put("signMsg", sign);
            map.put("signType", "MD5");

            Logger2.logDebug(tagName, "request param:" + map.toString());

            String url = MposConfig.getInstance().getCcicUrl() + "/api/policy/checkQuery.json";
            // The response is parsed into PolicyQueryResponse using the type from
            // PolicyQueryResponseType and delivered to queryCallback.
            VolleyController.getInstance().postRequest(url, map, new PolicyQueryResponseType(this).getType(), queryCallback);
        } else {
            dismissProgress();
            checkPassed = false;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus for posted ClearFlagHolder events; only an enabled flag closes the page,
     * and a disabled one is ignored.
     */
    public void onEvent(ClearFlagHolder flag) {
        if (flag.enabled) {
            Logger2.logDebug(tagName, "isPaySuccess : "+flag.enabled);
            postDeviceDisconnectEvent();
        }
    }

    private PermissionHelper permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper is created in onStart, so this relies on onStart having run before any
        // permission result arrives.
        permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }


    //6.0 以上请求位置和存储权限
    @Override
    protected void onStart() {
        super.onStart();
        // Recreated on each start, so onRequestPermissionsResult always talks to the most recent
        // helper.
        permissionHelper = new PermissionHelper(this);
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            permissionHelper.requestPermissions(permissions, new ConfirmOrderEmptyTask(this));
        }
    }

    //根据保单查询结果中的交易状态决定后续流程
    private void handleTradeStatus(PolicyQueryResponse data) {
        // A null response does nothing at all; a response without posQueryResponse falls through
        // to ERROR, which is also a no-op.
        if (data != null) {
            TradeStatusEnum tradeStatus = null;
            PosQueryResponse posQueryResponse = data.posQueryResponse;
            if (posQueryResponse != null) {
                String respCode = posQueryResponse.getRespCode();
                boolean confirmOrder = false;
                if (respCode != null) {
                    if (respCode.equals("00")) {
                        confirmOrder = true;
                    }
                }
                String orderStatus = posQueryResponse.getTxConfirmStatus();
                boolean paid = false;
                if (orderStatus != null) {
                    if (orderStatus.equals("1")) {
                        paid = true;
                    }
                }
                // Two flags are packed into two decimal digits: tens for respCode "00", units for
                // txConfirmStatus "1". So "00" with status "0" gives 10, both matching gives 11
                // and neither gives 0; a null from getEnumTypeByCode falls back to ERROR below.
                tradeStatus = TradeStatusEnum.getEnumTypeByCode(((confirmOrder ? 1 : 0) * 10) + (paid ? 1 : 0));
            }
            if (tradeStatus == null) {
                tradeStatus = TradeStatusEnum.ERROR;
            }
            Logger2.logDebug(tagName, "tradeStatus:" + tradeStatus.getDesc());
            // Only SUCCESS and SIGN lead anywhere; ERROR and any other status leave the page as it
            // is.
            switch (tradeStatus) {
                case ERROR:
                    break;
                case SUCCESS:
                    postDeviceDisconnectEvent();
                    break;
                case SIGN:
                    Intent intent = new Intent(this, SignatureActivity.class);
                    Bundle bundle = null;
                    if (data != null) {
                        PosQueryResponse posQueryResponseResult = data.posQueryResponse;
                        // The signature screen is only opened when a merchant order number is
                        // present; otherwise no bundle is built and a device_unknown toast is
                        // shown instead.
                        if (posQueryResponseResult != null && posQueryResponseResult.getMerchantOrderNo() != null) {
                            bundle = new Bundle();
                            bundle.putString("batch_no", posQueryResponseResult.getTermBatchNo());
                            bundle.putString("trace_no", posQueryResponseResult.getTermTraceNo());
                            bundle.putString("transAmount", data.orderAmount);
                            bundle.putInt("transType", TransactionType.SALE.getCode());
                            String cardNo = posQueryResponseResult.getShortPan();
                            if (cardNo != null) {
                                // Pans of ten or more characters get "***" inserted after the
                                // first six and nothing is removed, so "1234567890" becomes
                                // "123456***7890"; shorter values pass unchanged and a null pan
                                // becomes an empty string.
                                if (cardNo.length() >= 10) {
                                    cardNo = cardNo.substring(0, 6) + "***" + cardNo.substring(6, cardNo.length());
                                }
                            } else {
                                cardNo = "";
                            }
                            bundle.putString("card_no", cardNo);
                            bundle.putString("card_org", posQueryResponseResult.getIssuerCode());
                            bundle.putString("referNum", posQueryResponseResult.getId());
                            // originalAmount comes from the local policy, while transAmount above
                            // comes from the response's orderAmount.
                            bundle.putString("originalAmount", insuranceInfo.money);
                            //订单号
                            bundle.putString("TRANS_ORDER_ID", insuranceInfo.orderId);
                            bundle.putString("TRANS_BENEFICIARY", insuranceInfo.beneficiary);
                            bundle.putString("TRANS_CARLICENSE", StringUtil2.nullToEmpty(insuranceInfo.carLicense));
                            bundle.putString("TRANS_SALESMAN_NAME", insuranceInfo.salesmanName);
                            bundle.putString("TRANS_TERMINALNO", posQueryResponseResult.getTerminalId());
                            bundle.putString("TRANS_EMPLOYEEID", insuranceInfo.salesmanId);
                        }
                    }
                    if (bundle != null) {
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        showToastResource(R.string.device_unknown);
                    }

                    break;
            }
        }

    }

    /**
     * Reloads insuranceInfo from ZalteDexSdk and returns true when there is none, in which case no
     * fields are filled and no check is sent.
     */
    @Override
    protected final boolean checkInsuranceInfo() {
        insuranceInfo = ZalteDexSdk.getInsuranceInfo();
        return insuranceInfo == null;
    }

    //保存终端配置后进入冲正检查流程
    private void checkReversalRecord(PolicyQueryResponse data) {
        // The User is only an intermediate: fields not set here, such as authId, account and the
        // admin flag, are copied into the CustomModel with whatever a fresh User holds.
        DataRecord record = new DataRecord();
        User user = new User();
        user.parameters = new User.Parameters();

        user.merchantName = data.merchantName;
        user.deviceId = data.deviceID;
        user.terminalId = data.terminalId;
        user.merchantId = data.merchantNo;
        user.posMerchantId = data.posMerchantId;
        // pospUrl and bakPospUrl travel through parameters.value and parameters.key and end up in
        // record.name and record.code below.
        user.parameters.value = data.pospUrl;
        user.parameters.key = data.bakPospUrl;
        user.deviceModel = "3";

        CustomModel model = new CustomModel();
        model.authId = user.authId;
        model.loginAccount = user.getAccount();
        model.isAdmin = user.isAdmin();
        model.deviceId = user.deviceId;
        model.deviceType = user.deviceModel;
        model.terminalNo = user.terminalId;
        model.terminalStatus = user.terminalStatus;
        model.merchantNo = user.merchantId;
        model.merchantName = user.merchantName;
        model.posMerchantID = user.posMerchantId;
        model.salesType = user.salesType;
        model.storeName4Print = user.storeName;

        record.model = model;
        record.enabled = user.forceElceSign;

        final User.Parameters parameters = user.parameters;
        // parameters was assigned just above, so this branch always runs here.
        if (parameters != null) {
            model.printComment = parameters.type;
            record.name = parameters.value;
            record.code = parameters.key;
        }
        // The SDK is configured before the transaction file is checked, so this happens even when
        // no query follows.
        PosSdkManager.getInstance().configure(record);

        final String terminalNo = data.terminalId;

        //检查冲正流水文件
        showDefaultProgress();
        // The first line of this terminal's transaction file decides the path: when it is empty
        // the check ends here with the progress dismissed.
        if (!StringUtil2.isNotEmpty(FileUtils2.readFirstLine(FileUtils2.getTransFilePath(terminalNo)))) {
            Logger2.logDebug("reversalCheck", "没有冲正文件：" + terminalNo);
            dismissProgress();
            return;
        }

        Logger2.logDebug("reversalCheck", "存在冲正文件，则到后台检查该笔交易是否成功：" + terminalNo);
        // The file's first line holds a Request serialised as JSON; it is read again here and
        // parsed with Gson.
        String requestJson = FileUtils2.readFirstLine(FileUtils2.getTransFilePath(terminalNo));
        Gson gson = new Gson();
        Request reversalRequest = gson.fromJson(requestJson, Request.class);

        Map<String, String> map = new HashMap<String, String>();
        map.put("charset", "UTF-8");
        map.put("customerOrderNo", reversalRequest.getOutsideOrderId());
        map.put("exts", "");
        map.put("merchantNo", "");
        map.put("posMerchantId", reversalRequest.getMerchantId());
        map.put("reqTime", DateUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        // Start and end time are both "20" followed by the stored batch number, so the query
        // covers that single value.
        map.put("txnEndTime", ("20" + reversalRequest.getBatchNo()));
        map.put("txnStartTime", ("20" + reversalRequest.getBatchNo()));
        // Signed before signMsg, signFlag and signType are added, so those three stay outside the
        // signature.
        final String securityString = Md5Signer.sign(map);
        map.put("signMsg", securityString);
        map.put("signFlag", "true");
        map.put("signType", "MD5");

        String url = MposConfig.getInstance().getCcicUrl() + "/api/trade/query.json";
        Logger2.logDebug("reversalCheck", "request url:" + url);
        Logger2.logDebug("reversalCheck", "request param:" + map.toString());
        // The response is parsed as a list using PosQueryResponseListType and handed, with the
        // terminal number, to ReversalCheckCallback.
        VolleyController.getInstance().postRequest(url, map, new PosQueryResponseListType(this).getType(), new ReversalCheckCallback(this, terminalNo));
    }

    /**
     * Success and failure each set the button, the ok and fail panels and the progress together,
     * so these always agree after the check.
     */
    final class PolicyQueryCallback implements ResultCallback<PolicyQueryResponse> {

        @Override
        public final void onSuccess(ResponseResult<PolicyQueryResponse> result) {
            Logger2.logDebugFormat(tagName, "保单验证成功 result:{0}", result.getData().toString());
            //保单验证成功后检查冲正记录，再按交易状态处理
            confirmButton.setEnabled(true);
            checkFailLayout.setVisibility(View.GONE);
            checkOkLayout.setVisibility(View.VISIBLE);
            checkPassed = true;
            dismissProgress();

            // Order matters: the reversal check configures PosSdkManager from this data before
            // handleTradeStatus may open SignatureActivity or close the page.
            checkReversalRecord(result.getData());
            handleTradeStatus(result.getData());
        }

        @Override
        public final void onFailure(ResponseResult<PolicyQueryResponse> result) {
            Logger2.logDebugFormat(tagName, "保单验证失败:{0} ", result.getErrorMsg());
            // Without an error message no toast is shown and the fail text is set to an empty
            // string.
            String reason = "";
            if (result.getErrorMsg() != null) {
                ToastUtils.show(ConfirmOrderActivity.this, result.getErrorMsg(), Toast.LENGTH_SHORT);
                reason = "支付订单异常,不能支付。" + result.getErrorMsg();
            }
            confirmButton.setEnabled(false);
            checkOkLayout.setVisibility(View.GONE);
            checkFailLayout.setVisibility(View.VISIBLE);
            dismissProgress();
            checkPassed = false;
            checkFailText.setText(reason);
        }
    }

    final class EmptyTextWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }
}
