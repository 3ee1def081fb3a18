/*
 * Verifies the MAC on a server response using the device. process takes an XOR checksum of the
 * response's original body and places its first 8 bytes before the first 8 bytes of the response
 * MAC in a 16-byte block. That block, with the key group and voucher id, goes through
 * requestCheckMac to the VALIDATE_MAC command. CheckMacCallback throws unless the device answers
 * "YES", which maps to FAIL; a missing request, response or body also fails.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.TxnDispatcher;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.transaction.RequestBuilder;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

public final class CheckMacProcessor implements TxnProcessor {
    /**
     * Expects an MPosSubTxn with its request set. The cast and the first log call are outside any
     * try, so other input throws out of process instead of returning FAIL.
     */
    @Override
    public ProcessCode process(MPosTxn mTxn) {
        Logger2.logDebug("CheckMacProcessor", "process start");
        if (mTxn == null) {
            Logger2.logDebug("CheckMacProcessor", "process FAIL: mposTxn==null");
            return ProcessCode.FAIL;
        }

        MPosSubTxn mposTxn = (MPosSubTxn) mTxn;

        Logger2.log(LogLevelEnum.DEBUG, LogLabel.VALIDATE_MAC, "CheckMacProcessor", "process", "start",
                new KeyVal("bizCode", mposTxn.getRequest().getBizCode())
                        .add("batchNo", mposTxn.getRequest().getBatchNo()));

        Request dPospTxn = mposTxn.getRequest();
        PospResponse dPospTxnResponse = mposTxn.getResponse();
        // Both the request and the server response are needed; otherwise the step logs and fails
        // below.
        if (dPospTxn != null && dPospTxnResponse != null) {
            byte dKeyGroup = (byte) dPospTxn.getKeyGroup();
            // The response MAC fills the second half of the block. It and the checksum must each
            // be at least 8 bytes long, or arraycopy throws.
            byte[] responseMacData = dPospTxnResponse.getMac();
            byte[] nondisp = getPreMacResponseData(dPospTxnResponse);
            if (nondisp == null) {
                Logger2.logDebug("CheckMacProcessor", "process FAIL: nondisp==null");
                return ProcessCode.FAIL;
            }

            // 16-byte block: bytes 0 to 7 come from the checksum and bytes 8 to 15 from the
            // response MAC; anything beyond 8 bytes in either source is dropped.
            byte[] finalPreMacData = new byte[8 * 2];
            // The voucher id comes from RequestBuilder.computeHash over the terminal, batch and
            // trace numbers, whereas CalcMacProcessor uses SignatureBuilder.sign on the same three
            // fields.
            byte[] voucherId = RequestBuilder.computeHash(dPospTxn.getTerminalNo(),
                    dPospTxn.getBatchNo(), dPospTxn.getTraceNo());

            //nondisp(Pre-Mac) + Response Mac
            System.arraycopy(nondisp, 0, finalPreMacData, 0, 8);
            System.arraycopy(responseMacData, 0, finalPreMacData, 8, 8);

            // Key names match those CalcMacProcessor sends for CALC_MAC; the device reads
            // preMacPlain, voucherId and securityIndex.
            Bundle macMetaData = new Bundle();
            macMetaData.putByteArray("preMacPlain", finalPreMacData);
            macMetaData.putByteArray("voucherId", voucherId);
            macMetaData.putByte("securityIndex", dKeyGroup);

            Logger2.log(LogLevelEnum.DEBUG, LogLabel.VALIDATE_MAC, "CheckMacProcessor", "process", "requestCheckMac"
                    , new KeyVal("bizCode", mposTxn.getRequest().getBizCode()).add("batchNo",
                            mposTxn.getRequest().getBatchNo()));
            return requestCheckMac(mposTxn, macMetaData);
        }
        Logger2.log(LogLevelEnum.DEBUG, LogLabel.VALIDATE_MAC, "CheckMacProcessor", "process", "can not requestCheckMac",
                new KeyVal("bizCode", mposTxn.getRequest().getBizCode())
                        .add("batchNo", mposTxn.getRequest().getBatchNo()));

        Logger2.logDebug("CheckMacProcessor", "process fail: 2");
        return ProcessCode.FAIL;
    }

    /**
     * Returns SUCC only when execute completes without an exception. CheckMacCallback throws on
     * any verdict other than "YES", and that, like any other failure inside the command, becomes
     * FAIL.
     */
    private ProcessCode requestCheckMac(final MPosSubTxn mposTxn, final Bundle
            macMetaData) {
        Logger2.logDebug("CheckMacProcessor", "requestCheckMac start");
        DeviceCommand validMacAdapter = TxnDispatcher.getDeviceCommands().getCommand(CommandType.VALIDATE_MAC);

        try {
            validMacAdapter.execute(macMetaData, new CheckMacCallback(CheckMacProcessor.this,
                    mposTxn));
            Logger2.logDebug("CheckMacProcessor", "requestCalcMac OK");
            return ProcessCode.SUCC;

        } catch (Exception e) {
            Logger2.logExceptionWithMessage("CheckMacProcessor", "requestCheckMac fail, e={0}",
                    e);

            Logger2.log(LogLevelEnum.ERROR, LogLabel.VALIDATE_MAC, "CheckMacProcessor",
                    "requestCheckMac", "check mac failed", e,
                    new KeyVal("bizCode", mposTxn.getRequest().getBizCode())
                            .add("batchNo", mposTxn.getRequest().getBatchNo()));
            return ProcessCode.FAIL;
        }
    }

    /**
     * Builds the pre-MAC input from the response's original body: an XOR checksum as hex, then
     * converted back to bytes. Returns null when the response or its body is null, which process
     * treats as failure.
     */
    private byte[] getPreMacResponseData(final PospResponse response) {
        byte[] md5Data = null;

        if (response != null) {
            Logger2.log(LogLevelEnum.DEBUG, LogLabel.VALIDATE_MAC, "CheckMacProcessor", "getPreMacResponseData",
                    "start", new KeyVal("referenceNo", response.getReferenceNo())
                            .add("batchNo", response.getBatchNo()));

            byte[] dispData = response.getOriginalMsgFromPospBody();

            if (dispData != null) {
                Logger2.log(LogLevelEnum.DEBUG, LogLabel.VALIDATE_MAC, "CheckMacProcessor",
                        "getPreMacResponseData", "success", new KeyVal("referenceNo",
                                response.getReferenceNo())
                                .add("batchNo", response.getBatchNo()));
                Logger2.logDebugFormat("CheckMacProcessor", "PreMAc, data={0}", DesUtils
                        .bytesToHex(dispData));
                String checksumData = DesUtils.xorChecksum(dispData);
                Logger2.logDebugFormat("CheckMacProcessor", "PreMAc, digest={0}",
                        checksumData);
                md5Data = DesUtils.hexToBytes(checksumData);

            } else {
                Logger2.log(LogLevelEnum.ERROR, LogLabel.VALIDATE_MAC, "CheckMacProcessor",
                        "getPreMacResponseData", "NULL");
            }
        } else {
            Logger2.log(LogLevelEnum.ERROR, LogLabel.VALIDATE_MAC, "CheckMacProcessor", "getPreMacResponseData", "NULL");
        }
        return md5Data;
    }
}
