/*
 * Holds a transaction result and can be built from a PospResponse.
 */
package com.zaltedex.mpos.sdk.modle;

import com.zaltedex.mpos.sdk.posp.PospResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

public class TxnResponse implements Serializable {
    public BigDecimal amount;  // 交易金额
    public String traceNo;     // 流水号
    public String batchNo;     // 批次号
    public String orderId;     // 商户生成订单号
    public String spOrderId;   // 交易流水号
    public String txnTime;     // 交易时间
    public String txnRef;      // 原参考号
    public String respCode;    // 返回码
    public String txnType;     // 交易类型
    public String merchantId;  // 商户号
    public String terminalId;  // 终端号

    public static TxnResponse fromSerializable(Serializable obj) {
        return obj == null ? null : (TxnResponse) obj;
    }

    public TxnResponse() {
    }

    /**
     * Fills only the amount, trace, batch, time, reference and response code; the other fields
     * stay null.
     */
    public TxnResponse(PospResponse mres) {
        amount = new BigDecimal(mres.getTransAmount());
        traceNo = mres.getTraceNo();
        batchNo = mres.getBatchNo();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Prefixes the device's current year, so date "0315" and time "142530" become the current
        // year followed by "0315142530".
        txnTime = year + mres.getTransDate() + mres.getTransTime();
        txnRef = mres.getReferenceNo();
        respCode = mres.getResponseCode();
    }
}
