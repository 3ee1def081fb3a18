/*
 * Uploads the stored signature files of the bound terminal to the uploadSignatureDD endpoint under
 * the service URL, at most two per call, each with its saved parameters plus authId. Log uploading
 * is paused for the duration and restarted on every exit path. Each upload's outcome goes to its
 * own SignatureUploadListener.
 */
package com.zaltedex.mpos.sdk.service.processor;

import android.content.Context;
import android.os.Bundle;

import com.zaltedex.mpos.sdk.constants.Constants;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.SignFileUtil;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 签名上传器
 * 
 */
public final class SignatureUploadProcessor extends BaseProcessor {

    public SignatureUploadProcessor(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * 主方法，上传结果由 {@link SignatureUploadListener} 处理
     */
    public final void process() {
        // 签名上传期间暂停日志上传
        LogCatManager.init(context).stopSend();

        String tokenId = args.getString("tokenId");
        String terminalNo = args.getString("bindedTerminalNo");
        DeviceTypeEnum typeCode = DeviceTypeEnum.find(args.getInt("bindedDeviceTypeCode"));

        // Both values are required: tokenId becomes authId, and terminalNo selects the files.
        if (StringUtil2.isBlank(terminalNo) || StringUtil2.isBlank(tokenId)) {
            Logger2.logErrorFormat(tag, "uploadSignFile: bindedTerminalNo={0}, tokenId={1}", terminalNo, tokenId);
            LogCatManager.init(context).startSend();
            return;
        }

        Logger2.logDebug(tag, "uploadSignFile");
        // 获取签名文件列表
        String[] signFiles = SignFileUtil.listSignFiles(terminalNo);
        if (signFiles == null || signFiles.length == 0) {
            Logger2.logDebug(tag, "uploadSignFile: No sign file was found.");
            LogCatManager.init(context).startSend();
            return;
        }

        // 每次最多上传 2 个签名文件
        int len = Math.min(2, signFiles.length);

        String url = sdk.getServiceUrl() + "/command/transaction/uploadSignatureDD";
        Logger2.logDebugFormat(tag, "uploadSignFile: url:{0}", url);
        for (int i = 0; i < len; i++) {
            Logger2.logDebugFormat(tag, "uploadSignFile: fileName:{0}", signFiles[i]);
            String fileName = signFiles[i];

            if (StringUtil2.isBlank(fileName)) {
                continue;
            }

            // This is the full path under SignFileUtil.signDir, and it is also what the listener
            // deletes after a successful upload.
            String sdStatePath = SignFileUtil.signDir + "/" + fileName;

            // 读取签名参数
            Map<String, String> signParameters = SignFileUtil.deserializeSignParametersMap(fileName);
            String signTerminalNo = signParameters.get("terminalNo");
            String signReferenceNo = signParameters.get("referenceNo");

            Map<String, String> params = new HashMap<>(signParameters);
            params.put("authId", tokenId);
            params.put("terminalNo", signTerminalNo);

            Map<String, String> files = new HashMap<>();
            files.put(Constants.filePrefix + "file", sdStatePath);

            // There is one upload per file, and the loop does not wait for any listener callback
            // before log sending restarts below.
            VolleyController.getInstance().uploadFile(url, params, files, new SignatureResponseType(this).getType(),
                    new SignatureUploadListener(this, signTerminalNo, signReferenceNo, sdStatePath));
        }

        // 恢复日志上传
        LogCatManager.init(context).startSend();
    }
}
