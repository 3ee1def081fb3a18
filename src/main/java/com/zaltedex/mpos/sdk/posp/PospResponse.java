/*
 * Holds the values decoded from one POSP response message. PospResponseParser fills it through its
 * setters after unpacking the message body. Every field starts as null except deviceType, which
 * starts as "01" and changes only when the parser finds a non-blank field 48. setCardBalance,
 * setSerialNo and parseUesIndex return this, so those calls can be chained; the other setters
 * return void. toString prints every field except serialNo, with byte arrays rendered by
 * Arrays.toString.
 */
package com.zaltedex.mpos.sdk.posp;

import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.util.Arrays;

public final class PospResponse {

    private String cardNo;
    private String dealCode;
    private String transAmount;
    /**
     * Filled from field 11, then replaced by characters 2 to 17 of field 48 when that field is
     * non-blank.
     */
    private String traceNo;
    private String transTime;
    private String transDate;
    private String validDate;
    private String clearDate;
    private String icCardSn;
    private String serviceCode;
    private String acceptorLabel;
    private String referenceNo;
    private String authCode;
    private String responseCode;
    private String terminalNo;
    private String merchantId;
    private String cardOrg;
    private String currency;
    private String secInfo;
    /**
     * Last 13 characters of field 54, or null when field 54 is absent or has 13 characters or
     * fewer.
     */
    private String cardBalance;
    /**
     * Characters 0 to 1 of field 60, and batchNo below holds characters 2 to 7.
     */
    private String transType;
    private String batchNo;
    /**
     * orgCode and ext1 to ext3 are cut from field 63 at offsets 3, 23 and 43; a part beyond the
     * end of a shorter value stays null.
     */
    private String orgCode;
    private String ext1;
    private String ext2;
    private String ext3;
    /**
     * Text after "CDIX=" in field 47, set only through parseUesIndex.
     */
    private String uesIndex;
    /**
     * First two characters of field 48; it keeps the constructor's "01" when that field is blank
     * or absent.
     */
    private String deviceType;
    /**
     * The whole field 48 value. deviceType, traceNo and originalTraceNo are all cut from it.
     */
    private String attachment;
    /**
     * Field 48 from character 18 to its end.
     */
    private String originalTraceNo;
    /**
     * PospResponseParser never sets this; only setSerialNo writes it, and toString leaves it out.
     */
    private String serialNo;
    /**
     * Raw bytes of field 64 as received, before the parser zeroes that field and repacks.
     */
    private byte[] mac;
    /**
     * The unpacked message packed again by PospPackager, with field 64 set to eight zero bytes.
     */
    private byte[] originalMsg;
    /**
     * A copy of the received body with its last 8 bytes left as zero.
     */
    private byte[] originalMsgFromPospBody;
    /**
     * Field 55 kept as raw bytes rather than a string.
     */
    private byte[] icCardDataField;
    /**
     * PospResponseParser does not set this; only setIcPrintData writes it.
     */
    private byte[] icPrintData;

    public PospResponse() {
        this.deviceType = "01";
    }

    public PospResponse setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
        return this;
    }

    public PospResponse setSerialNo(String serialNo) {
        this.serialNo = serialNo;
        return this;
    }

    /**
     * A null argument leaves uesIndex unchanged. A value that is blank after trimming, or that
     * does not contain "CDIX", sets uesIndex to null. Any other value keeps the text that
     * StringUtil2.substringAfter returns after the "CDIX=" marker.
     */
    public PospResponse parseUesIndex(String usesIndexField) {
        if (usesIndexField == null) {
            return this;
        }
        // 取 CDIX= 之后的内容
        if (!StringUtil2.isNotEmpty(usesIndexField.trim()) || !StringUtil2.contains(usesIndexField, "CDIX")) {
            this.uesIndex = null;
        } else {
            this.uesIndex = StringUtil2.substringAfter(usesIndexField, "CDIX=");
        }
        return this;
    }

    /**
     * The byte arrays print as decimal lists, for example [96, 1], not as hex.
     */
    @Override
    public String toString() {
        return "Response{cardNo='" + cardNo + "', dealCode='" + dealCode + "', transAmount='" + transAmount
                + "', traceNo='" + traceNo + "', transTime='" + transTime + "', transDate='" + transDate
                + "', validDate='" + validDate + "', clearDate='" + clearDate + "', serviceCode='" + serviceCode
                + "', acceptorLabel='" + acceptorLabel + "', referenceNo='" + referenceNo + "', responseCode='" + responseCode
                + "', terminalNo='" + terminalNo + "', merchantId='" + merchantId + "', cardOrg='" + cardOrg
                + "', authCode='" + authCode + "', attachment='" + attachment + "', currency='" + currency
                + "', secInfo='" + secInfo + "', transType='" + transType + "', batchNo='" + batchNo
                + "', orgCode='" + orgCode + "', ext1='" + ext1 + "', ext2='" + ext2 + "', ext3='" + ext3
                + "', mac=" + Arrays.toString(mac) + ", orginalMsg=" + Arrays.toString(originalMsg)
                + ", orginalMsgFromPospBodyData=" + Arrays.toString(originalMsgFromPospBody)
                + ", ICCardSN='" + icCardSn + "', ICCardDataFiled=" + Arrays.toString(icCardDataField)
                + ", ICPrintData=" + Arrays.toString(icPrintData) + ", cardBalance='" + cardBalance
                + "', uesIndex='" + uesIndex + "', deviceType='" + deviceType + "', originalTraceNo='" + originalTraceNo + "'}";
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Set by the parser from field 48, character 18 onward.
     */
    public void setOriginalTraceNo(String originalTraceNo) {
        this.originalTraceNo = originalTraceNo;
    }

    /**
     * Overrides the "01" default. The parser passes the first two characters of field 48.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDealCode(String dealCode) {
        this.dealCode = dealCode;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setIcCardSn(String icCardSn) {
        this.icCardSn = icCardSn;
    }

    public void setClearDate(String clearDate) {
        this.clearDate = clearDate;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setAcceptorLabel(String acceptorLabel) {
        this.acceptorLabel = acceptorLabel;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCardOrg() {
        return cardOrg;
    }

    public void setCardOrg(String cardOrg) {
        this.cardOrg = cardOrg;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSecInfo(String secInfo) {
        this.secInfo = secInfo;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public void setOriginalMsg(byte[] originalMsg) {
        this.originalMsg = originalMsg;
    }

    public byte[] getOriginalMsgFromPospBody() {
        return originalMsgFromPospBody;
    }

    public void setOriginalMsgFromPospBody(byte[] originalMsgFromPospBody) {
        this.originalMsgFromPospBody = originalMsgFromPospBody;
    }

    public byte[] getIcCardDataField() {
        return icCardDataField;
    }

    public void setIcCardDataField(byte[] icCardDataField) {
        this.icCardDataField = icCardDataField;
    }

    public void setIcPrintData(byte[] icPrintData) {
        this.icPrintData = icPrintData;
    }
}
