/*
 * Read-only holder for one transaction. It has only getters and no setters, and each getter
 * returns its field as it stands, which may be null.
 */
package com.zaltedex.mpos.sdk.dadi;

/**
 * 交易查询结果, one POS transaction as the policy server reports it.
 */
public class PosQueryResponse {
    /**
     * With txConfirmStatus this gives the order status in TradeStatusEnum, as described there:
     * "00" gives 10, and a confirmed transaction adds 1, giving 11.
     */
    private String respCode;
    private String txConfirmStatus;
    private String merchantOrderNo;
    private String termBatchNo;
    private String termTraceNo;
    private String shortPan;
    private String issuerCode;
    private String id;
    private String terminalId;
    private String txnType;

    public String getRespCode() {
        return respCode;
    }

    public String getTxConfirmStatus() {
        return txConfirmStatus;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public String getTermBatchNo() {
        return termBatchNo;
    }

    public String getTermTraceNo() {
        return termTraceNo;
    }

    public String getShortPan() {
        return shortPan;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public String getId() {
        return id;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTxnType() {
        return txnType;
    }
}
