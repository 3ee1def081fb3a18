/*
 * Runs a card read on the device for a main transaction and writes the card data back onto its
 * request. process builds a Bundle from the request and runs the SWIP_CARD command with a
 * SwipeCardCallback that fills this object's fields. It then requires PIN, card number and track 3
 * to be present before copying them, plus the optional IC and clear card fields, onto the request.
 * Transactions that do not need the swiper succeed at once without touching the device.
 */
package com.zaltedex.mpos.sdk.processor.main;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.TxnDispatcher;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.processor.sign.SignatureBuilder;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 读银行卡数据处理器
 */
public final class SwipeCardProcessor implements TxnProcessor {

    private final String logTag = "SwipeCardProcessor";

    private final int failCode = 0xCE12;    //读卡失败
    private final String fillValue = "FFFFFFFFFFFFFFFF";

    /**
     * Written only by SwipeCardCallback; process never resets it, so it holds the last value the
     * callback assigned.
     */
    byte[] pinData;

    byte[] cardNo;

    byte[] track3Data;
    String clearCardNo;

    /**
     * IC serial, expiry and card data are filled only when the device result has seven or more
     * entries.
     */
    String icCardSn;
    String icExpireDate;
    byte[] icCardData;

    @Override
    public ProcessCode process(MPosTxn mTxn) {
        Logger2.logDebug(logTag, "process start");
        if (mTxn == null) {
            Logger2.logDebug(logTag, "process FAIL: mTxn==null");
            return ProcessCode.FAIL;
        }

        if (!(mTxn instanceof MPosMainTxn)) {
            Logger2.logDebug(logTag, "process FAIL: mTxn not instanceof MPosMainTxn");
            return ProcessCode.FAIL;
        }

        MPosMainTxn mPosMainTxn = (MPosMainTxn) mTxn;
        // Not every main transaction reads a card; those report SUCC here and leave the request
        // unchanged.
        if (!mPosMainTxn.needSwiper()) {
            return ProcessCode.SUCC;
        }
        // The voucher id is derived from the terminal, batch and trace numbers; CalcMacProcessor
        // builds it from the same three fields with the same call.
        byte[] voucherId = SignatureBuilder.sign(
                mPosMainTxn.getRequest().getTerminalNo(),
                mPosMainTxn.getRequest().getBatchNo(),
                mPosMainTxn.getRequest().getTraceNo());

        // 执行命令
        DeviceCommand swipCardCommand = TxnDispatcher.getDeviceCommands().getCommand(CommandType.SWIP_CARD);
        // The key group is cast to byte, so only its low eight bits reach the device; for example,
        // 258 becomes 2.
        Bundle bundle = new Bundle();
        //密钥索引
        bundle.putByte("securityIndex", (byte) mPosMainTxn.getRequest().getKeyGroup());
        //单据标识
        bundle.putByteArray("voucherId", voucherId);
        //交易金额
        bundle.putByteArray("cashAmount", mPosMainTxn.getRequest().getTransAmount().getBytes());
        //交易类型
        bundle.putString("txn_type", mPosMainTxn.getRequest().getTransCode().toString());
        // Any exception thrown out of the command ends this step as FAIL, before any field is
        // checked or copied.
        try {
            swipCardCommand.execute(bundle, new SwipeCardCallback(this, mPosMainTxn));
        } catch (Exception e) {
            Logger2.logExceptionWithMessage(logTag, "process FAIL: e={0}", e);
            return ProcessCode.FAIL;
        }

        //检查:必须要有PIN、CardNo和磁道3字段, 否则认为失败
        if ((pinData == null || pinData.length <= 0)
                || (cardNo == null || cardNo.length <= 0)
                || (track3Data == null || track3Data.length <= 0)) {
            // Reached when PIN, card number or track 3 is null or zero-length. The IC fields and
            // clear card number are optional and do not cause failure.
            Logger2.logDebug(logTag, "process FAIL");
            return ProcessCode.FAIL;
        }

        //回写关键字段
        mPosMainTxn.getRequest().setICCardSN(icCardSn);
        // The IC values are copied even when null, which overwrites any IC values already on the
        // request.
        mPosMainTxn.getRequest().setICExpireDate(icExpireDate);
        mPosMainTxn.getRequest().setICCardDataFiled(icCardData);

        mPosMainTxn.getRequest().setPinData(pinData);
        mPosMainTxn.getRequest().setTrack3(track3Data);

        mPosMainTxn.getRequest().setCardNo(cardNo);
        // Only a non-null clear card number is written, so an existing value on the request
        // survives a result without one.
        if (clearCardNo != null) {
            mPosMainTxn.getRequest().setClearCardNo(clearCardNo);
        }
        Logger2.logDebug(logTag, "process OK");
        return ProcessCode.SUCC;
    }
}
