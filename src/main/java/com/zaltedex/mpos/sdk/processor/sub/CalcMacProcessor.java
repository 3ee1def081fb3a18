/*
 * Computes the request MAC on the device and repacks the outgoing message with it. process XORs
 * the current datagram's trailer into a checksum and sends it, with the key group and voucher id,
 * through the CALC_MAC command. A CalcMacCallback stores the device's MAC in macData, and
 * repackageDatagram then sets that MAC on the request and rebuilds the datagram. Exceptions raised
 * inside process, including the callback rejecting the result, end as FAIL.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.TxnDispatcher;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.posp.PospException;
import com.zaltedex.mpos.sdk.posp.PospMessageBuilder;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.processor.sign.SignatureBuilder;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

public final class CalcMacProcessor implements TxnProcessor {

    /**
     * Written by CalcMacCallback; process reads it right after execute returns, relying on the
     * callback having run by then.
     */
    byte[] macData;

    @Override
    public ProcessCode process(MPosTxn mTxn) {
        Logger2.logDebug("CalcMacProcessor", "process start");
        if (mTxn == null) {
            Logger2.logDebug("CalcMacProcessor", "process FAIL: mposTxn==null");
            return ProcessCode.FAIL;
        }

        try {
            // The cast is inside the try, so a transaction that is not an MPosSubTxn, or one
            // without a datagram, ends as FAIL through the catch.
            MPosSubTxn mposTxn = (MPosSubTxn) mTxn;
            // The trailer of the already-built datagram is the MAC input; the datagram is replaced
            // once the MAC has been set.
            byte[] macOrigData = mposTxn.getDatagram().getTrailer();

            if (macOrigData == null) {
                Logger2.logDebug("CalcMacProcessor", "Mac original data is null");

                Logger2.log(LogLevelEnum.DEBUG, LogLabel.CALC_MAC, "CalcMacProcessor", "process", "Mac original" +
                                " data is null",
                        new KeyVal("bizCode", mposTxn.getRequest().getBizCode())
                                .add("batchNo", mposTxn.getRequest().getBatchNo()));
                return ProcessCode.FAIL;
            }
            //异或校验和
            String validateData = DesUtils.xorChecksum(macOrigData);
            byte[] validateBytes = DesUtils.hexToBytes(validateData);
            Logger2.logDebugFormat("CalcMacProcessor", "to calc mac, origData: {0}", validateData);

            // 计算MAC
            Logger2.logDebug("CalcMacProcessor", "requestCalcMac start");
            Logger2.log(LogLevelEnum.DEBUG, LogLabel.CALC_MAC, "CalcMacProcessor", "requestCalcMac", "start",
                    new KeyVal("bizCode", mposTxn.getRequest().getBizCode())
                            .add("batchNo", mposTxn.getRequest().getBatchNo()));

            Bundle macMetaData = new Bundle();

            Request dPospTxn = mposTxn.getRequest();

            // The cast to byte keeps only the low eight bits of the key group, as in
            // SwipeCardProcessor.
            byte securityIndex = (byte) dPospTxn.getKeyGroup();
            byte[] voucherId = SignatureBuilder.sign(dPospTxn.getTerminalNo(), dPospTxn
                    .getBatchNo(), dPospTxn.getTraceNo());

            // These are the same bundle keys CheckMacProcessor uses for VALIDATE_MAC:
            // securityIndex, voucherId and preMacPlain.
            macMetaData.putByte("securityIndex", securityIndex);
            macMetaData.putByteArray("voucherId", voucherId);
            macMetaData.putByteArray("preMacPlain", validateBytes);

            Logger2.logDebug("CalcMacProcessor", "requestCalcMac execute");
            TxnDispatcher.getDeviceCommands().getCommand(CommandType.CALC_MAC).execute(macMetaData, new
                    CalcMacCallback(CalcMacProcessor.this, mposTxn));

            // A non-null macData leads to repacking; a null one falls through to FAIL.
            if (macData != null) {
                Logger2.logDebug("CalcMacProcessor", "calc mac OK");
                Logger2.log(LogLevelEnum.DEBUG, LogLabel.CALC_MAC, "CalcMacProcessor", "process", "Calc mac success.",
                        new KeyVal("bizCode", mposTxn.getRequest().getBizCode())
                                .add("batchNo", mposTxn.getRequest().getBatchNo()));
                return repackageDatagram(mposTxn, macData);
            }
            Logger2.logDebug("CalcMacProcessor", "mac is null.");
        } catch (Exception e) {
            Logger2.logExceptionWithMessage("CalcMacProcessor", "process fail, e={0}", e);
            Logger2.log(LogLevelEnum.ERROR, LogLabel.CALC_MAC, "CalcMacProcessor", "process", "Calc " +
                    "mac failed.", e);
        }
        return ProcessCode.FAIL;
    }

    /**
     * Sets the MAC on the request and rebuilds the whole packet from it, so the new datagram
     * carries the MAC. Only PospException is handled here; other exceptions reach the catch in
     * process, which also returns FAIL.
     */
    private static ProcessCode repackageDatagram(final MPosSubTxn mposTxn, final byte[] mac) {
        Logger2.logDebug("CalcMacProcessor", "repackageDatagram start");
        Request dPospTxn = mposTxn.getRequest();

        dPospTxn.setMac(mac);
        PospMessageBuilder pospDatagramBuilder = new PospMessageBuilder();
        try {
            //保存回写的包
            mposTxn.setDatagram(pospDatagramBuilder.buildPacket(dPospTxn));
            Logger2.logDebug("CalcMacProcessor", "repackageDatagram OK");
            return ProcessCode.SUCC;
        } catch (PospException e) {
            Logger2.logExceptionWithMessage("CalcMacProcessor", "repackageDatagram fail: e={0}",
                    e);

            Logger2.log(LogLevelEnum.ERROR, LogLabel.CALC_MAC, "CalcMacProcessor", "repackageDatagram"
                    , "打包报文失败", e,
                    new KeyVal("bizCode", mposTxn.getRequest().getBizCode())
                            .add("batchNo", mposTxn.getRequest().getBatchNo()));
            return ProcessCode.FAIL;
        }
    }

}
