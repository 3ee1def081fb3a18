/*
 * Receives the device's swipe-card result and does one of two things: it flags a read failure on
 * the main transaction, or it copies card fields into the processor's package-visible fields.
 * SwipeCardProcessor.process reads those fields right after execute returns. Fields that a short
 * result does not reach keep the values they already held.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;

final class SwipeCardCallback implements CommandCallback {

    /**
     * The main transaction; it is only touched when the device reports the read-failure code.
     */
    final MPosMainTxn txn;
    /**
     * The processor whose pinData, cardNo, track3Data and IC fields this callback fills for
     * process to check.
     */
    final SwipeCardProcessor processor;

    SwipeCardCallback(final SwipeCardProcessor processor, final MPosMainTxn txn) {
        this.processor = processor;
        this.txn = txn;
    }

    @Override
    public void onResult(Object... bizData) {
        //填充错误码
        if (bizData.length == 1) {
            //存在多个参数，则不是错误, 而是真正的业务数据
            if (bizData[0] instanceof Integer) {
                // A single Integer argument is treated as an error code; if it equals 0xCE12, the
                // transaction gets the swipe-failed notice.
                int errorCode = Integer.parseInt(bizData[0].toString());
                //读卡失败
                if (errorCode == 0xCE12) {
                    txn.setBizNotice(TxnBizCode.POS_IC_CARD_SWIPE_CARD_FAILED);
                }
            }
        }

        //赋值
        if (bizData.length > 2) {
            // At least three entries are required, in this order: PIN data, card number and track
            // 3 bytes. A fourth entry is the clear card number. The IC fields are taken only when
            // there are seven or more entries, so a result of 4 to 6 entries leaves them
            // untouched.
            processor.pinData = (byte[]) (bizData[0]);
            processor.cardNo = (byte[]) (bizData[1]);
            processor.track3Data = (byte[]) (bizData[2]);
            if (bizData.length > 3) {
                processor.clearCardNo = (String) (bizData[3]);
            }
            if (bizData.length > 6) {
                processor.icCardSn = (String) (bizData[4]);
                processor.icExpireDate = (String) (bizData[5]);
                processor.icCardData = (byte[]) (bizData[6]);
            }
        }

    }
}
