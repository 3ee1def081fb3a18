/*
 * Sends one prebuilt POSP packet on its own thread, first to TxnHelper's first server and, for one
 * kind of failure, to the second. The outcome is only logged, and nothing is reported back to the
 * processor or the client.
 */
package com.zaltedex.mpos.sdk.service.processor;

import com.zaltedex.mpos.sdk.posp.PospException;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.b.PospClient;
import com.zaltedex.mpos.sdk.posp.a.PospPacket;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

/**
 * 使用 8583 协议发送脚本
 * 
 */
final class IcScriptUploadThread extends Thread {

    Request request;

    private PospPacket pospMessage;

    final IcScriptUploadProcessor processor;

    IcScriptUploadThread(IcScriptUploadProcessor processor, Request request, PospPacket pospMessage) {
        super();

        this.processor = processor;
        this.request = request;
        this.pospMessage = pospMessage;

    }

    @Override
    public final void run() {
        PospResponse response;

        TxnHelper.getInstance();
        // Server clients are read from TxnHelper when the thread runs, after
        // IcScriptUploadProcessor has called setServers.
        PospClient server = TxnHelper.getServer1();

        try {
            response = server.send(pospMessage);
        } catch (PospException e) {
            Logger2.logError("ICScriptUploadProcessor", e.getMessage());
            // 仅当异常码为 2 时改用备用服务器重发
            if (e.getExceptionCode() != 2) {
                // Any other code gives up with only the log above and no retry.
                return;
            }

            TxnHelper.getInstance();
            server = TxnHelper.getServer2();

            try {
                response = server.send(pospMessage);
            } catch (PospException e1) {
                Logger2.logErrorFormat("ICScriptUploadProcessor", "send ic-script by 8583, FAIL, e={0}", e1.getMessage());
                Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "ICScriptUploadProcessor", "process",
                        "Send pps txn failed", e1,
                        new KeyVal("bizCode", request.getBizCode()).add("batchNo", request.getBatchNo()));
                // Both servers failed; the error log carries bizCode and batchNo to identify the
                // transaction.
                response = null;
            }
        }

        if (response != null) {
            // Only the response code is logged, and a rejection by the host is handled the same as
            // an approval.
            Logger2.logDebugFormat("ICScriptUploadProcessor", "send ic-script by 8583, res: {0}", response.getResponseCode());
        }
    }
}
