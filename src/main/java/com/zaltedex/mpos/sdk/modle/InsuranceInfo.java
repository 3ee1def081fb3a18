/*
 * Carries the fields of one insurance payment order as public strings.
 */
package com.zaltedex.mpos.sdk.modle;

import com.zaltedex.mpos.sdk.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class InsuranceInfo implements Serializable{
    public String deviceId;
    public String posMerchantId;
    public String merchantNo;
    public String merchantName;
    public String terminalId;
    public String orderId;
    public String verificationCode;
    public String money;
    public String carLicense;
    public String beneficiary;
    public String payor;
    public String salesmanId;
    public String salesmanName;
    /**
     * Returns the current time formatted by DateUtils.formatDefault on each call; nothing is
     * stored, so two calls can give different values.
     */
    public String getDate() {
        return DateUtils.formatDefault(new Date(System.currentTimeMillis()));
    }


}
