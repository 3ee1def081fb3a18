/*
 * Shows the single record passed as the TRANS_DATA serializable extra, which
 * RecordItemClickListener supplies, and finishes with a toast when it is missing. Each record
 * field is copied into its own TextView. payStatus becomes a success or failure label, and payTime
 * is split into a date and a time. The re-sign button is wired to SignButtonClickListener but set
 * to GONE here. A SetFlagHolder event hides it again.
 */
package com.zaltedex.mpos.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.event.SetFlagHolder;
import com.zaltedex.mpos.sdk.modle.dadi.TransRecord;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class QueryRecordDetailActivity extends BaseActivity {

	private TextView beneficiaryView;
	private TextView orderIdView;
	private TextView verificationCodeView;
	private TextView carLicenseView;
	private TextView salesmanView;
	private TextView serialNumberView;
	private TextView payMoneyView;
	private TextView payTimeView;
	private TextView payStatusView;
	private TextView issNameView;
	private TextView cardNumView;

	private Button signButton;
	/**
	 * Package-private so SignButtonClickListener can read the record when building the signature
	 * intent.
	 */
	TransRecord transRecord;
	private boolean paySuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSerializableExtra returns null when the extra is absent, which the next check
		// handles.
		transRecord = (TransRecord) this.getIntent().getSerializableExtra("TRANS_DATA");
		if (transRecord == null) {
			Logger2.logError(tagName, "transRecord null");
			ToastUtils.showToast(this, "该订单信息无效", 1);
			finish();
			return;
		}
		
		// Registration happens only after the record is known to be present, so the early finish
		// path never subscribes.
		EventBus.getDefault().register(this);
		Logger2.logDebug(tagName, transRecord.toString());
		setContentView(R.layout.sdk_act_query_record_detail);
		orderIdView = (TextView) findViewById(R.id.sdk_tv_order_id);
		verificationCodeView = (TextView) findViewById(R.id.sdk_tv_verification_code);
		beneficiaryView = (TextView) findViewById(R.id.sdk_tv_beneficiary);
		carLicenseView = (TextView) findViewById(R.id.sdk_tv_car_license);
		salesmanView = (TextView) findViewById(R.id.sdk_tv_salesman);
		serialNumberView = (TextView) findViewById(R.id.sdk_tv_serials_number);
		payMoneyView = (TextView) findViewById(R.id.sdk_tv_pay_money);
		payStatusView = (TextView) findViewById(R.id.sdk_tv_pay_status);
		payTimeView = (TextView) findViewById(R.id.sdk_tv_pay_time);
		issNameView = (TextView) findViewById(R.id.sdk_tv_iss_name);
		cardNumView = (TextView) findViewById(R.id.sdk_tv_card_num);
		signButton = (Button) findViewById(R.id.sdk_bt_make_signature);
		beneficiaryView.setText(transRecord.beneficiary);
		orderIdView.setText(transRecord.orderId);
		verificationCodeView.setText(transRecord.verificationCode);
		carLicenseView.setText(transRecord.carLicense);
		salesmanView.setText(transRecord.employeeName);
		serialNumberView.setText(transRecord.traceNo);
		payMoneyView.setText(transRecord.orderAmount);
		issNameView.setText(transRecord.issName);
		cardNumView.setText(transRecord.cardNum);
		String payStatus = transRecord.payStatus;
		// Only the exact string "S" counts as success; null, blank or any other code, including
		// lowercase "s", shows the failure label.
		if (payStatus!=null && payStatus.equals("S")) {
			payStatusView.setText("支付成功");
			paySuccess = true;
		} else {
			payStatusView.setText("支付失败");
			paySuccess = false;
		}
		// payTime is read by position: characters 0 to 3, 4 to 5 and 6 to 7 form the date, 8 to 9
		// and 10 to 11 the hour and minute, and everything from index 12 on follows the second
		// colon. The length check keeps substring(10, 12) in range; with exactly 12 characters the
		// tail is empty, so the text ends in a colon. A shorter or blank value leaves the view's
		// layout text unchanged.
		if (StringUtil2.isNotBlank(transRecord.payTime) && transRecord.payTime.length() >= 12) {
			String dateStr = transRecord.payTime.substring(0, 4) + '-' + transRecord.payTime.substring(4, 6) + '-'
					+ transRecord.payTime.substring(6, 8);
			String timeStr = transRecord.payTime.substring(8, 10) + ':' + transRecord.payTime.substring(10, 12) + ':'
					+ transRecord.payTime.substring(12);
			payTimeView.setText(dateStr + ' ' + timeStr);
		}
		Logger2.logDebug("dev_tester", "签名上传标示位:"+transRecord.signFlag);
		signButton.setVisibility(View.GONE);
		// The listener is attached whatever the visibility, so it only takes effect while the
		// button is shown.
		signButton.setOnClickListener(new SignButtonClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 收到通知后隐藏补签名按钮
	 */
	public void onEventMainThread(SetFlagHolder flag) {
		if (flag.enabled) {
			// The guard keeps the handler from failing if signButton has not been looked up.
			if (signButton != null) {
				signButton.setVisibility(View.GONE);
			}
		}
	}
}
