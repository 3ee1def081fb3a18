/*
 * Serializable holder of every input for one POSP transaction, filled through setters and read by
 * PospMessageBuilder, which maps most fields onto ISO message fields and header values. Several
 * fields start with defaults that the builder sends unless they are overwritten: service code
 * "00", device type "02", trace number "000000", original batch "000000", original date "0000",
 * PIN flag 0 and the POS business code. Array getters and setters pass the stored arrays
 * themselves, so later changes to those arrays show up in the request.
 */
package com.zaltedex.mpos.sdk.posp;

import com.zaltedex.mpos.sdk.posp.enums.BizCode;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;

import java.io.Serializable;

/**
 * DTO for posp transaction
 */
public class Request implements Serializable {

	private static final long serialVersionUID = -108337290354502972L;

	/**
	 * Raw card number bytes; the builder hex-encodes them twice for field 2 and skips that field
	 * when this is null.
	 */
	private byte[] cardNo;
	// 清算卡号
	private String clearCardNo;
	// 交易处理码
	private TransCode transCode;
	// 交易金额
	private String transAmount;
	// 交易日期
	private String transDate;

	// 服务点输入方式
	private String inputType;
	// IC卡序列号
	private String ICCardSN;
	// IC卡数据域
	private byte[] ICCardDataFiled;
	private String ICExpireDate;
	// 服务点条件码
	private String serviceCode = "00";
	// 二磁道数据
	private byte[] track2;
	// 三磁道数据
	private byte[] track3;

	// 受卡方标识码--商户编号
	private String merchantId;
	// 终端号
	private String terminalNo;
	// 设备类型
	private String deviceType = "02";
	// 流水号
	private String traceNo = "000000";

	// PIN数据
	private byte[] pinData;
	// PIN密钥序号
	private int keyGroup;
	// PIN加密参数位
	private byte pinConfuseFlag = (byte) 0x00;

	/**
	 * Sent as field 53 only when it is not blank and the transaction is not a script upload.
	 */
	private String secInfo;

	// 原参考号
	private String originalReferNo;

	// 批次号
	private String batchNo;
	// 原交易批次号
	private String originalBatchNo = "000000";
	// 原交易日期
	private String originalTransDate = "0000";

	// 币别
	private String currency;

	// 业务码
	private String bizCode = String.valueOf(BizCode.POS.getCode());

	// 原流水
	private String originalTraceNo;
	// 原交易金额
	private String originalTransAmount;
	// 原交易码
	private TransCode originalTransCode;

	// 原IC卡序列号
	private String originalICCardSN;

	public String getAttachment() {
		return attachment;
	}

	// 附加域
	private String attachment;
	// MAC
	private byte[] mac;
	private int uploadSignatureFileNumber;

	private String deviceId;
	private String couponId;
	private String targetAccount;
	private String targetBankCode;
	private String targetHolderName;

	private Object obj;

	// 商户订单号
	private String outsideOrderId;

	// 扫码支付类型
	private String payType;
	// 扫码支付码
	private String payCode;

	public String getBatchNo() {
		return batchNo;
	}

	public String getBizCode() {
		return bizCode;
	}

	public byte[] getCardNo() {
		return cardNo;
	}

	public String getClearCardNo() {
		return clearCardNo;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public byte[] getICCardDataFiled() {
		return ICCardDataFiled;
	}

	public String getICCardSN() {
		return ICCardSN;
	}

	public String getICExpireDate() {
		return ICExpireDate;
	}

	public String getInputType() {
		return inputType;
	}

	/**
	 * Becomes the header's encryption value in buildPacket.
	 */
	public int getKeyGroup() {
		return keyGroup;
	}

	/**
	 * Sent as field 64 when not null.
	 */
	public byte[] getMac() {
		return mac;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public Object getObj() {
		return obj;
	}

	public String getOriginalBatchNo() {
		return originalBatchNo;
	}

	public String getOriginalICCardSN() {
		return originalICCardSN;
	}

	/**
	 * Sent in field 37 only when not blank.
	 */
	public String getOriginalReferNo() {
		return originalReferNo;
	}

	/**
	 * When this is blank, field 48 ends in 16 zeros instead.
	 */
	public String getOriginalTraceNo() {
		return originalTraceNo;
	}

	/**
	 * Sent in field 47 as the AMT value, for coupon business only.
	 */
	public String getOriginalTransAmount() {
		return originalTransAmount;
	}

	/**
	 * Required when the transaction code is REVERSAL: the builder takes field 3 and the field 60
	 * type from it, and a null here ends in a PospException.
	 */
	public TransCode getOriginalTransCode() {
		return originalTransCode;
	}

	/**
	 * Appended to field 61 for reversals, script uploads and refunds.
	 */
	public String getOriginalTransDate() {
		return originalTransDate;
	}

	public String getOutsideOrderId() {
		return outsideOrderId;
	}

	public String getPayCode() {
		return payCode;
	}

	public String getPayType() {
		return payType;
	}

	/**
	 * Returns the value set by setPinConfuseFlag, which becomes the header status flag.
	 */
	public byte getPinConfuse() {
		return pinConfuseFlag;
	}

	public byte[] getPinData() {
		return pinData;
	}

	public String getSecInfo() {
		return secInfo;
	}

	/**
	 * Sent as field 25 for every transaction code except script upload.
	 */
	public String getServiceCode() {
		return serviceCode;
	}

	public String getTargetAccount() {
		return targetAccount;
	}

	public String getTargetBankCode() {
		return targetBankCode;
	}

	public String getTargetHolderName() {
		return targetHolderName;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	/**
	 * Placed after the device type in field 48.
	 */
	public String getTraceNo() {
		return traceNo;
	}

	public byte[] getTrack2() {
		return track2;
	}

	public byte[] getTrack3() {
		return track3;
	}

	/**
	 * The builder pads this to 12 characters and stores the padded value back through
	 * setTransAmount; a null amount makes the build fail.
	 */
	public String getTransAmount() {
		return transAmount;
	}

	public TransCode getTransCode() {
		return transCode;
	}

	public String getTransDate() {
		return transDate;
	}

	public int getUploadSignatureFileNumber() {
		return uploadSignatureFileNumber;
	}

	/**
	 * True only when both the IC serial number and the IC data are set; the builder then appends
	 * "00050" to field 60.
	 */
	public boolean isICTxn() {
		return ICCardSN != null && ICCardDataFiled != null;
	}

	/**
	 * True for any input type other than "032", including a null one.
	 */
	public boolean needSwipeCard() {
		return !"032".equals(this.inputType);
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	/**
	 * Stores the code as its decimal string, the same form the builder compares against the coupon
	 * and transfer codes.
	 */
	public void setBizCode(int bizCode) {
		this.bizCode = String.valueOf(bizCode);
	}

	public void setCardNo(byte[] cardNo) {
		this.cardNo = cardNo;
	}

	public void setClearCardNo(String clearCardNo) {
		this.clearCardNo = clearCardNo;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setICCardDataFiled(byte[] iCCardDataFiled) {
		ICCardDataFiled = iCCardDataFiled;
	}

	public void setICCardSN(String iCCardSN) {
		ICCardSN = iCCardSN;
	}

	public void setICExpireDate(String iCExpireDate) {
		ICExpireDate = iCExpireDate;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public void setKeyGroup(int keyGroup) {
		this.keyGroup = keyGroup;
	}

	public void setMac(byte[] mac) {
		this.mac = mac;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setOriginalBatchNo(String originalBatchNo) {
		this.originalBatchNo = originalBatchNo;
	}

	public void setOriginalICCardSN(String originalICCardSN) {
		this.originalICCardSN = originalICCardSN;
	}

	public void setOriginalReferNo(String originalReferNo) {
		this.originalReferNo = originalReferNo;
	}

	public void setOriginalTraceNo(String originalTraceNo) {
		this.originalTraceNo = originalTraceNo;
	}

	public void setOriginalTransAmount(String originalTransAmount) {
		this.originalTransAmount = originalTransAmount;
	}

	public void setOriginalTransCode(TransCode originalTransCode) {
		this.originalTransCode = originalTransCode;
	}

	public void setOriginalTransDate(String originalTransDate) {
		this.originalTransDate = originalTransDate;
	}

	public void setOutsideOrderId(String outsideOrderId) {
		this.outsideOrderId = outsideOrderId;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * Read back through getPinConfuse, whose name differs from this setter's.
	 */
	public void setPinConfuseFlag(byte pinConfuseFlag) {
		this.pinConfuseFlag = pinConfuseFlag;
	}

	public void setPinData(byte[] pinData) {
		this.pinData = pinData;
	}

	public void setSecInfo(String secInfo) {
		this.secInfo = secInfo;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setTargetAccount(String targetAccount) {
		this.targetAccount = targetAccount;
	}

	public void setTargetBankCode(String targetBankCode) {
		this.targetBankCode = targetBankCode;
	}

	public void setTargetHolderName(String targetHolderName) {
		this.targetHolderName = targetHolderName;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public void setTrack2(byte[] track2) {
		this.track2 = track2;
	}

	public void setTrack3(byte[] track3) {
		this.track3 = track3;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public void setTransCode(TransCode transCode) {
		this.transCode = transCode;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public void setUploadSignatureFileNumber(int uploadSignatureFileNumber) {
		this.uploadSignatureFileNumber = uploadSignatureFileNumber;
	}

	/**
	 * Stores the text as given, while the builder matches it only against decimal strings, so a
	 * value like "07" does not match code 7.
	 */
	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}
}
