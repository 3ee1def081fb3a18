/*
 * Sends the bindedICScript bytes to the POSP host. It reloads the request stored for the bound
 * terminal, turns it into an IC script upload that refers back to the original transaction, packs
 * it and hands sending to IcScriptUploadThread. process returns once the thread has started, and
 * the host's answer is only logged by that thread.
 */
package com.zaltedex.mpos.sdk.service.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.constants.Constants;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.posp.PospMessageBuilder;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.posp.a.PospPacket;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.File;

/**
 * 上传脚本的处理器
 * 
 */
public final class IcScriptUploadProcessor extends BaseProcessor {

    public IcScriptUploadProcessor(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * 主方法，报文发送由 {@link IcScriptUploadThread#run()} 执行
     */
    public final void process() {

        @SuppressWarnings("unused")
        String tokenId = args.getString("tokenId");
        String terminalNo = args.getString("bindedTerminalNo");
        @SuppressWarnings("unused")
        int typeCode = args.getInt("bindedDeviceTypeCode");

        byte icScript[] = args.getByteArray("bindedICScript");
        byte posMac[] = args.getByteArray("bindedPospMac");
        String posUrl = args.getString("bindedPospUrl");
        String bakPosUrl = args.getString("bindedBakPospUrl");
        
        // Without a device model nothing is read, sent or synced.
        if (DeviceManager.getInstance().getDeviceModel() == null) {
        	Logger2.logError("ICScriptUploadProcessor", "mDevice null");
            return;
        }

        TxnHelper.getInstance();
        // The primary and backup host URLs are handed to TxnHelper here, before the thread asks it
        // for servers.
        TxnHelper.setServers(posUrl, bakPosUrl);
       
        File mPosSdkDirectory = new File(Environment.getExternalStorageDirectory(),
                Constants.storageName);
        File pSppCreditRecords = new File(mPosSdkDirectory, "trans/ic");
        // The path is <external storage>/<Constants.storageName>/trans/ic/<terminalNo>, and its
        // first line holds the stored request as JSON.
        String mCreditFile = pSppCreditRecords.getAbsolutePath() + "/" + terminalNo;
        try {
            if (icScript!= null) {
                String jsonData = FileUtils2.readFirstLine(mCreditFile);
                if (!TextUtils.isEmpty(jsonData)) {
                    Gson gson = new Gson();
                    Request request = gson.fromJson(jsonData, Request.class);
                    request.setICCardDataFiled(icScript);
                    // The trace number, batch number and date of the stored request are copied
                    // into its original fields so the upload points at that transaction.
                    request.setOriginalTraceNo(request.getTraceNo());
                    request.setOriginalBatchNo(request.getBatchNo());
                    request.setOriginalTransDate(request.getTransDate());
                    request.setTransCode(TransCode.IC_SCRIPT_UPLOAD);
                    request.setMac(posMac);
                    PospMessageBuilder builder = new PospMessageBuilder();
                    PospPacket pospMessage = builder.buildPacket(request);

                    IcScriptUploadThread messageSender = new IcScriptUploadThread(this, request, pospMessage);
                    messageSender.start();
                    Logger2.logDebug("ICScriptUploadProcessor", "uploadScript, OK");
                }
            } else {
                Logger2.logDebug("ICScriptUploadProcessor", "uploadScript, Skip, icScript==null");
            }
            // This runs whether or not a script was sent, right after the thread starts rather
            // than after it finishes.
            FileUtils2.syncFile(mCreditFile);
        } catch (Exception e) {
            // Read, parse and packing errors end here; send errors happen on the thread and are
            // logged there.
            Logger2.logExceptionWithMessage("ICScriptUploadProcessor", "uploadScript, err={0}", e);
        }
    }
}
