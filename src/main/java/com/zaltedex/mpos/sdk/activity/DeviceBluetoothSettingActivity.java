/*
 * Searches for Bluetooth readers and lets the user pick one to connect. BluetoothSearchTask
 * reports through searchHandler with codes 30101, 30102 and 30103, which fill foundDevices and
 * refresh the adapter. The adapter reports a chosen device through connectHandler, which stops the
 * search, stores a Bluetooth DeviceModel with that address in DeviceManager and calls
 * detectDevice. An enabled FlagHolder event closes the page.
 */
package com.zaltedex.mpos.sdk.activity;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.adapter.BluetoothDeviceAdapter;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.bluetooth.BluetoothSearchTask;
import com.zaltedex.mpos.sdk.device.handler.SafeHandler;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;
import com.zaltedex.mpos.sdk.event.FlagHolder;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.widget.CommonTitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DeviceBluetoothSettingActivity extends BaseMPosActivity {
    private LinearLayout emptyView;
    /**
     * Replaced by each new search; cancelSearch only cancels the current one.
     */
    BluetoothSearchTask searchTask;
    private ProgressBar progressBar;
    private ListView deviceListView;
    private BluetoothDeviceAdapter deviceAdapter;
    public CommonTitleBar titleBar;

    /**
     * Shared with BluetoothDeviceAdapter, so the search handler changes this list and then calls
     * notifyDataSetChanged for the view to catch up.
     */
    public List<BluetoothDevice> foundDevices;
    private Handler connectHandler = new ConnectResultHandler(this);
    private Handler searchHandler = new SearchEventHandler(this);

    /**
     * Starts a fresh search: the UI switches to searching first, then a new task replaces
     * searchTask and is started.
     */
    final void postDeviceDisconnectEvent() {
        setSearching(true);
        searchTask = new BluetoothSearchTask(this, searchHandler);
        searchTask.start();
    }

    private void cancelSearch() {
        showProgress("正在取消蓝牙搜索...");
        // Cancel and the 500 ms sleep only happen for a task that is not finished, and the sleep
        // blocks the calling thread; onSearchFinished runs in either case.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger2.logException(tagName, e);
            }
        }
        onSearchFinished();
    }

    private void onSearchFinished() {
        Logger2.logDebug(tagName, "onFinishedWhenSearchBth");
        setSearching(false);
        // setSearching(false) always hides emptyView, so it must run before this check for an
        // empty result to stay visible.
        if (foundDevices.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.sdk_act_device_bluetooth_setting);

        titleBar = (CommonTitleBar) findViewById(R.id.sdk_title_bar);
        titleBar.rightButton.setOnClickListener(new BluetoothSettingClickListener(this));

        deviceListView = (ListView) findViewById(R.id.lvBth);

        progressBar = (ProgressBar) findViewById(R.id.pbarSching);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new BluetoothSettingSecondClickListener(this));
        foundDevices = new ArrayList<BluetoothDevice>();
        deviceAdapter = new BluetoothDeviceAdapter(this, foundDevices, connectHandler);
        deviceListView.setAdapter(deviceAdapter);
        postDeviceDisconnectEvent();
    }

    @Override
    protected void onDestroy() {
        // Stops any running search before unregistering from EventBus.
        cancelSearch();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(FlagHolder pay) {
        if (pay.enabled){
            finish();
        }
    }

    private void setSearching(boolean searching) {
        if (searching) {
            progressBar.setVisibility(View.VISIBLE);
            titleBar.setRightButtonVisible(false);
        } else {
            progressBar.setVisibility(View.GONE);
            titleBar.setRightButtonVisible(true);
        }
        emptyView.setVisibility(View.GONE);
    }

    private static final class SearchEventHandler extends SafeHandler {
        public SearchEventHandler(DeviceBluetoothSettingActivity activity) {
            super(activity);
        }

        @Override
        protected final void handleMessage(Object target, Message msg) {
            DeviceBluetoothSettingActivity activity = (DeviceBluetoothSettingActivity) target;
            switch (msg.what) {
                case 30101: //搜索开始
                    Logger2.logDebug(activity.tagName, "onStartWhenSearchBth");
                    activity.foundDevices.clear();
                    activity.deviceAdapter.notifyDataSetChanged();
                    break;
                case 30102: //发现新设备
                    BluetoothDevice device = (BluetoothDevice) msg.obj;

                    String deviceName = device.getName();
                    Logger2.logDebug(activity.tagName, "onFindNewOneWhenSearchBth:" + deviceName);
                    // Only devices with a name starting with "MPOS" are listed.
                    if (deviceName != null && device.getName().startsWith("MPOS")) {
                        boolean isExist = false;
                        // Devices are deduplicated by address; a device whose address is null
                        // never matches, so it is added each time it is reported.
                        for (BluetoothDevice existDevice : activity.foundDevices) {
                            String address = existDevice.getAddress();
                            if (device.getAddress() != null && address.equals(device.getAddress()))
                                isExist = true;
                        }
                        if (!isExist) {
                            activity.foundDevices.add(device);
                            activity.deviceAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 30103: //搜索结束
                    activity.onSearchFinished();
                    break;
            }
        }
    }

    private static final class ConnectResultHandler extends SafeHandler {
        public ConnectResultHandler(DeviceBluetoothSettingActivity activity) {
            super(activity);
        }

        @Override
        protected final void handleMessage(Object target, Message msg) {
            DeviceBluetoothSettingActivity activity = (DeviceBluetoothSettingActivity) target;
            // The search is cancelled for every message, including a failed connection.
            activity.cancelSearch();
            Object deviceObject = msg.obj;
            // A null obj means the connection failed; a dialog is shown and no device is stored.
            if (deviceObject == null) {
                activity.showDialog("设备连接失败");
                return;
            }
            BluetoothDevice device = (BluetoothDevice) deviceObject;

            DeviceModel devicemodel = new DeviceModel();
            devicemodel.setDeviceType(DeviceTypeEnum.V);
            devicemodel.setLinkMode(DeviceLinkModeEnum.BLUETOOTH);
            devicemodel.setDeviceMAC(device.getAddress());

            // The model is stored before detectDevice is called with the same Bluetooth link mode.
            DeviceManager.getInstance().setDeviceModel(devicemodel);
            activity.detectDevice(DeviceLinkModeEnum.BLUETOOTH);
        }
    }


}
