/*
 * Lists progress and result codes for a card-payment flow: device checks, reversal, card reading,
 * the trade itself and signature upload. Each constant holds an int code, a name key and a Chinese
 * message. fromCode returns the constant with a given code, or null.
 */
package com.zaltedex.mpos.sdk.posp.enums;

public enum TxnBizCode {

    POS_DEVICE_CHECK(0, "posp_device_check", "正在检查设备合法性"),
    POS_DEVICE_INVALID(1, "pos_device_invalid", "请检查SmartPOS外接设备已插好并处于电源开启状态（读取外设序列号失败）"),
    POS_DEVICE_ILLEGAL(2, "pos_device_illegal", "SmartPOS外接设备与账户不匹配"),
    POS_DEVICE_SECRET_KEY_WRONG(3, "pos_device_secret_key_wrong", "终端密钥异常，请联系代理商处理"),

    /**
     * This entry uses the same name as POS_CHECK_LAST_REVERSAL, so the name does not identify a
     * constant; only the code does.
     */
    POS_PACKAGE_TRANSACTION_INFO_FAIL(10001, "posp_check_last_reversal", "打包交易信息失败"),
    POS_CHECK_LAST_REVERSAL(10021, "posp_check_last_reversal", "正在检查上一笔交易结果"),
    POS_CHECK_LAST_REVERSAL_FAIL(10029, "pos_check_reversal_fail", "检查交易冲正信息失败"),
    POS_REVERSAL_ING(10030, "posp_reversal", "正在冲正"),
    POS_REVERSAL_SUCCESS(10031, "pos_reversal_success", "冲正成功"),
    POS_REVERSAL_FAIL(10032, "pos_reversal_fail", "交易冲正失败，服务暂不可用，请稍后再试"),

    POS_SWIPE_CARD_ING(10101, "pos_swipe_card_ing", "等待刷卡/插卡"),
    POS_SWIPE_CARD_FAILED(10102, "pos_swipe_card_failed", "读取卡信息失败"),
    /**
     * This code is far outside the 101xx range used by the other card-reading entries.
     */
    POS_IC_CARD_SWIPE_CARD_FAILED(52754, "pos_ic_card_swipe_card_failed", "该卡是ic卡请插卡"),

    POS_CONSUME(10201, "posp_consume", "正在加密数据并处理交易"),
    POS_TRANSFER(10202, "posp_transfer", "正在转账"),
    POS_REFUND(10204, "posp_refund", "正在退款"),
    POS_REVOCATION(10205, "posp_revocation", "正在撤销"),
    POS_TRADE_FAILED(10299, "pos_trade_failed", "交易失败"),
    /**
     * 10209 is smaller than the 10299 above it. Every code in this enum is distinct, so fromCode
     * does not depend on declaration order.
     */
    POS_UNKNOWN_TRADE(10209, "posp_unknown_trade", "未知交易类型"),

    POS_UPLOAD_SIGN_FAILED_WHEN_FULL(10901, "posp_upload_sign_failed", "电子签名已满，交易无法继续"),

    POS_SUCCESS(200, "pos_success", "成功"),
    POS_FAILED(-1, "pos_failed", "失败");

    private int code;
    private String name;
    private String desc;


    TxnBizCode(int code, String name, String desc) {
        this.code = code;
        this.name = name;
        this.desc = desc;
    }

    /**
     * At most one constant can match because the codes are unique. fromCode(10209) returns
     * POS_UNKNOWN_TRADE, and fromCode(10203) returns null.
     */
    public static TxnBizCode fromCode(int code) {
        TxnBizCode[] values = TxnBizCode.values();
        for (TxnBizCode value : values) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }

    public final int getCode() {
        return code;
    }

    public final String getDesc() {
        return desc;
    }

    public final String getName() {
        return name;
    }
}
