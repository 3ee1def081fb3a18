/*
 * A serializable record made only of public String fields, with amounts, times and flags included.
 * Any parsing of amounts or times, or any check of flags such as payStatus or signFlag, is left to
 * the code that reads the row.
 */
package com.zaltedex.mpos.sdk.modle.dadi;

import java.io.Serializable;

/**
 * 交易记录, one row of the policy server's record query.
 */
public class TransRecord implements Serializable {
    public String beneficiary;
    public String orderId;
    public String verificationCode;
    public String carLicense;
    public String employeeName;
    public String traceNo;
    public String orderAmount;
    public String issName;
    public String cardNum;
    public String payStatus;
    public String payTime;
    public String signFlag;
    public String terminalId;
    public String referNum;
    public String employeeID;
}
