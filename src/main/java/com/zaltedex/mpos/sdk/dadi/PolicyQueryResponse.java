package com.zaltedex.mpos.sdk.dadi;

/**
 * 保单校验结果: the terminal, merchant and device that pay for the order, the POSP addresses, and
 * the order's last transaction, if any.
 */
public class PolicyQueryResponse {
    public PosQueryResponse posQueryResponse;
    public String orderAmount;
    public String merchantName;
    public String deviceID;
    public String terminalId;
    public String merchantNo;
    public String posMerchantId;
    public String pospUrl;
    public String bakPospUrl;
}
