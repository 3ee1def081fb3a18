/*
 * Builds device commands on demand. createCommand turns a CommandType into a new handler object
 * and calls init on it with this dispatcher's context and the MPosManager fetched once in the
 * constructor. Every command from one factory therefore shares one manager object. Each call
 * yields a fresh object, so an instance field such as GetIcScriptCommand.scriptResult starts anew,
 * while a static field such as ExchangeDataCommand.pendingRequest is shared across commands.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.content.Context;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManager;
import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;

/**
 * MPos命令调度器实现
 */
public final class MPosCommandFactory extends CommandDispatcher {

    // MPos公共Manager对象
    private MPosManager manager;


    public MPosCommandFactory(Context context) {
        super(context);
        // Fetched once here and reused for every command this factory creates.
        this.manager = MPosManager.getInstance(context);
    }

    @Override
    public final DeviceCommand createCommand(CommandType type) {
        DeviceCommand deviceCommand;
        // A null type throws NullPointerException here, as Java does for a switch on a null enum.
        switch (type) {
            case OPEN_DEVICE: // 连接设备
                deviceCommand = new OpenDeviceCommand();
                break;
            case SWITCH_WORK_MODE: // 切换工作模式
                deviceCommand = new SwitchWorkModeCommand();
                break;
            case QUERY_DEVICE_INFO: // 查询设备信息
                deviceCommand = new DeviceInfoQuery();
                break;
            case GET_IC_SCRIPT: // 读取IC卡脚本执行结果
                deviceCommand = new GetIcScriptCommand();
                break;
            // Several handlers are named unlike their types, such as SAVE_FILE to KeepCommand,
            // CHECK_ROOM_UPGRADE to QueryRomVersionCommand and PLAIN_SWIPING to TrackQuery, so
            // look up a handler by its case label rather than by its class name.
            case SAVE_FILE: //保存本地缓存文件
                deviceCommand = new KeepCommand();
                break;
            case READ_FILE: // 读取本地缓存文件
                deviceCommand = new ReadCommand();
                break;
            case UPGRADE_FIRMWARE: // 下载固件
                deviceCommand = new FirmwareUpdateCommand();
                break;
            case CHECK_ROOM_UPGRADE: // 检查固件升级
                deviceCommand = new QueryRomVersionCommand();
                break;
            case CANCEL_OPERATE: //设备取消操作
                deviceCommand = new CancelCommand();
                break;
            case SWIP_CARD: // 刷卡
                deviceCommand = new QuerySwipCardCommand();
                break;
            case VALIDATE_MAC: //校验MAC
                deviceCommand = new QueryValidateMacCommand();
                break;
            case CALC_MAC: // 计算报文mac
                deviceCommand = new QueryCalcMacCommand();
                break;
            case CLEAR_KEYS: // 清除密钥
                deviceCommand = new ClearM15KeysCommand();
                break;
            case DISPLAY: // 设备屏幕显示
                deviceCommand = new DisplayCommand();
                break;
            // PRINT builds PrintCommand2, which decodes coded lines and can add an electronic
            // signature, while PRINT_CUSTOM builds PrintCommand.
            case PRINT: // 打印
                deviceCommand = new PrintCommand2();
                break;
            case PRINT_CUSTOM: // 自定义打印
                deviceCommand = new PrintCommand();
                break;

            case PLAIN_SWIPING: // 敏感信息明文
                deviceCommand = new TrackQuery();
                break;

            case GET_ELECSIGN: // 获取指定电子签名图片
                deviceCommand = new GetElecSignCommand();
                break;
            case GET_ELECSIGN_ID_LIST: //取电子签名ID列表
                deviceCommand = new GetElecSignIdListCommand();
                break;
            case DEL_ELECSIGN: // 删除电子签名图片
                deviceCommand = new DeleteElecSignCommand();
                break;
            case GET_RANDOM_KEY: // 下载主密钥初始化
                deviceCommand = new GetRandomKeyCommand();
                break;
            case DOWNLOAD_KEY: // 下载密钥和数据
                deviceCommand = new DownloadKeyCommand();
                break;
            case EXCHANGE_DATA: // 数据交换
                deviceCommand = new ExchangeDataCommand();
                break;
            case PROC_IC_ONLINE_RESULT: // 处理联机结果与二次授权
                deviceCommand = new ProcIcOnlineResultCommand();
                break;
            case ENCRYPT_DATA: // 指定数据加密
                deviceCommand = new EncryptDataCommand();
                break;
            case CLOSE_LINK:
                //关闭链接
                deviceCommand = new CloseDeviceCommand();
                break;
            // Callers must null-check the return value, because any type without a case ends here.
            default:
                deviceCommand = null;
                break;
        }
        // init is skipped for null, so an unlisted type returns null instead of throwing.
        if (deviceCommand != null) {
            // Every command receives the same context and manager objects held by this factory.
            deviceCommand.init(this.context, this.manager);
        }
        return deviceCommand;
    }


}
