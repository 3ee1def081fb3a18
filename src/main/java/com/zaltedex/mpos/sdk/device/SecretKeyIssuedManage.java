/*
 * Subclasses start key download by calling startDownload and receive the outcome through the two
 * abstract callbacks. The constructor starts a dedicated HandlerThread. Its SecretKeyHandler both
 * runs DownloadSecretKeyTask and receives the final 20201 message, so those callbacks fire on that
 * thread, not the main thread.
 */
package com.zaltedex.mpos.sdk.device;

import android.content.Context;
import android.os.HandlerThread;

import com.zaltedex.mpos.sdk.modle.MPosKeyCipher;
import com.zaltedex.mpos.sdk.modle.SecretKeyPackage;
import com.zaltedex.mpos.sdk.posp.b.HexUtil;

/**
 * 密钥下发的管理类，所有密钥下载相关操作都由此类执行和回调 <br>
 */
public abstract class SecretKeyIssuedManage {
    String logTag = "SecretKeyIssuedManage";
    /**
     * Written by RandomKeyCallback during the device call and read by DownloadSecretKeyTask right
     * after it.
     */
    byte[] randomKey = null;
    String deviceId = null;
    Context context;
    Runnable downloadTask = new DownloadSecretKeyTask(this);
    DeviceCommandHandler handler;

    public abstract void onDownloadSuccess(String deviceCode);
    public abstract void onDownloadFailure(String msg);

    public SecretKeyIssuedManage(Context context, String deviceId){
        this.context = context;
        this.deviceId = deviceId;
        HandlerThread thread = new HandlerThread("com.zaltedex.mpos.device.downloadSecretKey");
        thread.start();
        this.handler = new SecretKeyHandler(this, this.context, thread.getLooper());

    }

    /**
     * 开始下发密钥的调用方法，<br>
     * 在 {@link #onDownloadFailure(String)}和{@link #onDownloadSuccess(String)} 接受回调<br>
     */
    public final void startDownload(){
        if(this.handler==null){
            throw new RuntimeException("DeviceCommandHandler not be inted in SecretKeyIssuedManage");
        }

        // Posting to the handler moves the device and network work onto the background looper.
        this.handler.post(this.downloadTask);
    }

    static void fillWorkingKey(MPosKeyCipher.KeyGroup keyGroup, SecretKeyPackage.MposWorkingKey key) {
        // A null group or key is ignored; pik fills the primary slot and mak the secondary, each
        // as check value and encrypted key bytes parsed from hex.
        if (keyGroup != null && key != null) {
            keyGroup.primary.checkData = HexUtil.fromHex(key.pik.cv);
            keyGroup.primary.keyData = HexUtil.fromHex(key.pik.encKeyBCD);
            keyGroup.secondary.checkData = HexUtil.fromHex(key.mak.cv);
            keyGroup.secondary.keyData = HexUtil.fromHex(key.mak.encKeyBCD);
        }
    }
}
