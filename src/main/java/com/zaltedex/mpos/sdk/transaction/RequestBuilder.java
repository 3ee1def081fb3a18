/*
 * Creates and copies POS request objects and computes a check value. newRequest fills a fresh
 * Request from merchant, terminal and amount, and derives batch, trace and date from the clock.
 * copyRequest duplicates a request's business fields while resetting PIN data and MAC, and it is
 * the copy that TransactionDataManager serializes when saving.
 */
package com.zaltedex.mpos.sdk.transaction;

import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.utils.DateUtils;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.util.Random;

public final class RequestBuilder {

	/**
	 * Candidate key group bytes. newRequest picks one of the four at random.
	 */
	static byte[] keyGroupValues = {0x01, 0x02, 0x03, 0x04};
	static byte[] emptyPinData= {(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};

	public static Request newRequest(String merchantId, String deviceNo, String transAmount, TransCode transCode) {
		// Returns null unless merchant ID, device number and amount are all non-blank. The
		// transaction code is not checked.
		if (StringUtil2.isNotBlank(merchantId) && StringUtil2.isNotBlank(deviceNo)
				&& StringUtil2.isNotBlank(transAmount)) {

			Request request = new Request();
			request.setTransCode(transCode);
			request.setTransAmount(transAmount);
			request.setTerminalNo(deviceNo);
			request.setMerchantId(merchantId);
			request.setCurrency("156");
			request.setSecInfo("2600000000000000");
			request.setMac(new byte[8]);
			request.setPinData(emptyPinData);
			String batchNo = DateUtils.formatMillis(System.currentTimeMillis(), "yyMMdd");
			String traceNo = "000" + Long.toString(System.currentTimeMillis());
			// Math.abs after the remainder keeps the index in 0..3. For example, a nextInt of -7
			// gives -7 % 4 = -3, abs gives 3, and that selects 0x04.
			int keyGroup = Math.abs(new Random(System.currentTimeMillis()).nextInt() % keyGroupValues.length);
			request.setBatchNo(batchNo);
			request.setTraceNo(traceNo);
			// The transaction date is the batch number without its two-digit year, that is, its
			// MMdd part.
			request.setTransDate(batchNo.substring(2));
			request.setKeyGroup(keyGroupValues[keyGroup]);

			return request;
		}
		return null;
	}

	public static Request copyRequest(Request src) {
		if (src == null) {
			return null;
		}

		Request r = new Request();
		// PIN data and MAC are not taken from src. They are set to the class's fixed PIN block and
		// a new eight-byte array.
		r.setPinData(emptyPinData);
		r.setBatchNo(src.getBatchNo());
		r.setCardNo(src.getCardNo());
		r.setCurrency(src.getCurrency());
		r.setDeviceType(src.getDeviceType());
		r.setInputType(src.getInputType());
		r.setKeyGroup(src.getKeyGroup());
		r.setMerchantId(src.getMerchantId());
		r.setTerminalNo(src.getTerminalNo());
		r.setTraceNo(src.getTraceNo());
		r.setTransAmount(src.getTransAmount());
		r.setTransCode(src.getTransCode());
		r.setTransDate(src.getTransDate());
		r.setSecInfo(src.getSecInfo());
		r.setMac(new byte[8]);
		r.setBizCode(src.getBizCode());
		r.setCouponId(src.getCouponId());
		r.setOriginalTransAmount(src.getOriginalTransAmount());
		r.setICCardSN(src.getICCardSN());
		r.setOriginalReferNo(src.getOriginalReferNo());
		r.setOriginalICCardSN(src.getOriginalICCardSN());
		r.setICExpireDate(src.getICExpireDate());
		r.setICCardDataFiled(src.getICCardDataFiled());
		r.setPayType(src.getPayType());
		r.setOutsideOrderId(src.getOutsideOrderId());

		return r;
	}

	/**
	 * 计算校验值
	 */
	public static byte[] computeHash(String securityControlInfo, String batchNo, String traceNo) {
		// Returns null when the security info or batch number is null or blank.
		if (securityControlInfo == null || securityControlInfo.trim().length() == 0 || batchNo == null || batchNo.trim().length() == 0) {
			return null;
		}
		// Bytes come from String.getBytes() in the platform default charset, and xorChecksum's
		// string result is converted back with hexToBytes.
		byte[] checkSource = (securityControlInfo + batchNo + traceNo).getBytes();
		return DesUtils.hexToBytes(DesUtils.xorChecksum(checkSource));
	}
}
