/*
 * Lists the two device link modes, audio first and then Bluetooth, through a DeviceSettingAdapter,
 * and acts on the mode the user picks. The adapter gets the activity's handler, and a pick comes
 * back to SelectModeHandler as message 20102 with the chosen mode in obj. Bluetooth opens
 * DeviceBluetoothSettingActivity for a result. Audio stores a new DeviceModel in the DeviceManager
 * singleton and starts detection at once. An enabled FlagHolder posted on the EventBus closes the
 * screen; it is registered in onCreate and unregistered in onDestroy.
 */
package com.zaltedex.mpos.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.adapter.DeviceSettingAdapter;
import com.zaltedex.mpos.sdk.adapter.model.DeviceLinkModeListItem;
import com.zaltedex.mpos.sdk.adapter.model.ListItem;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.handler.SafeHandler;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;
import com.zaltedex.mpos.sdk.event.FlagHolder;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 用户选择 设备的连接方式的activity
 * 目前有bluetooth 和audio 两种 
 */
public class DeviceLinkModeSelectActivity extends BaseMPosActivity {

	private ListView deviceListView;
	private DeviceSettingAdapter deviceLinkModeAdapter;
	/**
	 * SafeHandler takes the activity in its constructor and hands it back to handleMessage as the
	 * Object context, so the static nested class holds no implicit reference to the outer
	 * instance.
	 */
	private Handler handler = new SelectModeHandler(this);
	/**
	 * Package-private so SelectModeHandler can read it when it builds the intent or the
	 * DeviceModel.
	 */
	DeviceTypeEnum deviceType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.sdk_act_device_link_mode_select);
		closeDevice();
		deviceType = DeviceTypeEnum.V;
		if (DeviceTypeEnum.UNKNOWN.equals(deviceType)) {
			ToastUtils.showToast(this, "未知设备类型", 0);
			finish();
			return;
		}
		deviceListView = (ListView) findViewById(R.id.lvDevice);
		final TextView tvDeviceNumber = (TextView) findViewById(R.id.sdk_tv_device_number);
		// merchant is inherited from BaseMPosActivity.
		tvDeviceNumber.setText("设备编号 : "+merchant.deviceId);
		//最终有哪些连接方式,通过这里配置
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		items.add(new DeviceLinkModeListItem(this, DeviceLinkModeEnum.AUDIO));
		items.add(new DeviceLinkModeListItem(this,DeviceLinkModeEnum.BLUETOOTH));
		
		// The adapter is given the handler so that a tapped item reaches SelectModeHandler as a
		// Message rather than through a direct callback.
		deviceLinkModeAdapter = new DeviceSettingAdapter(this,handler);
		deviceLinkModeAdapter.setItems(items);
		deviceListView.setAdapter(deviceLinkModeAdapter);

	}

	private static final class SelectModeHandler extends SafeHandler {
		public SelectModeHandler(DeviceLinkModeSelectActivity activity) {
			super(activity);
		}

		@Override
		protected final void handleMessage(Object context, Message msg) {
			DeviceLinkModeSelectActivity activity = (DeviceLinkModeSelectActivity) context;
			//判断消息类型,设备选择连接请求
			if (20102 == msg.what) {
				final DeviceLinkModeEnum mode = (DeviceLinkModeEnum) msg.obj;

				if (DeviceLinkModeEnum.BLUETOOTH.equals(mode)) {
					Intent intent = new Intent();
					intent.setClass(activity, DeviceBluetoothSettingActivity.class);
					intent.putExtra("device_type_code", activity.deviceType.getCode());
					intent.putExtra("device_link_mode_code", mode.getCode());
					// The settings screen learns the type and mode only from these two integer
					// codes; its result comes back under request code 40001.
					activity.startActivityForResult(intent, 40001);
				} else {
					DeviceModel deviceModel = new DeviceModel();
					//设置设备类型  
					deviceModel.setDeviceType(activity.deviceType);
					//设置连接类型
					deviceModel.setLinkMode(DeviceLinkModeEnum.AUDIO);
					// The model is stored before detectDevice runs, so the singleton already holds
					// the audio mode and device type when detection starts.
					DeviceManager.getInstance().setDeviceModel(deviceModel);
					activity.detectDevice(DeviceLinkModeEnum.AUDIO);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 如果接收到确认设备已连接事件 关闭当前界面
	 */
	public void onEvent(FlagHolder flag) {
		// onEvent is delivered on the posting thread; a FlagHolder with enabled false leaves the
		// screen open.
		if (flag.enabled) {
			this.finish();
		}
	}

}
