/*
 * Opens SignatureActivity so a recorded transaction can be signed again. It reads the detail
 * screen's TransRecord and copies its card, amount, order, beneficiary, licence, salesman, trace,
 * terminal, reference and employee fields into a Bundle under fixed keys.
 */
package com.zaltedex.mpos.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltedex.mpos.sdk.activity.txn.SignatureActivity;
import com.zaltedex.mpos.sdk.enums.TransactionType;
import com.zaltedex.mpos.sdk.modle.dadi.TransRecord;
import com.zaltedex.mpos.sdk.utils.Logger2;

final class SignButtonClickListener implements View.OnClickListener {
	final QueryRecordDetailActivity activity;

	SignButtonClickListener(QueryRecordDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Logger2.logDebug(activity.tagName, "补签名");
		Intent intent = new Intent(activity,
				SignatureActivity.class);
		TransRecord transRecord = activity.transRecord;
		Bundle bundle = new Bundle();
		// The type is always the SALE code, whatever the record holds.
		bundle.putInt("transType", TransactionType.SALE.getCode());

		// Keys are plain strings that must match the ones SignatureActivity reads; some are lower
		// or camel case and others carry the TRANS_ prefix.
		bundle.putString("card_no", transRecord.cardNum);
		bundle.putString("card_org", transRecord.issName);
		bundle.putString("transAmount", transRecord.orderAmount);

		bundle.putString("TRANS_ORDER_ID", transRecord.orderId);
		bundle
				.putString("TRANS_BENEFICIARY", transRecord.beneficiary);
		bundle.putString("TRANS_CARLICENSE", transRecord.carLicense);
		bundle.putString("TRANS_SALESMAN_NAME",
				transRecord.employeeName);
		bundle.putString("trace_no", transRecord.traceNo);
		bundle.putString("TRANS_TERMINALNO", transRecord.terminalId);
		bundle.putString("referNum", transRecord.referNum);
		bundle.putString("TRANS_EMPLOYEEID", transRecord.employeeID);
		// putExtras copies every bundle entry into the intent's extras.
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
