/*
 * Holds the logged-in account, merchant, terminal and bound-device details as public fields.
 */
package com.zaltedex.mpos.sdk.modle;

import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.io.Serializable;

public class CustomModel implements Serializable{
    public String loginAccount;
    public String merchantNo;
    public String merchantName;
    public String terminalNo;
    public String deviceType;
    public String deviceId;
    public String terminalStatus;
    public boolean isAdmin;
    public String posMerchantID;
    public String printComment;
    public String salesType;
    public String storeName4Print;
    public String authId;

    public boolean isAdmin() { return isAdmin; }

    /**
     * A model counts as bound to a device exactly when StringUtil2.isBlank rejects deviceId.
     */
    public boolean isBindDevice() {
        return !StringUtil2.isBlank(deviceId);
    }

    @Override
    public String toString() {
        // Only four fields appear, inserted without escaping; a null field shows as the text null
        // inside its quotes.
        return String.format("{\"loginAccount\":\"%s\",\"merchantNo\":\"%s\",\"terminalNo\":\"%s\",\"deviceId\":\"%s\"}"
                , loginAccount, merchantNo, terminalNo, deviceId);
    }

}
