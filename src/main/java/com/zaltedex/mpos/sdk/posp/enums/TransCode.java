/*
 * Lists the transaction kinds, each with a trans type, request message code, response message
 * code, processing code and description. toString joins these five with hyphens, and find parses
 * such a string back into a constant by comparing only its first four parts.
 */
package com.zaltedex.mpos.sdk.posp.enums;

import android.text.TextUtils;

/**
 * TRANS_CODE 交易码，由交易类型码、请求码、响应码、处理码字段构成
 * 格式为：Trans_Code = Trans_Type – Request_Code – Response_Code – Process_Code
 */
public enum TransCode {
    /**
     * The first three entries have identical codes, so find returns DOWNLOAD_MASTER_KEY for any of
     * them.
     */
    DOWNLOAD_MASTER_KEY("", "0800", "0810", "", "主密钥下载"),
    DOWNLOAD_PARAMS("", "0800", "0810", "", "参数下载"),
    SIGN_IN("", "0800", "0810", "", "签到"),
    SIGN_OUT("", "0820", "0830", "", "签退"),
    BATCH_CHECK_OUT("", "0500", "0510", "", "批结算"),
    BATCH_UPLOAD("", "0320", "0330", "", "批上送"),

    QUERY("01", "0200", "0210", "310000", "查询"),
    CONSUME("22", "0200", "0210", "000000", "消费"),
    CONSUME_CANCEL("23", "0200", "0210", "200000", "消费撤销"),
    TRANSFER("22", "0200", "0210", "400000", "转账"),
    PRE_AUTHORIZATION("10", "0100", "0110", "030000", "预授权"),
    PRE_AUTHORIZATION_WITHDRAW("11", "0100", "0110", "200000", "预授权撤销"),
    PRE_AUTHORIZATION_COMPLETE("20", "0200", "0210", "200000", "预授权完成"),
    PRE_AUTHORIZATION_COMPLETE_WITHDRAW("21", "0200", "0210", "200000", "预授权完成撤销"),
    REVERSAL("", "0400", "0410", "", "冲正"),
    REFUND("25", "0220", "0230", "200000", "退货"),

    /**
     * Every code is empty, so toString gives "----充值"; this splits into five parts, and find maps
     * it back to DEPOSIT.
     */
    DEPOSIT("", "", "", "", "充值"),
    IC_SCRIPT_UPLOAD("00", "0620", "0630", "000000", "报文上送"),
    ;


    private String transType;

    private String requestCode;

    private String responseCode;

    private String dealCode;

    private String desc;

    private TransCode(String transType, String requestCode, String responseCode, String dealCode, String desc) {
        this.transType = transType;

        this.requestCode = requestCode;

        this.responseCode = responseCode;

        this.dealCode = dealCode;

        this.desc = desc;
    }

    public static TransCode find(String transCode) {
        //1.check input
        if (TextUtils.isEmpty(transCode)) {
            return null;
        }//if

        //2.check size
        String[] codes = transCode.split("-");
        // split drops trailing empty strings but keeps leading ones, so "-0800-0810--签到" still
        // gives five parts. A string with an empty description loses its trailing empty parts and
        // returns null.
        if (codes.length < 5) {
            return null;
        }//if

        //3.find with simple compare
        TransCode[] values = TransCode.values();
        for (TransCode value : values) {
            // The description part is not compared. "22-0200-0210-000000-x" matches CONSUME, and
            // the dealCode 000000 versus 400000 is what tells CONSUME and TRANSFER apart.
            if (value.getTransType().equals(codes[0])
                    && value.getRequestCode().equals(codes[1])
                    && value.getResponseCode().equals(codes[2])
                    && value.getDealCode().equals(codes[3])) {

                return value;
            }//if
        }//for

        return null;
    }//find

    public final String getDealCode() {
        return dealCode;
    }

    public final String getDesc() {
        return desc;
    }

    public final String getRequestCode() {
        return requestCode;
    }

    public final String getResponseCode() {
        return responseCode;
    }

    public final String getTransType() {
        return transType;
    }

    @Override
    public final String toString() {
        // Gives the format that find parses, for example "22-0200-0210-000000-消费" for CONSUME.
        return String.format("%s-%s-%s-%s-%s", transType, requestCode, responseCode, dealCode, desc);
    }
}
