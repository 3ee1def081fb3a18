package com.zaltedex.mpos.sdk.modle;

/**
 * 发卡行信息: issuer name and issuer number.
 */
public class CardInfo {
    public String issName;
    public String issNo;
}
