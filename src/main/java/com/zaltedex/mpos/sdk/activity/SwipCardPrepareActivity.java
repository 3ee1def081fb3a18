/*
 * Prepares a card payment once BaseMPosInitedActivity reports the merchant ready through
 * onMerchantReady. That method fills in merchant, terminal and device details and reconnects
 * automatically when a device was saved before. The confirm button is disabled until an enabled
 * FlagHolder arrives; a disabled one turns it off again. Tapping the status row opens
 * DeviceLinkModeSelectActivity, whose audio or Bluetooth choice ends in that same event, and
 * confirm starts PosActivity for a result. An enabled ClearFlagHolder closes the screen.
 */
package com.zaltedex.mpos.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.activity.txn.PosActivity;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.event.ClearFlagHolder;
import com.zaltedex.mpos.sdk.event.FlagHolder;
import com.zaltedex.mpos.sdk.utils.Logger2;

import de.greenrobot.event.EventBus;

public class SwipCardPrepareActivity extends BaseMPosInitedActivity
		implements
			View.OnClickListener {

	private RelativeLayout connectedLayout;
	private TextView isConnectedView;
	private TextView customNameView;
	private TextView terminalIdView;
	private Button confirmButton;
	private TextView deviceNumberView;

	@Override
	public final void onMerchantReady() {
		setContentView(R.layout.sdk_act_swip_card);
		confirmButton = (Button) findViewById(R.id.sdk_bt_confirm);
		isConnectedView = (TextView) findViewById(R.id.sdk_tv_is_connected);
		customNameView = (TextView) findViewById(R.id.sdk_tv_custom_name);
		terminalIdView = (TextView) findViewById(R.id.sdk_tv_terminal_id);
		connectedLayout = (RelativeLayout) findViewById(R.id.sdk_rl_is_connected);
		deviceNumberView = (TextView) findViewById(R.id.sdk_tv_device_number);

		customNameView.setText(merchant.merchantName);
		terminalIdView
				.setText(merchant.merchantName + "(" + merchant.terminalNo + ")");
		deviceNumberView.setText(merchant.deviceId);
		// Stays disabled until an enabled FlagHolder arrives in onEventMainThread.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		connectedLayout.setOnClickListener(this);
		// The link mode for automatic reconnection comes from the model held by the DeviceManager
		// singleton.
		if (hasSavedDevice()) {
			// 读取保存的关联设备信息，如果连接成功过,自动连接
			Logger2.logDebug(tagName,"曾经连接过,自动连接");
			// 自动连接之前保存的设备
			detectDevice(DeviceManager.getInstance().getDeviceModel()
					.getLinkMode());
		} else {
			// 未连接过,手动连接
			Logger2.logDebug(tagName,"未连接过,手动连接");
			isConnectedView.setText("未连接");
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity because the activity is the single click listener for
		// both of them.
		if (v == connectedLayout) {// 选择设备连接方式
			Intent intent = new Intent(this, DeviceLinkModeSelectActivity.class);
			this.startActivity(intent);
		} else if (v == confirmButton) {// 进入交易页面
			Intent intent = new Intent(this, PosActivity.class);
			intent.putExtra("INSURANCE_DATA", insuranceInfo);
			// PosActivity receives insuranceInfo, inherited from the base class, and returns under
			// request code 30101.
			startActivityForResult(intent, 30101);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so events arrive for the
		// activity's whole lifetime.
		EventBus.getDefault().register(this);
		if (checkInsuranceInfo()) {
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 交易成功则关闭当前界面,失败则记录日志
	 */
	public void onEvent(ClearFlagHolder flag) {
		// onEvent is delivered on the posting thread, unlike the FlagHolder handler below, which
		// touches views and so runs on the main thread.
		if (flag.enabled) {
			finish();
		}else{
			Logger2.logDebug(tagName,"交易失败.....");
		}
	}
	
	/**
	 * 监听APP与设备的连接事件 ,改变状态
	 */
	public void onEventMainThread(FlagHolder flag) {
		// The same enabled FlagHolder that closes DeviceLinkModeSelectActivity enables the confirm
		// button here.
		if (flag.enabled) {
			// Only the connected branch changes the text colour; the disconnected branch changes
			// the text alone.
			isConnectedView.setTextColor(Color.BLACK);
			isConnectedView.setText("已连接");
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
			isConnectedView.setText("未连接");
		}
	}

}
