/*
 * Persists in-progress transaction requests as one-line JSON files on external storage, keyed by
 * terminal number, so an unfinished transaction can be read back or cleared. Each save serializes
 * a RequestBuilder.copyRequest copy with Gson. saveTransaction writes an IC request under both
 * trans/ic and trans inside Constants.storageName and other requests only under trans, while
 * saveIcTransaction writes only under trans/ic. Reading goes through FileUtils2.getTransFilePath
 * and tries Gson, then JsonMapper. All operations are static, and the singleton instance and
 * shared ChangeNotifier are only handed out.
 */
package com.zaltedex.mpos.sdk.transaction;

import android.os.Environment;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.constants.Constants;
import com.zaltedex.mpos.sdk.modle.ChangeNotifier;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.utils.JsonMapper;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StorageUtils;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 设备交易请求数据存储
 */
public final class TransactionDataManager {

	/**
	 * Shared change notifier exposed through getState. Nothing in this class notifies it.
	 */
	private static ChangeNotifier state = new ChangeNotifier();
	private static TransactionDataManager instance = new TransactionDataManager();

	private TransactionDataManager() {
	}

	public static ChangeNotifier getState() {
		return state;
	}

	public static TransactionDataManager getInstance() {
		return instance;
	}

	/**
	 * Runs FileUtils2.syncFile on the IC file for deviceNo and returns true unless that throws.
	 * deviceNo is not validated.
	 */
	public static boolean deleteIcTransFile(String deviceNo) {
		try {
			File f = new File(Environment.getExternalStorageDirectory(), Constants.storageName);
			File transDir = new File(f, "trans/ic");
			FileUtils2.syncFile(transDir.getAbsolutePath() + "/" + deviceNo);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Request readRequestFile(String terminalNo) {
		// Reads only the first line, so the stored JSON must sit on one line, which Gson.toJson
		// produces by default.
		String content = FileUtils2.readFirstLine(FileUtils2.getTransFilePath(terminalNo));
		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "POSTransactionDataManager", "requestFromTransFile", "start",
				new KeyVal("terminalNo", terminalNo));
		if (StringUtil2.isBlank(content)) {
			return null;
		}

		try {
			return new Gson().fromJson(content, Request.class);
		} catch (Exception e) {
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "POSTransactionDataManager", "requestFromTransFile",
					"convert content to json by Gson failed");
		}

		// This fallback parser is reached only when Gson throws, and null is returned if both
		// parsers fail.
		try {
			return JsonMapper.fromJson(content, Request.class);
		} catch (Exception e) {
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "POSTransactionDataManager", "requestFromTransFile",
					"convert content to json by JSONHelper failed");
		}
		return null;
	}

	public static boolean saveTransaction(Request request) {
		// 当前交易数据
		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "POSTransactionDataManager", "setTransactionInfo", "start");

		// 是否存在外部存储
		if (!StorageUtils.isExternalStorageMounted()) {
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "POSTransactionDataManager", "setTransactionInfo",
					"saveTxnFile: sdcard is not available");
			return false;
		}
		// 检查request
		if (request == null) {
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "POSTransactionDataManager", "setTransactionInfo",
					"saveTxnFile: failed", new KeyVal("request", null));
			return false;
		}
		// The copy, not the caller's request, is serialized, so the saved file holds the reset PIN
		// block and blank MAC. The IC flag is still read from the original.
		Request copy = RequestBuilder.copyRequest(request);
		String content = new Gson().toJson(copy);
		// JSON of ten characters or fewer is treated as empty, and nothing is written.
		if (content.length() > 10) {
			// string.length大于10, 进行存储交易数据文件
			boolean success = writeTransactionFile(copy.getTerminalNo(), content, request.isICTxn());
			return success;
		}
		return false;
	}

	public static boolean removeIncompleteTrans(String terminalId) {
		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "POSTransactionDataManager", "clearIncompleteTransData", "start",
				new KeyVal("terminalId", terminalId));
		// A blank terminal ID or unmounted storage returns false without touching files.
		if (StringUtil2.isBlank(terminalId)) {
			return false;
		}
		if (!StorageUtils.isExternalStorageMounted()) {
			return false;
		}

		Request request = null;
		String fileName = FileUtils2.getTransFilePath(terminalId);
		try {
			// A normal return from syncFile counts as a successful removal.
			FileUtils2.syncFile(fileName);
			Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "POSTransactionDataManager", "clearIncompleteTransData",
					"Remove txn file successful.", new KeyVal("fileName", fileName));
			return true;
		} catch (Exception e) {
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "POSTransactionDataManager", "clearIncompleteTransData",
					"Remove txn file failed.", e, new KeyVal("fileName", fileName));
			// When the file is missing, the stored request is looked up. No request, or a TRANSFER
			// or REFUND one, still counts as success, and any other code returns false. Other
			// exceptions return false.
			if (e instanceof FileNotFoundException) {
				request = loadNeedTransaction(terminalId);
				if (request == null || request.getTransCode().equals(TransCode.TRANSFER)
						|| request.getTransCode().equals(TransCode.REFUND)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	public static Request loadNeedTransaction(String deviceNo) {
		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "POSTransactionDataManager", "getNeedTransactionInfo", "start",
				new KeyVal("terminalId", deviceNo));

		// Blank device numbers yield null without reading storage.
		if (!StringUtil2.isNotBlank(deviceNo)) {
			return null;
		}
		return readRequestFile(deviceNo);
	}

	/**
	 * 保存IC卡交易数据
	 * 
	 * @param request
	 */
	public static boolean saveIcTransaction(Request request) {
		// 是否存在外部存储
		if (!StorageUtils.isExternalStorageMounted())
			return false;
		if (request == null)
			return false;

		Request copy = RequestBuilder.copyRequest(request);
		String content = new Gson().toJson(copy);
		if (content.length() > 10) {
			try {
				File f = new File(Environment.getExternalStorageDirectory(), Constants.storageName);
				File transDir = new File(f, "trans/ic");
				// syncFile runs on the IC path before writeIfAbsent on that same path. Any
				// exception from either returns false, and otherwise the write's result is
				// returned.
				FileUtils2.syncFile(transDir.getAbsolutePath() + "/" + request.getTerminalNo());
				return FileUtils2.writeIfAbsent(transDir.getAbsolutePath() + "/" + request.getTerminalNo(), content);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	private static boolean writeTransactionFile(String terminalNo, String content, boolean isIC) {
		try {
			Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "POSTransactionDataManager", "saveTransactionInfo", "start",
					new KeyVal("terminalNo", terminalNo));
			// 保存IC信息的文件
			File f = new File(Environment.getExternalStorageDirectory(), Constants.storageName);
			// For IC requests a syncFile failure is only logged and the trans/ic write result is
			// ignored. The return value reflects only the trans write below.
			if (isIC) {
				File transIc = new File(f, "trans/ic");
				try {
					FileUtils2.syncFile(transIc.getAbsolutePath() + "/" + terminalNo);
				} catch (Exception e) {
					Logger2.logError("POSTransactionDataManager", "save ic request data to file" + e.getMessage());
				}
				FileUtils2.writeIfAbsent(transIc.getAbsolutePath() + "/" + terminalNo, content);
			}
			// 保存交易数据的文件
			File trans = new File(f, "trans");
			return FileUtils2.writeIfAbsent(trans.getAbsolutePath() + "/" + terminalNo, content);
		} catch (Exception e) {
			Logger2.logErrorMessage(e.getMessage());
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "POSTransactionDataManager", "saveTransactionInfo", "fail", e);
			return false;
		}
	}
}
