/*
 * Shows a finished card transaction's details on a landscape screen, captures the cardholder's
 * signature and sends it to the server. Intent extras read in onCreate feed both the labels and
 * the upload, and the back key is swallowed so the screen asks for a signature instead of closing.
 * uploadSignature snapshots the signing area, shrinks it, saves it as a JPG named from the sign
 * parameters and posts it with the reference number. submitSign, called with false when the upload
 * throws IOException, notifies TransactionDataManager. It then either sends a signed notify
 * request or offers a retry through RetryListener.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltedex.mpos.sdk.PosSdkManager;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.activity.BaseMPosActivity;
import com.zaltedex.mpos.sdk.dadi.Md5Signer;
import com.zaltedex.mpos.sdk.enums.TransactionType;
import com.zaltedex.mpos.sdk.modle.ValueHolder;
import com.zaltedex.mpos.sdk.network.volley.NetworkClient;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.DateUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;
import com.zaltedex.mpos.sdk.utils.SignFileUtil;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;
import com.zaltedex.mpos.sdk.widget.SignatureView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignatureActivity extends BaseMPosActivity implements SignatureView.OnSignTouchUpListener
{
    private TextView payNumberView;
    
    private TextView salesmanView;
    
    private TextView carLicenseView;
    
    private TextView beneficiaryView;
    
    private TextView cardNumberView;
    
    private TextView cardBankView;
    
    /**
     * Drawing surface: hasSignature gates the upload, and its touch-up listener makes okButton
     * clickable.
     */
    SignatureView signatureView;
    
    private TextView amountView;
    
    private TextView nameView;
    
    private TextView transactionInfoView;
    
    private String cardNo;
    
    private String traceNo;
    
    private String batchNo;
    
    private String orderId;
    
    private String beneficiary;
    
    private String carLicense;
    
    private String salesmanName;
    
    private String terminalNo;
    
    private String merchantName;
    
    private String cardOrg;
    
    private String amount;
    
    /**
     * Reference number from the intent; it is part of the sign file name and the only form field
     * of the upload, which is refused when it is null.
     */
    String referNum;

    private String employeeId;

    /**
     * TransactionType code, UNKNOWN when the extra is missing; it is mapped to the POSP type code
     * for the sign parameters.
     */
    private int transType;

    /**
     * Built by SignFileUtil from batch, trace, terminal, type and reference number; it also serves
     * as the JPG file name.
     */
    private String signData;

    /**
     * Path returned by saveBitmapToJpgFile; null means the save failed.
     */
    private String signFilePath;

    /**
     * Scaled copy of the snapshot that is written to the file.
     */
    private Bitmap signBitmap = null;
    
    // 签名区域的父 View，截图时使用
    private View signatureViewGroup;
    
    /**
     * Made clickable by onSignTouchUp whenever a stroke ends.
     */
    Button okButton;

    /**
     * Retry dialog action: dismisses the dialog and runs uploadSignature again, which takes a new
     * snapshot and saves a new file.
     */
    private final class RetryListener implements DialogInterface.OnClickListener
    {
        public RetryListener()
        {
            super();
        }
    
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
    
            /*
             * retry
             */
            SignatureActivity.this.uploadSignature();
        }
    }
    
    /**
     * Dismisses the dialog and sends the signed notify request again.
     */
    final class NotifyListener implements DialogInterface.OnClickListener
    {
        public NotifyListener()
        {
            super();
        }
    
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            SignatureActivity.this.notifySignResult();
        }
    }
    
    private void notifySignResult()
    {
        showProgress(getString(R.string.passthrough_exchg_posp_send_ing));
        

    	// Every key is put before signing, most with empty values; request time, terminal, order
    	// id and employee id are the only values taken from this screen. Md5Signer signs the map
    	// before signMsg and signType are added, so neither is part of the signed content.
    	Map<String, String> params = new HashMap<String, String>();
	    params.put("charset", "");
	    params.put("exts", "");
	    params.put("currency", "");
	    params.put("reqTime", DateUtils.formatDefault(new Date(System.currentTimeMillis())));
	    params.put("posMerchantId", "");
	    params.put("merchantNo", "");
	    params.put("terminalId", terminalNo);
	    params.put("customerOrderNo", orderId);
	    params.put("orderAmount", "");
	    params.put("realName", "");
	    params.put("employeeID", employeeId);
	    params.put("referNum", "");
	    params.put("RRN", "");
	    params.put("authCode", "");
	    params.put("issuerId", "");
	    params.put("issuerIdView", "");
	    params.put("shortPAN", "");
	    params.put("txnTime", "");
	    params.put("txnType", "");
	    params.put("serialNo", "");
	    params.put("responseCode", "");
	    params.put("signFlag", "true");
	    String signMsg = Md5Signer.sign(params);
	    //参数签名
	    params.put("signMsg", signMsg);
	    params.put("signType", "MD5");
	    // The notify URL is MposConfig's CCIC base URL plus /api/policy/notify.json; the reply
	    // type comes from SignaturePolicyQueryType.
	    String url = MposConfig.getInstance().getCcicUrl() + "/api/policy/notify.json";
	    Logger2.logDebug(tagName,"正在通知签名成功--params:" + params.toString());
	    VolleyController.getInstance().postRequest(url, params, new SignaturePolicyQueryType(this).getType(),
	            new SignatureNotifyCallback(this));
    }
    

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // On back key down a please-sign dialog appears and the event is consumed, so back cannot
        // close the screen; key up and other keys pass through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                showDialog(getResources().getString(R.string.pls_sign));
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Landscape is forced for the signing area; onConfigurationChanged only delegates to the
        // superclass.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Logger2.logDebug(tagName, "onConfigurationChanged");
        setContentView(R.layout.sdk_act_txn_sign);
        
        insuranceInfo = ZalteDexSdk.getInsuranceInfo();
        
        transType = this.getIntent().getIntExtra("transType", TransactionType.UNKNOWN.getCode());
        cardNo = this.getIntent().getStringExtra("card_no");
        cardOrg = this.getIntent().getStringExtra("card_org");
        amount = this.getIntent().getStringExtra("transAmount");
        orderId = this.getIntent().getStringExtra("TRANS_ORDER_ID");
        beneficiary = this.getIntent().getStringExtra("TRANS_BENEFICIARY");
        carLicense = this.getIntent().getStringExtra("TRANS_CARLICENSE");
        salesmanName = this.getIntent().getStringExtra("TRANS_SALESMAN_NAME");
        terminalNo = this.getIntent().getStringExtra("TRANS_TERMINALNO");
        traceNo = this.getIntent().getStringExtra("trace_no");
        batchNo = this.getIntent().getStringExtra("batch_no");
        referNum = this.getIntent().getStringExtra("referNum");
        employeeId = this.getIntent().getStringExtra("TRANS_EMPLOYEEID");
        // The merchant name is the only label value not read from the intent.
        merchantName = merchant.merchantName;

        signatureView = (SignatureView) this.findViewById(R.id.signatureView1);
        signatureView.setSignTouchUpListener(this);
        amountView = (TextView) this.findViewById(R.id.tvPrice);
        nameView = (TextView) this.findViewById(R.id.tv_name);
        cardBankView = (TextView) this.findViewById(R.id.tvCardBankIssuing);
        cardNumberView = (TextView) this.findViewById(R.id.tv_card_number);
        beneficiaryView = (TextView) this.findViewById(R.id.tv_beneficiary);
        carLicenseView = (TextView) this.findViewById(R.id.tv_car_license);
        salesmanView = (TextView) this.findViewById(R.id.tv_salesman);
        okButton = (Button) this.findViewById(R.id.btnOk);
        payNumberView = (TextView) this.findViewById(R.id.tv_pay_number);
        signatureViewGroup = findViewById(R.id.signatureViewGroup);
        transactionInfoView = (TextView) this.findViewById(R.id.transaction_info);
        
        this.findViewById(R.id.btnOk).setOnClickListener(new SignatureConfirmClickListener(this));

        payNumberView.setText(orderId);
        beneficiaryView.setText(beneficiary);
        carLicenseView.setText(carLicense);
        salesmanView.setText(salesmanName);
        cardBankView.setText(cardOrg);
        amountView.setText(amount);
        nameView.setText(merchantName);
        cardNumberView.setText(cardNo);
        // With a blank batch number the line shows trace and terminal only, otherwise batch, trace
        // and terminal; labels and values are joined with no separator.
        if (StringUtil2.isBlank(batchNo))
        {
            transactionInfoView.setText(getResources().getText(R.string.trace_no) + traceNo + getResources().getText(R.string.terminal_no) + terminalNo);
        }
        else
        {
            transactionInfoView.setText(getResources().getText(R.string.batch_no) + batchNo + getResources().getText(R.string.trace_no) + traceNo
                    + getResources().getText(R.string.terminal_no) + terminalNo);
        }
        this.findViewById(R.id.btnReSign).setOnClickListener(new SignatureClearClickListener(this));
    }

    @Override
    protected void onDestroy()
    {
        // please call this to avoid memory leaking
        if (signatureView != null)
        {
            // Recycles the drawn bitmap so its pixels are freed when the screen goes away.
            if (signatureView.getBitmap() != null)
            {
                signatureView.getBitmap().recycle();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSignTouchUp(View v)
    {
        // Each stroke end re-enables OK; nothing in this class disables it again.
        okButton.setClickable(true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logger2.logDebug(tagName, "onStart");
    }
    
    /**
     * 发送签名的核心方法，判断有没有签名，向PostServer发送签名和参数
     * 
     */
    public final void uploadSignature()
    {
        //签名
        if (!signatureView.hasSignature())
        {
            // Without strokes the user only gets a toast, and nothing is saved or sent.
            showToast("请签名后在确认！");
            return;
        }

        String type = TransactionType.getPospTransTypeCode(transType);
        if (StringUtil2.isBlank(batchNo))
        {
            // A blank batch number is replaced by six zeros before the sign parameters are built,
            // and the field keeps that value for later calls.
            batchNo = "000000";
        }
        this.signData = SignFileUtil.buildSignParams(batchNo, traceNo, terminalNo, type, referNum);
        String fileName = signData;

        // Take screen shot
        Bitmap finalBitmap = null;

        // 截屏
        if (signatureViewGroup == null)
        {
            finalBitmap = null;
        }
        else
        {
            // The drawing cache renders the whole signing group, labels included, into
            // finalBitmap.
            signatureViewGroup.setDrawingCacheEnabled(true);
            signatureViewGroup.buildDrawingCache();
            finalBitmap = signatureViewGroup.getDrawingCache();
        }

        // Scaling by 0.35 on both axes shrinks, e.g., a 1000x400 snapshot to 350x140 before
        // saving.
        final float scale = 0.35f;
        Matrix textMatrix = new Matrix();
        textMatrix.postScale(scale, scale);
        // 缩小图片
        signBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), textMatrix, true);

        signFilePath = SignFileUtil.saveBitmapToJpgFile(this.signBitmap, fileName);

        // A failed save shows a dialog and stops before any network call.
        if (signFilePath == null)
        {
            this.showDialog(getString(R.string.sign_file_save_failed));
            return;
        }

        if (this.referNum == null)
        {
            ToastUtils.showToast(this, "签名参考号有误", Toast.LENGTH_SHORT);
            return;
        }

        // The progress stays up while the upload runs; SignatureUploadCallback receives the
        // outcome.
        showProgress(this.getString(R.string.sign_upload_ing));
        Map<String, String> params = new HashMap<String, String>();
        params.put("referenceNo", this.referNum);
        Map<String, String> files = new HashMap<String, String>();
        files.put("file", this.signFilePath);
        //发送到Server

    	String requestUrl = PosSdkManager.getServiceUrl() + "/command/transaction/uploadSignatureDD";
            Logger2.logDebugFormat("SignUpload", "准备上传图片url:{0}", requestUrl);
    	Logger2.logDebugFormat("SignUpload", "准备上传图片...param:{0},currentSignpFullPath:{1}", params.toString(), this.signFilePath);
        try{
        	 File file = new File(signFilePath);
             NetworkClient.FormPart formPart = new NetworkClient.FormPart("referenceNo", referNum);
             // Posts the JPG as part "file", with referenceNo as a form field, to the service URL
             // plus /command/transaction/uploadSignatureDD.
             NetworkClient.upload(requestUrl, new SignatureUploadCallback(this), file, "file", formPart);
         }
         catch (IOException e)
         {
             // If the upload throws IOException, the progress is dismissed and submitSign(false)
             // offers a retry.
             dismissProgress();
             submitSign(false);
             e.printStackTrace();
         }
    }
    
    /**
     * 回执签名参数到PostServer
     * 
     * @param needNotify
     */
    public final void submitSign(boolean needNotify)
    {
        try
        {
            // TransactionDataManager's state is notified with a new empty ValueHolder; a failure
            // there is only logged, and the notify or retry still follows.
            final ValueHolder holder = new ValueHolder();
            TransactionDataManager.getState().notifyChange(holder);
        }
        catch (Exception e)
        {
          Logger2.logException(tagName, e);
        }
        
        // true sends the signed notify; false shows a retry dialog that runs uploadSignature
        // again.
        if (needNotify)
        {
            notifySignResult();

        }
        else
        {
            this.showDialog("连接POSP服务端失败，请重新提交", new RetryListener());
        }
    }

    // 签名上传成功，返回成功结果并关闭页面
    static void finishWithSuccess(SignatureActivity activity)
    {
        // Result 1 tells the caller the signature went through, before the screen closes.
        activity.setResult(1);
        activity.finish();
    }
}
