/*
 * Holds one transaction request and derives from it a request map, a signing string, print text
 * and third-party payment fields. The from field records the origin, and only the third-party
 * value unlocks the payment type, pay code and input type.
 */
package com.zaltedex.mpos.sdk.modle;

import com.zaltedex.mpos.sdk.enums.TransactionType;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;

public class TxnRequest implements Serializable {
    /**
     * SDK内部发起
     */
    public static final int TXN_FROM_SELF = 0;

    /**
     * 外部发起
     */
    public static final int TXN_FROM_OUTSIDE = 1;

    /**
     * 第三方支付
     */
    public static final int TXN_FROM_THIRD_PAY = 2;


    private static final int PRINT_MAX_LEN = 300;

    public String amount;  // 交易金额
    public String merOrderId = "";  // 商户交易流水号
    public TransactionType txnType;  // 交易类型
    public String printInfo = "";  // 打印信息
    public String payment = "";  // 支付方式
    public String barcode = "";  // 条码

    public String token;  // 商户TOKEN信息
    public String signature;  // 交易签名

    public int from;  // 消费类型  0：SDK内部发起  1：外部发起

    public String traceNo;  // 原流水号
    public String refNo;   // 原参考号
    public String txnDate;  // 原交易时间
    public String appCode;//原授权码

    /**
     * A null argument gives null; an object of another type throws ClassCastException.
     */
    public static TxnRequest fromSerializable(Serializable obj) {
        return obj == null ? null : (TxnRequest) obj;
    }

    /**
     * Any origin other than SDK-internal counts, so third-party requests are outside requests too.
     */
    public static boolean isOutsideRequest(TxnRequest request) {
        return null != request && request.from != TXN_FROM_SELF;
    }

    public boolean compSign(String sign) {
        if (signature == null) return false;
        return signature.equals(sign);
    }

    public boolean hasPrintInfo() {
        return StringUtil2.isNotBlank(printInfo);
    }

    /**
     * Blank text gives null, and longer text is cut to 300 characters, so 350 characters return
     * the first 300.
     */
    public String fmtPrintInfo() {
        if (StringUtil2.isBlank(printInfo)) return null;
        if (printInfo.length() > PRINT_MAX_LEN)
            return printInfo.substring(0, PRINT_MAX_LEN);
        return printInfo;
    }

    /**
     * The four base keys are always present, even with null values; trace, reference and date are
     * added only when not blank, with refNo stored under the key txnRef.
     */
    public HashMap<String, String> genRequestMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("amount", amount);
        map.put("orderId", merOrderId);
        map.put("printInfo", printInfo);
        map.put("token", token);
        if (StringUtil2.isNotBlank(traceNo)) map.put("traceNo", traceNo);
        if (StringUtil2.isNotBlank(refNo)) map.put("txnRef", refNo);
        if (StringUtil2.isNotBlank(txnDate)) map.put("txnDate", txnDate);
        return map;
    }

    public String joinParamsOrderByChar() {
        // Keys appear in fixed alphabetical order; values are not escaped, and MessageFormat
        // prints null ones as null.
        return MessageFormat.format("amount={0}&orderId={1}&printInfo={2}&token={3}",
                this.amount, this.merOrderId, this.printInfo, this.token);
    }

    public boolean isThirdPay() {
        return TXN_FROM_THIRD_PAY == from;
    }

    public String getPayType() {
        return !isThirdPay() ? "" : payment;
    }

    public String getPayCode() {
        return !isThirdPay() ? "" : barcode;
    }

    public String getInputType() {
        if (isThirdPay()) {
            return "032";
        }
        return "";
    }
}
