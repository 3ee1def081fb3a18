/*
 * Lazily created singleton that holds the current device's DeviceModel and the CommandDispatcher
 * built from it. On the first getInstance it restores the model from the "deviceInfo" preference
 * as Gson JSON, but only if PosSdkManager already has a context. setDeviceModel swaps both in
 * memory, setDeviceId sets the ID, rebuilds the dispatcher and persists the model, and clearDevice
 * empties memory and the preference.
 */
package com.zaltedex.mpos.sdk.device;

import android.content.Context;

import com.zaltedex.mpos.sdk.PosSdkManager;
import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.PreferenceUtil;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.util.HashMap;

/**
 * 硬件管理类<br>
 */
public final class DeviceManager {
    private String logTag = "DeviceManager";
    private static DeviceManager instance = null;
    private DeviceModel deviceModel;
    private CommandDispatcher commandFactory;
    private Context context;
    //缓存处理结果等
    HashMap<String,Object> cache = new HashMap<String, Object>();

    private DeviceManager() {
        context = PosSdkManager.getInstance().getContext();
        // With no context yet, the model and dispatcher stay null until setDeviceModel is called,
        // because the singleton is never rebuilt.
        if (context != null) {
            String jsonDeviceInfo = PreferenceUtil.loadPreference("deviceInfo");
            deviceModel = StringUtil2.isBlank(jsonDeviceInfo) ? null : PosSdkManager.getGson().
                    fromJson(jsonDeviceInfo, DeviceModel.class);

            if (deviceModel != null) {
                this.commandFactory = deviceModel.getCommandFactory(this.context);
                Logger2.logDebugFormat(logTag, "initDeviceManage, mCommandFactory==null:{0}", commandFactory == null);
            }
        }
    }

    /**
     * Synchronized so concurrent first callers share one instance.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            Logger2.logDebug("DeviceManager", "~~~~新的DeviceManager~~~~");
            instance = new DeviceManager();
        }

        return instance;
    }

    /**
     * 获取命令集实体<br>
     * 若未获取硬件命令分发器，请重新初始化。<br>
     * @return {@link CommandDispatcher}
     */
    public final CommandDispatcher getCommandFactory() {

        // Unsynchronized read; it is null when no device is set, and DeviceCommandTask then
        // reports failure.
        return commandFactory;
    }

    /**
     * 取得当前管理的设备信息DeviceModel<br>
     *
     * @return 设备信息DeviceModel。
     */
    public final DeviceModel getDeviceModel() {
        return deviceModel;/*若要线程同步，加synchronized*/
    }


    public final synchronized void clearDevice() {
        this.deviceModel = null;
        this.commandFactory = null;
        // An empty string makes the constructor's isBlank check yield a null model on the next
        // load.
        PreferenceUtil.savePreference("deviceInfo", "");
        Logger2.logDebug(logTag, "device info clear");
    }

    private synchronized void saveDeviceModel(DeviceModel deviceModel) {
        String jsonDeviceInfo = PosSdkManager.getGson().toJson(deviceModel);
        PreferenceUtil.savePreference("deviceInfo", jsonDeviceInfo);
    }

    /**
     * 存储DeviceModel，并且更新命令分发工厂对象。
     *
     * @param deviceModel
     * @return 设置是否成功
     */
    public final synchronized boolean setDeviceModel(DeviceModel deviceModel) {
        // deviceModel must be non-null; a model whose type or link mode is UNKNOWN is refused and
        // nothing changes.
        if (DeviceTypeEnum.UNKNOWN.equals(deviceModel.getDeviceType()) || DeviceLinkModeEnum.UNKNOWN.
                equals(deviceModel.getLinkMode())) {
            return false;
        }

        this.deviceModel = deviceModel;
        this.commandFactory = this.deviceModel.getCommandFactory(this.context);

        //存储到本地缓存 setDeviceId 时再更新到硬盘
        return true;
    }

    public final synchronized boolean setDeviceId(String deviceId) {

        // Returns false without saving when no model has been set.
        if (this.deviceModel != null) {
            this.deviceModel.setDeviceID(deviceId);
            // The dispatcher is rebuilt so it is created from the model that now carries the new
            // ID.
            this.commandFactory = this.deviceModel.getCommandFactory(this.context);
            //存储(deviceManager)
            saveDeviceModel(deviceModel);
            for(Object key:cache.values()){

            }


            return true;
        }

        return false;
    }
}
