/*
 * Binds each transaction record to a row showing card number, issuer, amount in yuan, car license,
 * pay status and a formatted pay time.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.modle.dadi.TransRecord;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.util.List;

/**
 * 交易记录列表适配器
 */
public final class TransRecordAdapter extends BaseListAdapter<TransRecord> {
	public TransRecordAdapter(Context context, List<TransRecord> items) {
		super(context, items);
	}

	/**
	 * These fields are overwritten on every bindView call and only hold the views of the row being
	 * bound.
	 */
	private TextView cardNumView 	;
	private TextView issNameView 	;
	private TextView amountView		;
	private TextView timeView		;
	private TextView licenseView	;
	private TextView statusView		;

	@Override
	public int getLayoutId() {
		return R.layout.sdk_item_record;
	}

	@Override
	public View bindView(int pos, View v) {
		TransRecord tr = items.get(pos);

		cardNumView 	= (TextView) v.findViewById(R.id.sdk_tv_card_num);
		issNameView		= (TextView) v.findViewById(R.id.sdk_card_iss_name);
		amountView		= (TextView) v.findViewById(R.id.sdk_tv_pay_money);
		timeView		= (TextView) v.findViewById(R.id.sdk_tv_time);
		licenseView		= (TextView) v.findViewById(R.id.sdk_tv_car_license);
		statusView		= (TextView) v.findViewById(R.id.sdk_tv_status);

		cardNumView.setText(tr.cardNum);
		issNameView.setText("(" + tr.issName + ")");
		amountView.setText(tr.orderAmount + "元");
		licenseView.setText("(" + tr.carLicense + ")");

		// Only the exact status S reads as success; null or any other value shows failure.
		if(tr.payStatus != null && tr.payStatus.equals("S")) {
			statusView.setText("支付成功");
		} else {
			statusView.setText("支付失败");
		}

		// payTime is split by position: characters 0-4, 4-6 and 6-8 are joined with dashes, 8-10
		// and 10-12 with colons, and everything from index 12 follows the last colon, so a
		// 14-character value ends with two digits there.
		if(StringUtil2.isNotBlank(tr.payTime) && tr.payTime.length() >= 12) {
			String dateStr = "";
			String timeStr = "";

			dateStr += tr.payTime.substring(0, 4) + "-"
					+ tr.payTime.substring(4, 6) + "-"
					+ tr.payTime.substring(6, 8);
			timeStr += tr.payTime.substring(8, 10) + ":"
					+ tr.payTime.substring(10, 12) + ":" + tr.payTime.substring(12);
			timeView.setText(dateStr + " " + timeStr);
		}

		return v;
	}
}
