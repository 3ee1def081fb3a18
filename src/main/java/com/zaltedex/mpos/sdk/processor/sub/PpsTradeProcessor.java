/*
 * Sends a sub-transaction's prepared datagram to the host and returns SUCC or FAIL. If the primary
 * channel fails with exception code 2, it retries once on the backup channel. The host response is
 * attached to the transaction, then passed to procIcOnlineResult, which runs the device's IC
 * online-result command for approved IC sales. When the host approved but the card step failed,
 * the response code is rewritten before FAIL is returned. After a card success, a Request cached
 * as JSON for the terminal is saved again through TransactionDataManager, carrying the host
 * reference number.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.posp.PospException;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.b.PospClient;
import com.zaltedex.mpos.sdk.posp.enums.POSErrorType;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;
import com.zaltedex.mpos.sdk.constants.Constants;
import com.zaltedex.mpos.sdk.TxnDispatcher;

import java.io.File;

/**
 * PPS交易处理器
 * 
 */
public final class PpsTradeProcessor implements TxnProcessor {

	@Override
	public final ProcessCode process(MPosTxn mposTxn) {
		Logger2.logDebug("PPSTradeProcessor", "process start");
		if (mposTxn == null) {
			Logger2.logDebug("PPSTradeProcessor", "process FAIL: mposTxn==null");
			// With no transaction, the card is still told that no online result arrived, so an IC
			// session does not wait on it.
			procIcOnlineResult(null, null);
			return ProcessCode.FAIL;
		}

		MPosSubTxn mposSubTxn = (MPosSubTxn) mposTxn;

		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "PPSTradeProcessor", "process", "Start to send pps txn",
				new KeyVal("bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));

		PospClient pospClient = TxnDispatcher.getPrimaryPosp();
		PospResponse pospResponse = null;
		try {
			pospResponse = pospClient.send(mposSubTxn.getDatagram());
		} catch (PospException e) {
			Logger2.logError("PPSTradeProcessor", e.getMessage());

			// 主通道连接失败时改用备用通道
			if (e.getExceptionCode() == 2) {
				pospClient = TxnDispatcher.getBackupPosp();
				try {
					pospResponse = pospClient.send(mposSubTxn.getDatagram());
				} catch (PospException ex) {
					Logger2.logErrorFormat("PPSTradeProcessor", "process FAIL, e={0}", ex.getMessage());

					Logger2
							.log(LogLevelEnum.ERROR, LogLabel.TRADE, "PPSTradeProcessor", "process", "Send pps txn failed", ex,
									new KeyVal("bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest()
											.getBatchNo()));
					return ProcessCode.FAIL;
				}
			}
		}

		boolean ok = false;

		// pospResponse is null when the primary send failed with a code other than 2, or when a
		// client returned null. The card then gets the no-online-result flag.
		if (pospResponse == null) {
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "PPSTradeProcessor", "process", "Response is null",
					new KeyVal("bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));
			Logger2.logDebug("PPSTradeProcessor", "process FAIL, Response is null.");
			procIcOnlineResult(mposSubTxn.getRequest(), null);
			return ProcessCode.FAIL;
		}
		pospResponse.setSerialNo(mposSubTxn.getRequest().getClearCardNo());
		mposSubTxn.setResponse(pospResponse);

		// Serializing for the log is wrapped so that any exception is swallowed and cannot stop
		// the transaction.
		try {
			Gson gson = new Gson();
			String pospRespJson = gson.toJson(pospResponse);
			Logger2.logDebugFormat("PPSTradeProcessor", "Response is OK. response={0}", pospRespJson);
			Logger2.logDebugFormat("PPSTradeProcessor", "Response is OK........ response={0}", pospResponse.toString());
		} catch (Exception e) {
		}

		Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "PPSTradeProcessor", "process", "Response is OK", new KeyVal("bizCode",
				mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));

		// ok is true without any card step for non-IC requests, reversals and host declines, so
		// only approved IC sales can make it false.
		ok = procIcOnlineResult(mposSubTxn.getRequest(), pospResponse);

		Logger2.logDebugFormat("PPSTradeProcessor", "process: {0}", ok);
		Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "PPSTradeProcessor", "process", "Processed online result: " + ok, new KeyVal(
				"bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()).add("suc",
				ok));

		// When the host approved but the card rejected or could not process the result, the
		// response code is overwritten. The change lands on the response object already set on
		// mposSubTxn above, so later steps see a failure rather than an approval.
		POSErrorType errorType = POSErrorType.getByCode(pospResponse.getResponseCode());
		if (POSErrorType.SUCCESS.equals(errorType)) {
			if (!ok) {
				pospResponse.setResponseCode(POSErrorType.IC_ONLINE_RESULT_PROC_FAIL.getCode());
				return ProcessCode.FAIL;
			}
		}
		mposSubTxn.setResponse(pospResponse);

		if (ok && mposSubTxn.getRequest().isICTxn()) { // 如果是IC卡，处理缓存中的参考号
			// For terminal T, this gives the path <external
			// storage>/<Constants.storageName>/trans/ic/T.
			File baseDir = new File(Environment.getExternalStorageDirectory(), Constants.storageName);
			String refcDir = new File(baseDir, "trans/ic").getAbsolutePath();
			String refcPath = refcDir + "/" + mposSubTxn.getRequest().getTerminalNo();
			try {
				// Only the first line is read, and it is parsed as a Request. The host reference
				// number becomes its original reference number before it is saved as an IC
				// transaction.
				String refcJson = FileUtils2.readFirstLine(refcPath);
				if (!TextUtils.isEmpty(refcJson)) {
					Request request = new Gson().fromJson(refcJson, Request.class);
					request.setOriginalReferNo(pospResponse.getReferenceNo());
					TransactionDataManager.getInstance();
					TransactionDataManager.saveIcTransaction(request);
				}
			} catch (Exception e) {
				Logger2.logDebugFormat("PPSTradeProcessor", "process cache ic card reference no error: {0}", e.getMessage());
			}
		}
		// A host decline also returns SUCC here; the decline stays in the stored response code,
		// which PpsResponseProcessor compares.
		return ok ? ProcessCode.SUCC : ProcessCode.FAIL;
	}

	/**
	 * 处理IC卡交易结果
	 */
	private boolean procIcOnlineResult(Request request, PospResponse pospResponse) {
		// Non-IC requests and reversals need no card-side step, so they count as success. A null
		// request skips this test and goes on to the device command.
		if (request != null && (!request.isICTxn() || request.getTransCode().equals(TransCode.REVERSAL))) {
			return true;
		}

		// A host decline is not sent to the card. Returning true keeps the caller from replacing
		// the decline code with IC_ONLINE_RESULT_PROC_FAIL.
		if (pospResponse != null && !POSErrorType.SUCCESS.getCode().equals(pospResponse.getResponseCode().trim())) {
			Logger2.logDebug("PPSTradeProcessor", "ic card resp fail , do not  check Ic Card");
			return true;
		}

		DeviceCommand command = TxnDispatcher.getDeviceCommands().getCommand(CommandType.PROC_IC_ONLINE_RESULT);

		// Without a registered PROC_IC_ONLINE_RESULT command, the card step cannot run and counts
		// as failed.
		if (command == null) {
			Logger2.logDebug("PPSTradeProcessor", "procICOnlineResult FAIL");
			if (request != null) {
				Logger2.log(LogLevelEnum.DEBUG, LogLabel.PROC_IC_ONLINE, "PPSTradeProcessor", "procICOnlineResult", "command null",
						new KeyVal("bizCode", request.getBizCode()).add("batchNo", request.getBatchNo()));
			}
			return false;
		}

		Bundle params = new Bundle();
		// The flag tells the command whether a host response exists. Fields 38, 39 and 55 (auth
		// code, response code and IC card data) are added only when one does.
		params.putBoolean("ic_proced_online", pospResponse == null ? false : true);
		if (pospResponse != null) {
			params.putString("ic_field_38", pospResponse.getAuthCode());
			params.putString("ic_field_39", pospResponse.getResponseCode());
			params.putByteArray("ic_field_55", pospResponse.getIcCardDataField());
		}

		// One-element arrays let the callback return values. They are read as soon as execute
		// returns, so a callback that fires later is not seen.
		final boolean[] success = new boolean[] { false };
		final byte[][] icPrintData = new byte[1][1];
		try {
			command.execute(params, new IcOnlineResultCallback(this, success, icPrintData));

			if (success[0]) {
				pospResponse.setIcPrintData(icPrintData[0]);
				Logger2.logDebug("PPSTradeProcessor", "procICOnlineResult OK");
				return true;
			}
		} catch (Exception e) {
			Logger2.logErrorFormat("PPSTradeProcessor", "procICOnlineResult FAIL: e={0}", e);
		}

		// Reached when the callback reported failure, never ran, or execute threw.
		return false;
	}
}
