/*
 * Creates main transactions for consume, consume cancel and refund from caller parameters. Each
 * goes through buildMainTxn, which needs a non-blank terminal number and amount plus a trans code,
 * formats the amount and asks RequestBuilder for a request. The public method then sets the device
 * id and optional fields. Blank optional values are skipped, so the request keeps whatever
 * RequestBuilder put there. Null is returned whenever required input is missing.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.BizCode;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.transaction.RequestBuilder;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

public final class TxnFactory {
    private static MPosMainTxn buildMainTxn(String terminalNo, String amount, String orderNo, TransCode transCode) {
        Request newRequest;
        // The request is assigned inside the condition, so a null from RequestBuilder falls
        // through to the null return. The formatted amount bytes become a String using the
        // platform default charset.
        if (StringUtil2.isNotBlank(terminalNo) && StringUtil2.isNotBlank(amount) && transCode != null && (newRequest = RequestBuilder.newRequest(orderNo, terminalNo, new String(StringUtil2.formatAmountBytes(amount)), transCode)) != null) {
            return new MPosMainTxn(newRequest);
        }
        return null;
    }

    public static MPosTxn createRefund(String deviceId, String terminalNo, String amount, String orderNo, String originalDate, String originalTraceNo, String originalBatch, String originalRef, String originalOderNo, String payType, String payCode) {
        MPosMainTxn buildMainTxn = buildMainTxn(terminalNo, amount, orderNo, TransCode.REFUND);
        if (buildMainTxn == null || buildMainTxn.getRequest() == null) {
            return null;
        }
        buildMainTxn.getRequest().setDeviceId(deviceId);
        if (StringUtil2.isNotBlank(originalOderNo)) {
            buildMainTxn.getRequest().setOutsideOrderId(originalOderNo);
        }
        if (StringUtil2.isNotBlank(payType)) {
            buildMainTxn.getRequest().setPayType(payType);
        }
        if (StringUtil2.isNotBlank(payCode)) {
            buildMainTxn.getRequest().setInputType(payCode);
        }
        // Original date and reference number are required and are checked only after the optional
        // fields are set, so a failing call builds a request and then drops it. Trace and batch
        // are optional.
        if (!StringUtil2.isNotBlank(originalDate) || !StringUtil2.isNotBlank(originalRef)) {
            return null;
        }
        if (StringUtil2.isNotBlank(originalDate)) {
            buildMainTxn.getRequest().setOriginalTransDate(originalDate);
        }
        if (StringUtil2.isNotBlank(originalTraceNo)) {
            buildMainTxn.getRequest().setOriginalTraceNo(originalTraceNo);
        }
        if (StringUtil2.isNotBlank(originalBatch)) {
            buildMainTxn.getRequest().setOriginalBatchNo(originalBatch);
        }
        if (StringUtil2.isNotBlank(originalRef)) {
            buildMainTxn.getRequest().setOriginalReferNo(originalRef);
        }
        return buildMainTxn;
    }

    public static MPosTxn createConsume(String deviceId, String terminalNo, String amount, String orderNo, String couponsId, String originalAmount, String bizCode, String originalOderNo, String payCode, String payType, String payNo) {
        MPosMainTxn buildMainTxn = buildMainTxn(terminalNo, amount, orderNo, TransCode.CONSUME);
        if (buildMainTxn == null || buildMainTxn.getRequest() == null) {
            return null;
        }
        buildMainTxn.getRequest().setDeviceId(deviceId);
        // Example: couponsId "C1", originalAmount "100" and bizCode "X" set the coupon id and
        // original amount, but the biz code ends up "X" because the next step overwrites the
        // COUPON code.
        if (StringUtil2.isNotBlank(couponsId) && StringUtil2.isNotBlank(originalAmount)) {
            buildMainTxn.getRequest().setBizCode(BizCode.COUPON.getCode());
            buildMainTxn.getRequest().setCouponId(couponsId);
            buildMainTxn.getRequest().setOriginalTransAmount(originalAmount);
        }
        if (StringUtil2.isNotBlank(bizCode)) {
            buildMainTxn.getRequest().setBizCode(bizCode);
        }
        if (StringUtil2.isNotBlank(originalOderNo)) {
            buildMainTxn.getRequest().setOutsideOrderId(originalOderNo);
        }
        // The payCode argument becomes the request's input type while payNo becomes its pay code.
        // When the request needs a swipe, CommonTradeProcessor later replaces this input type.
        if (StringUtil2.isNotBlank(payCode)) {
            buildMainTxn.getRequest().setInputType(payCode);
        }
        if (StringUtil2.isNotBlank(payType)) {
            buildMainTxn.getRequest().setPayType(payType);
        }
        if (StringUtil2.isNotBlank(payNo)) {
            buildMainTxn.getRequest().setPayCode(payNo);
        }
        return buildMainTxn;
    }

    public static MPosTxn createConsumeCancel(String deviceId, String terminalNo, String amount, String orderNo, String originalTraceNo, String originalOderNo, String payType, String payCode) {
        MPosMainTxn buildMainTxn = buildMainTxn(terminalNo, amount, orderNo, TransCode.CONSUME_CANCEL);
        if (buildMainTxn == null || buildMainTxn.getRequest() == null) {
            return null;
        }
        buildMainTxn.getRequest().setDeviceId(deviceId);
        // The original batch and date come from the new request's own batch and date as filled by
        // RequestBuilder, not from the caller.
        buildMainTxn.getRequest().setOriginalBatchNo(buildMainTxn.getRequest().getBatchNo());
        buildMainTxn.getRequest().setOriginalTransDate(buildMainTxn.getRequest().getTransDate());
        if (StringUtil2.isNotBlank(payType)) {
            buildMainTxn.getRequest().setPayType(payType);
        }
        if (StringUtil2.isNotBlank(payCode)) {
            buildMainTxn.getRequest().setInputType(payCode);
        }
        if (StringUtil2.isNotBlank(originalOderNo)) {
            buildMainTxn.getRequest().setOutsideOrderId(originalOderNo);
        }
        // The original trace number is required, matching the cancel check in
        // ParameterCheckProcessor.
        if (!StringUtil2.isNotBlank(originalTraceNo)) {
            return null;
        }
        buildMainTxn.getRequest().setOriginalTraceNo(originalTraceNo);
        return buildMainTxn;
    }
}
