/*
 * Holds the state for downloading the upgrade package at file_url into a fixed target file, plus
 * send methods that post messages to the client's Messenger. start2 marks the download as running
 * and hands the work to UpgradeThread, which clears the flag when it ends.
 */
package com.zaltedex.mpos.sdk.service.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zaltedex.mpos.sdk.constants.Constants;

import java.io.File;

/**
 * 终端固件升级包下载的处理器， 继承自 {@link BaseProcessor}，由 {@link #start2()} 启动下载
 * 
 */
public final class UpgradeProcessor extends BaseProcessor {

    /**
     * 升级包下载地址
     */
    String url;

    /**
     * 升级包下载后存放的地址
     */
    String filePath;

    /**
     * 下载进度的总值
     */
    int progress = 100;

    /**
     * @param replyTo 服务自身的 Messenger
     * @param messenger 客户端的回复地址
     */
    public UpgradeProcessor(Context context, Bundle args, Messenger replyTo, Messenger messenger) {
        super(context, args, replyTo, messenger);
        if (args != null) {
            url = args.getString("file_url");
        }

        // The target directory is <external storage>/<Constants.storageName>/rom, created if
        // absent, and every download reuses rom.tmp inside it.
        String pathNow = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.storageName + "/rom";

        File file = new File(pathNow);
        if (!file.exists()) {
            file.mkdirs();
        }

        filePath = pathNow + "/rom.tmp";
    }

    /**
     * 向客户端发送下载进度
     * 
     * @param loadedSize
     * @param size
     */
    void sendProgress(int loadedSize, int size) throws RemoteException {
        if (messenger != null) {
            // Message what 202 carries the loaded progress in arg1 and the total in arg2; nothing
            // is sent when no client Messenger was given.
            Message message = Message.obtain(null, 202, loadedSize, size);
            messenger.send(message);
        }
    }

    /**
     * 向客户端发送下载结果
     * @param path 固件文件路径
     * @throws RemoteException
     */
    void sendResult(boolean status, String path) throws RemoteException {
        if (messenger != null) {
            Message message = Message.obtain(null, 209);
            // arg1 is 1 on success and 2 on failure, and the path travels as a Bundle in obj, null
            // on failure.
            message.arg1 = status ? 1 : 2;
            Bundle bundle = new Bundle();
            bundle.putString("upgradeFirmwarePath", path);
            message.obj = bundle;
            messenger.send(message);
        }
    }

    /**
     * 升级包下载操作，实际执行是 {@link UpgradeThread#run()}
     */
    public final void start2() {
        downloading = true;
        new UpgradeThread(this).start();
    }

    boolean downloading = false;
}
