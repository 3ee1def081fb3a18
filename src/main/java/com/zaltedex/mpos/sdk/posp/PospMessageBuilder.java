/*
 * Builds an outgoing POSP packet from a Request. The packet has a header holding the key group and
 * PIN flag, and a trailer made of the transaction's request-code bytes followed by an ISO 8583
 * message packed with jPOS. buildPacket creates a fresh packager that packRequest then uses, so
 * packRequest depends on buildPacket having set it. Every failure while packing becomes a
 * PospException with code BUILD_PACKAGE_FAIL.
 */
package com.zaltedex.mpos.sdk.posp;

import android.os.Build;

import com.zaltedex.mpos.sdk.SdkInfo;
import com.zaltedex.mpos.sdk.posp.a.PospHeader;
import com.zaltedex.mpos.sdk.posp.a.PospPacket;
import com.zaltedex.mpos.sdk.posp.enums.AttachmentKey;
import com.zaltedex.mpos.sdk.posp.enums.BizCode;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.nio.ByteBuffer;

import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOMsg;

final public class PospMessageBuilder {

	private ISOBasePackager packager = null;

	public final PospPacket buildPacket(Request request) throws PospException {
		
		packager = new PospPackager();
		
		PospPacket packet = new PospPacket();

		// set header
		PospHeader pospHeader = new PospHeader();
		pospHeader.setEncryptionValue(request.getKeyGroup());
		pospHeader.setStatusFlag(request.getPinConfuse());

		// The header bytes go into the packet's body slot and the packed request goes into its
		// trailer.
		packet.setBody(pospHeader.toBytes());

		// set trailer
		packet.setTrailer(packRequest(request));

		return packet;
	}

	/**
	 * 打 包
	 */
	private byte[] packRequest(Request request) throws PospException {
		ISOMsg isoMsg = new ISOMsg();
		isoMsg.setPackager(packager);
		try {
			if (request.getCardNo() != null) {
				// Hex encoding is applied twice: byte 0x12 becomes "12", whose ASCII bytes 0x31
				// 0x32 become "3132". Tracks 2 and 3 below get the same treatment.
				isoMsg.set(2, DesUtils.bytesToHex(DesUtils.bytesToHex(request.getCardNo()).getBytes()));
			}
			// A reversal carries the processing code of the transaction it reverses, so
			// originalTransCode must be set for reversals.
			if (TransCode.REVERSAL == request.getTransCode()) {
				isoMsg.set(3, request.getOriginalTransCode().getDealCode());
			} else {
				isoMsg.set(3, request.getTransCode().getDealCode());
			}
			String transAmount = request.getTransAmount();
			// Left-pads the amount with zeros to 12 characters, so "100" becomes "000000000100".
			// Longer amounts stay as they are, and the padded value is written back into the
			// caller's Request.
			int len = 12 - transAmount.length();
			for (; len > 0; len--) {
				transAmount = "0" + transAmount;
			}
			request.setTransAmount(transAmount);

			isoMsg.set(4, request.getTransAmount());
			// Field 11 is always six zeros; the request's trace number goes into field 48.
			isoMsg.set(11, "000000");

			isoMsg.set(22, request.getInputType());
			if (request.getICCardSN() != null) {
				isoMsg.set(23, request.getICCardSN());
			}
			if (request.getTransCode() != TransCode.IC_SCRIPT_UPLOAD) {
				isoMsg.set(25, request.getServiceCode());
			}
			if (request.getTrack2() != null) {
				isoMsg.set(35, DesUtils.bytesToHex(DesUtils.bytesToHex(request.getTrack2()).getBytes()));
			}
			if (request.getTrack3() != null) {
				isoMsg.set(36, DesUtils.bytesToHex(DesUtils.bytesToHex(request.getTrack3()).getBytes()));
			}
			if (StringUtil2.isNotBlank(request.getOriginalReferNo())) {
				isoMsg.set(37, request.getOriginalReferNo());
			}
			isoMsg.set(41, request.getTerminalNo());
			isoMsg.set(42, request.getMerchantId());
			/*扩展*/
			if(request.getTransCode() != TransCode.IC_SCRIPT_UPLOAD){
				StringBuilder sbuilder = new StringBuilder();
				// Field 47 holds key=value pairs joined by "|", starting with the business code.
				// Coupon requests add the coupon ID and original amount, and transfers add the
				// target account, bank code and holder name.
				sbuilder.append(AttachmentKey.MBC.getCode()).append("=").append(request.getBizCode());
				if(String.valueOf(BizCode.COUPON.getCode()).equals(request.getBizCode())){
					sbuilder
					.append("|").append(AttachmentKey.CID.getCode()).append("=").append(request.getCouponId())
					.append("|").append(AttachmentKey.AMT.getCode()).append("=").append(request.getOriginalTransAmount());
				} else if(String.valueOf(BizCode.TRANSFER.getCode()).equals(request.getBizCode())){
					sbuilder
					.append("|").append(AttachmentKey.TA.getCode()).append("=").append(request.getTargetAccount())
					.append("|").append(AttachmentKey.TBC.getCode()).append("=").append(request.getTargetBankCode())
					.append("|").append(AttachmentKey.CHN.getCode()).append("=").append(request.getTargetHolderName());
				}
				if(StringUtil2.isNotBlank(request.getOutsideOrderId())){
					sbuilder.append("|").append(AttachmentKey.OI)
						.append("=").append(request.getOutsideOrderId());
				}
				// Device details follow in every field 47: OS name, release, brand, model and SDK
				// version.
				sbuilder
					.append("|").append(AttachmentKey.OSN).append("=").append("Android").
					append("|").append(AttachmentKey.OSV).append("=").append(Build.VERSION.RELEASE).
					append("|").append(AttachmentKey.BRD).append("=").append(Build.BRAND).
					append("|").append(AttachmentKey.MDL).append("=").append(Build.MODEL).
					append("|").append(AttachmentKey.MPV).append("=").append(SdkInfo.version);
				
				if(StringUtil2.isNotBlank(request.getPayType())){
					sbuilder
					.append("|").append(AttachmentKey.TXNWAY).append("=").append(request.getPayType());
				}
				
				if(StringUtil2.isNotBlank(request.getPayCode())){
					sbuilder
					.append("|").append(AttachmentKey.WXCODE).append("=").append(request.getPayCode());
				}
				
				isoMsg.set(47, sbuilder.toString());
			}
			
			// Device type, then trace number, then the original trace number or 16 zeros. With
			// Request defaults this is "02" + "000000" + 16 zeros, 24 characters.
			String C48 = request.getDeviceType() + request.getTraceNo();
			if (StringUtil2.isNotBlank(request.getOriginalTraceNo())) {
				C48 += request.getOriginalTraceNo();
			} else {
				C48 += "0000000000000000";
			}
			isoMsg.set(48, C48);

			isoMsg.set(49, request.getCurrency());

			// The PIN block is left out when it is absent, empty, or when its hex form is the
			// all-F string.
			if (request.getPinData() != null && request.getPinData().length > 0 && !"FFFFFFFFFFFFFFFF".equals(DesUtils.bytesToHex(request.getPinData()))) {
				isoMsg.set(52, request.getPinData());
			}

			if (StringUtil2.isNotBlank(request.getSecInfo()) && request.getTransCode() != TransCode.IC_SCRIPT_UPLOAD) {
				isoMsg.set(53, request.getSecInfo());
			}

			// IC chip data goes in field 55 only for consume, script upload and reversal.
			switch (request.getTransCode()) {
			case CONSUME:
			case IC_SCRIPT_UPLOAD:
			case REVERSAL:
				if (request.getICCardDataFiled() != null) {
					isoMsg.set(55, request.getICCardDataFiled());
				}
				break;
			}

			String C60 = null;
			// Field 60 is the transaction type followed by the batch number, and IC transactions
			// append "000", "5" and "0", so type T and batch B give T + B + "00050". Codes not
			// listed leave C60 null, and field 60 is omitted.
			switch (request.getTransCode()) {
			case REFUND:
			case QUERY:
			case CONSUME_CANCEL:
			case CONSUME:
				C60 = String.format("%s%s", request.getTransCode().getTransType(), request.getBatchNo());
				if (request.isICTxn()) {
					C60 = String.format("%s%s%s%s", C60, "000", "5", "0");
				}
				break;
			case REVERSAL:
				C60 = String.format("%s%s", request.getOriginalTransCode().getTransType(), request.getBatchNo());
				if (request.isICTxn()) {
					C60 = String.format("%s%s%s%s", C60, "000", "5", "0");
				}
				break;
			case IC_SCRIPT_UPLOAD:
				C60 = String.format("%s%s%s", "00", request.getBatchNo(), "951500");
				break;
			}
			if (C60 != null) {
				isoMsg.set(60, C60);
			}

			// Request defaults originalBatchNo to "000000", so field 61 is sent unless a caller
			// blanks it. By default it is "000000000000", and "0000" is added for reversal, script
			// upload and refund.
			if (StringUtil2.isNotBlank(request.getOriginalBatchNo())) {
				String C61 = request.getOriginalBatchNo() + "000000";

				switch (request.getTransCode()) {
				case REVERSAL:
				case IC_SCRIPT_UPLOAD:
				case REFUND:
					C61 += request.getOriginalTransDate();
					break;
				}
				isoMsg.set(61, C61);
			}

			if (request.getMac() != null) {
				isoMsg.set(64, request.getMac());
			}

			byte[] command = DesUtils.hexToBytes(request.getTransCode().getRequestCode());
			byte[] body = isoMsg.pack();
			// The buffer is sized to command plus body, so a 2-byte command and a 100-byte body
			// give a 102-byte array.
			ByteBuffer bb = ByteBuffer.allocate(command.length + body.length);
			bb.put(command);
			bb.put(body);
			
			return bb.array();

		} catch (Exception e) {
			// The cause is only logged here; the thrown exception carries just the message and
			// BUILD_PACKAGE_FAIL, including for failures caused by null fields such as a missing
			// amount.
			Logger2.logExceptionWithMessage("DatagramTransformer", "构建POSP报文失败", e);
			throw new PospException("构建POSP报文失败", PospException.BUILD_PACKAGE_FAIL);
		}
	}
}
