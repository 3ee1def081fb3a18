/*
 * Adds card-reader device handling on top of BaseActivity. Device commands run as
 * DeviceCommandTask instances whose results come back to handler objects tied to this activity.
 * detectDevice shows progress and queries device info. DetectCallback then either tears the link
 * down, starts a terminal key download through SecretKeyDownloadListener, or stores the device id
 * and posts deviceConnectEvent with enabled=true on the default EventBus. One FlagHolder instance
 * is reused for every connect and disconnect post, so a later post overwrites the flag on an
 * object an earlier post already delivered. For audio-linked devices a headset-plug receiver is
 * registered lazily and unregistered in onDestroy.
 */
package com.zaltedex.mpos.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.device.DeviceCommandHandler;
import com.zaltedex.mpos.sdk.device.DeviceCommandTask;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DeviceOutputAlign;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;
import com.zaltedex.mpos.sdk.event.FlagHolder;
import com.zaltedex.mpos.sdk.modle.DeviceAttribute;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;
import com.zaltedex.mpos.sdk.modle.display.SingleLine;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class BaseMPosActivity extends BaseActivity {

    /**
     * True only when the last headset broadcast carried state 1. It stays false until a broadcast
     * arrives.
     */
    protected boolean headsetPlugged;

    /**
     * Null until registerHeadsetReceiver runs. A non-null value marks a live registration that
     * onDestroy must undo.
     */
    protected HeadsetConnectionReceiver headsetReceiver;

    /**
     * Filled by checkInsuranceInfo from ZalteDexSdk.
     */
    public InsuranceInfo insuranceInfo ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceManager.getInstance();
    }



    @Override
    protected void onDestroy() {
        if(headsetReceiver != null){
            // Unregistered before super.onDestroy, while the activity is still a valid context for
            // the receiver.
            unregisterReceiver(headsetReceiver);
            Logger2.logDebug(tagName, "Headset unregister");
        }

        super.onDestroy();
    }

    public class HeadsetConnectionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // In the headset-plug broadcast 1 means plugged and 0 unplugged. With the default of
            // 1, an intent without the extra counts as plugged.
            int state = intent.getIntExtra("state",1); //有线耳机插入没插入

            Logger2.logDebugFormat(tagName, "Headset onReceive: {0}", state);

            setHeadsetState(state);
        }
    }

    /**
     * Subclasses can override this to react to plug changes. Keeping the super call preserves
     * headsetPlugged.
     */
    protected void setHeadsetState(int state) {
        headsetPlugged = 1 == state;
    }

    /**
     * The result is inverted: true means the insurance info is missing and the activity is already
     * finishing, so the caller should stop. False means insuranceInfo is set.
     */
    protected boolean checkInsuranceInfo(){
        this.insuranceInfo = ZalteDexSdk.getInsuranceInfo();
        if (this.insuranceInfo == null) {
            Logger2.logDebug(this.tagName, "保单信息错误,请重新提交");
            ToastUtils.showToast(this, "保单信息出错,请重新提交",
                    Toast.LENGTH_LONG);

            this.finish();
            return true;
        }
        return false;
    }

    /**
     * Static, so it keeps no implicit reference to an outer activity. The activity reaches it only
     * through the caller argument.
     */
    static final class RunnableCallback extends DeviceCommandHandler {

        Runnable callback ;

        public RunnableCallback(final BaseMPosActivity activity, Runnable callback) {
            super(activity);
            this.callback = callback;
        }


        @Override
        protected final void handleMessage(Object caller, Message msg) {
            final BaseActivity activity = (BaseMPosActivity) caller;
            if (this.callback != null) {
                // The callback runs before progress is dismissed. With a null callback the handler
                // only dismisses the progress dialog.
                this.callback.run();
            }
            activity.dismissProgress();
        }

    }


    /**
     * 检测是否注册过设备
     */
    public final boolean hasSavedDevice() {
        final DeviceManager deviceManager = DeviceManager.getInstance();

        final DeviceModel deviceModel = deviceManager.getDeviceModel();
        // A missing model and a model whose type is UNKNOWN both count as no saved device.
        if (deviceModel == null || DeviceTypeEnum.UNKNOWN.equals(deviceModel.getDeviceType())) {
            Logger2.logDebug(this.tagName, "未持久化过数据!");
            return false;
        }

        // This is a side effect of a check: the first audio-linked call creates and registers the
        // headset receiver.
        if (DeviceLinkModeEnum.AUDIO.equals(deviceModel.getLinkMode())) {
            this.registerHeadsetReceiver();
        }
        return true;
    }

    public final void registerHeadsetReceiver() {
        // This guard makes repeat calls no-ops. Without it, a second call would overwrite the
        // field and the first receiver would never be unregistered.
        if (headsetReceiver != null) {
            return;
        }
        headsetReceiver = new HeadsetConnectionReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

        Logger2.logDebug(this.tagName, "Headset register");
    }

    /**
     * 检测设备
     *
     * @param deviceLinkMode 链接模式
     */
    public final void detectDevice(final DeviceLinkModeEnum deviceLinkMode) {
        Logger2.logDebug(this.tagName, "approveDeviceInfo  设备检测中..");
        // The progress shown here is dismissed later by DetectCallback or, after a key download,
        // by onSecretKeyDownloaded.
        this.showProgress(this.getString(R.string.device_detect_ing));

        final Bundle param = new Bundle();
        // With a null mode the link-mode key is left out of the bundle entirely.
        if (deviceLinkMode != null) {
            param.putInt("device_link_mode_code", deviceLinkMode.getCode());
        }

        // A fresh callback is made for each detection, so its downloadRequested flag starts false
        // every time.
        final DetectCallback detectCallback = new DetectCallback(this);
        new DeviceCommandTask(param, CommandType.QUERY_DEVICE_INFO, detectCallback)
                .execute();
    }

    /**
     * Handles only QUERY_DEVICE_INFO results, and other command ids are ignored. Every failure
     * path dismisses progress, closes the link, clears the stored device, shows a toast and posts
     * enabled=false.
     */
    final class DetectCallback extends DeviceCommandHandler {

        /**
         * While this is false, a success with the key already stored reports the device as
         * connected.
         */
        private boolean downloadRequested = false;

        public DetectCallback(final BaseMPosActivity activity) {
            super(activity);
        }

        @Override
        public final void onFailure(Object caller, int commandId, Object executeResult) {
            final BaseMPosActivity activity = (BaseMPosActivity) caller;
            Logger2.logDebug(tagName, "approveDeviceInfo  设备检测失败..");
            // closeDevice also posts enabled=false when a device model is stored, so subscribers
            // may receive enabled=false twice here.
            if (CommandType.QUERY_DEVICE_INFO.getCode() == commandId) {
                activity.dismissProgress();
                activity.closeDevice();
                DeviceManager.getInstance().clearDevice();
                activity.showToast(activity.getString(R.string.device_not_detected));
                activity.postDeviceDisconnectEvent();

            }
        }

        @Override
        public final void onSuccess(Object caller, int commandId, Object executeResult) {
            final BaseMPosActivity activity = (BaseMPosActivity) caller;
            final Object[] executeResults = (Object[]) executeResult;
            Logger2.logDebug(tagName, "approveDeviceInfo  设备检测成功..");
            if (CommandType.QUERY_DEVICE_INFO.getCode() == commandId) {
                DeviceModel deviceModel = DeviceManager.getInstance()
                        .getDeviceModel();
                // A missing stored model or a missing result array is treated the same as no
                // device detected.
                if (deviceModel == null || executeResults == null) {
                    activity.dismissProgress();
                    activity.closeDevice();
                    DeviceManager.getInstance().clearDevice();
                    activity.showToast(activity.getString(R.string.device_not_detected));
                    activity.postDeviceDisconnectEvent();
                    return;
                }
                if (deviceModel.getDeviceType().needKeyDownload()) {
                    // Key-download types need at least four entries: index 0 is the device id,
                    // index 1 must be non-null, and index 3 is the key-stored flag. For example,
                    // length 3 fails and length 4 passes. Index 2 is not checked.
                    if (executeResults.length <= 3
                            || executeResults[0] == null || executeResults[1] == null) {
                        activity.dismissProgress();
                        activity.closeDevice();
                        DeviceManager.getInstance().clearDevice();
                        activity.showToast(activity.getString(R.string.device_not_detected));
                        activity.postDeviceDisconnectEvent();
                    } else {
                        boolean secretKeyStored = (Boolean) executeResults[3];
                        // When the key is not stored, progress stays up and the download listener
                        // takes over reporting.
                        if (!secretKeyStored) {
                            Logger2.logDebug(activity.tagName,
                                    "approveDeviceInfo downloadSecretKey  ..开始下载终端密钥");
                            final SecretKeyDownloadListener secretKeyDownloadCallback = new SecretKeyDownloadListener(
                                    activity, activity, executeResults[0].toString()
                            );
                            secretKeyDownloadCallback.startDownload();
                        } else {
                            if (!downloadRequested) {
                                activity.dismissProgress();
                                // The device id is the string form of executeResults[0].
                                DeviceManager.getInstance().setDeviceId(executeResults[0].toString());
                                ToastUtils.showToast(activity, "设备连接成功",
                                        Toast.LENGTH_LONG);

                                // The shared holder is created on the first post from any path and
                                // reused afterwards.
                                if (activity.deviceConnectEvent == null) {
                                    activity.deviceConnectEvent = new FlagHolder();
                                }

                                activity.deviceConnectEvent.enabled = true;
                                Logger2.logDebug(activity.tagName, "发送 mDeviceConnectEvent true");

                                EventBus.getDefault().post(activity.deviceConnectEvent);

                            }
                        }
                    }
                } else {
                    // Other device types need at least two entries, with indexes 0 and 1 non-null.
                    // A single-entry array fails.
                    if (executeResults.length <= 1
                            || executeResults[0] == null || executeResults[1] == null) {
                        activity.dismissProgress();
                        activity.closeDevice();
                        DeviceManager.getInstance().clearDevice();
                        activity.showToast(activity.getString(R.string.device_not_detected));
                        activity.postDeviceDisconnectEvent();
                    } else {
                        activity.dismissProgress();
                        DeviceManager.getInstance().setDeviceId(executeResults[0].toString());
                        ToastUtils.showToast(activity, "设备连接成功",
                                Toast.LENGTH_LONG);

                        if (activity.deviceConnectEvent == null) {
                            activity.deviceConnectEvent = new FlagHolder();
                        }

                        activity.deviceConnectEvent.enabled = true;
                        Logger2.logDebug(activity.tagName, "发送 mDeviceConnectEvent true");

                        EventBus.getDefault().post(activity.deviceConnectEvent);
                    }
                }
            }
        }
    }

    /**
     * Called by SecretKeyDownloadListener on the key-download thread once the terminal key is
     * stored: reports the device as connected, as DetectCallback does when the key was already
     * there.
     */
    static void onSecretKeyDownloaded(final BaseMPosActivity activity, final String deviceId) {
        // The work is moved to the UI thread, because it touches dialogs and toasts whatever
        // thread the call arrives on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();
                DeviceManager.getInstance().setDeviceId(deviceId);
                ToastUtils.showToast(activity, "设备连接成功", Toast.LENGTH_LONG);
                if (activity.deviceConnectEvent == null) {
                    activity.deviceConnectEvent = new FlagHolder();
                }
                activity.deviceConnectEvent.enabled = true;
                EventBus.getDefault().post(activity.deviceConnectEvent);
            }
        });
    }

    /**
     * Package-private and lazily created. Both the connect and disconnect paths mutate and post
     * this same object.
     */
    FlagHolder deviceConnectEvent;

    private void postDeviceDisconnectEvent(){
        if (deviceConnectEvent == null) {
            deviceConnectEvent = new FlagHolder();
        }

        // Overwriting the flag also changes it on any earlier connect post, since that post
        // delivered the same object.
        deviceConnectEvent.enabled = false;
        Logger2.logDebug(this.tagName, "发送 mDeviceConnectEvent false");

        EventBus.getDefault().post(deviceConnectEvent);
    }


    public final void closeDevice() {
        DeviceModel deviceModel = DeviceManager.getInstance().getDeviceModel();
        // Without a stored device model nothing is sent and no event is posted.
        if (deviceModel != null) {
            Logger2.logDebug(this.tagName, "关闭设备");
            // No parameters and no handler are given, so the outcome of closing the link is never
            // observed here.
            new DeviceCommandTask(null, CommandType.CLOSE_LINK, null)
                    .execute();
            postDeviceDisconnectEvent();
        }
    }


    /**
     * 设备屏幕显示
     *
     * @param msg      显示内容
     */
    public final void displayOnDevice(final String msg, Runnable callback) {
        // A blank message returns at once, with no progress shown and the callback not run.
        if (StringUtil2.isBlank(msg)) {
            return;
        }

        // This progress is dismissed by RunnableCallback once the display command reports back.
        this.showDefaultProgress();

		Bundle param = new Bundle();
        param.putString("contentToDisplay", msg); // 要显示的内容
        param.putInt("displayTime", 5); // 显示时长
        final DeviceModel deviceModel = DeviceManager.getInstance().getDeviceModel();
        // Only device types whose code is at or above IV's code get the formatted line. Others
        // receive the plain string alone.
        if (deviceModel != null && deviceModel.getDeviceType().getCode() >= DeviceTypeEnum.IV.getCode()) {
            DeviceAttribute deviceAttribute = deviceModel.deviceAttributes;
            if (deviceAttribute != null) {
                //格式化单行字符串
                SingleLine destLine = new SingleLine(deviceAttribute.screenLineMax,deviceAttribute.screenColumnMax);
                //居中单行设置
                destLine.init(msg, DeviceOutputAlign.CENTER,(int) Math.ceil(deviceModel.deviceAttributes.screenLineMax /2.0));
                // The target row is ceil(screenLineMax / 2.0): 4 lines gives row 2 and 5 lines
                // gives row 3. The 2.0 keeps the division in floating point, since integer
                // division would give row 2 for 5 lines.
                param.putSerializable("contentToDisplayFormat",destLine);
            }
        }

        // RunnableCallback runs the caller's callback and then dismisses the progress shown above.
        new DeviceCommandTask(param, CommandType.DISPLAY,
                new RunnableCallback(this, callback)).execute();
    }


}
