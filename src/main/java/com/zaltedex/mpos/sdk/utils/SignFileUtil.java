/*
 * Writes signature bitmaps as files in a "sign" directory on external storage, and builds and
 * parses the dash-separated parameter strings that name those files. buildSignParams yields the
 * six-field form, and deserializeSignParametersMap reads it back once an extension such as
 * ".sign_android" follows the last field. listSignFiles finds files by a name substring.
 * isConfirmAndReversalExistedBoth checks whether a sign file path belongs to the pending
 * transaction stored for a terminal.
 */
package com.zaltedex.mpos.sdk.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zaltedex.mpos.sdk.constants.Constants;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signature file utilities
 */
public final class SignFileUtil {

	/**
	 * Computed once when the class loads. saveBitmapToJpgFile builds the same path again on each
	 * call.
	 */
	public static final String signDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ Constants.storageName + "/sign";

	/**
	 * Returns the absolute path of the written file, or null if the bitmap is null, storage is not
	 * mounted, or an exception occurs.
	 */
	public static String saveBitmapToJpgFile(Bitmap bmp, String fileName) {
		FileOutputStream fos = null;
		try {
			if (bmp == null)
				return null;
			if (!StorageUtils.isExternalStorageMounted()) {
				return null;
			}

			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/" + Constants.storageName + "/sign";

			// Marker appended after the JPEG data
			String TAG = "TAG" + fileName;

			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs(); // 创建文件夹
			}
			// A file with the same name is replaced rather than appended to.
			File file = new File(dir + "/" + fileName + ".sign_android");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			// The marker bytes use the platform default charset.
			fos.write(TAG.getBytes());

			fos.flush();
			// The successful storage will restore the file path
			return dir + "/" + fileName + ".sign_android";
		} catch (Exception e) {
			Logger2.logError("TAG", "saveBitmapToJpgFile" + " exception:"
					+ e.getMessage());
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception has been logged.
		return null;
	}

	/**
	 * Parses the parameters encoded in a sign file name, fields separated by
	 * "-": [batchNo]-[traceNo]-[terminalNo]-[platformCode]-[transType]-[referenceNo].ext
	 * or [batchNo]-[traceNo]-[terminalNo]-[referenceNo].ext
	 *
	 * @param signFileParams sign file name
	 * @return the parsed parameters, or null if the name does not match
	 */
	public static Map<String, String> deserializeSignParametersMap(
			String signFileParams) {
		// signFileParams must be non-null. split drops trailing empty fields, so "a-b-c-" gives 3
		// parts, not 4.
		String[] index = signFileParams.split("-");
		// In the six-field form, index 2 (terminalNo) is not tested for blank. Example:
		// "001-000123-T1-1-SALE-998877.sign_android" gives referenceNo "998877".
		if (index.length == 6 && StringUtil2.isNotBlank(index[0])
				&& StringUtil2.isNotBlank(index[1])
				&& StringUtil2.isNotBlank(index[3])
				&& StringUtil2.isNotBlank(index[4])
				&& StringUtil2.isNotBlank(index[5])) {
			Map<String, String> prams = new HashMap<String, String>();
			prams.put("batchNo", index[0]);
			prams.put("traceNo", index[1]);
			prams.put("terminalNo", index[2]);
			prams.put("platformCode", index[3]);
			prams.put("transType", index[4]);
			String referenceNo = index[5];
			int dotIndex = referenceNo.indexOf(".");
			// The last field must contain a dot after at least one character. "998877" with no
			// extension, or ".jpg", falls through to null.
			if (dotIndex > 0) {
				referenceNo = referenceNo.substring(0, dotIndex);
				if (StringUtil2.isNotBlank(referenceNo)) {
					prams.put("referenceNo", referenceNo);
					Logger2.logDebug("SignFileUtil.deserializeSignParmetersMap",
							"prams:" + prams);
					return prams;
				}
			}
		} else if (index.length == 4 && StringUtil2.isNotBlank(index[0])
				&& StringUtil2.isNotBlank(index[1])
				&& StringUtil2.isNotBlank(index[2])
				&& StringUtil2.isNotBlank(index[3])) {
			Map<String, String> prams = new HashMap<String, String>();
			prams.put("batchNo", index[0]);
			prams.put("traceNo", index[1]);
			prams.put("terminalNo", index[2]);
			String referenceNo = index[3];
			int dotIndex = referenceNo.indexOf(".");
			if (dotIndex > 0) {
				referenceNo = referenceNo.substring(0, dotIndex);
				if (StringUtil2.isNotBlank(referenceNo)) {
					prams.put("referenceNo", referenceNo);
					Logger2.logDebug("SignFileUtil.deserializeSignParmetersMap",
							"prams:" + prams);
					return prams;
				}
			}
		}
		return null;
	}

	/**
	 * Returns false for a blank argument or when there is no pending request. Returns true without
	 * any check when external storage is not mounted.
	 */
	public static boolean isConfirmAndReversalExistedBoth(String terminalNo,
			String signFilePath) {
		if (StringUtil2.isBlank(terminalNo)
				|| StringUtil2.isBlank(signFilePath)) {
			return false;
		}
		if (!StorageUtils.isExternalStorageMounted()) {
			return true;
		}
		Logger2.log(LogLevelEnum.DEBUG, LogLabel.CONFIRM, "TAG",
				"isConfirmAndReversalExistedBoth", "getNeedTransactionInfo",
				new KeyVal("terminalNo", terminalNo).add("signFilePath",
						signFilePath));
		// Called only for its side effect; the returned instance is unused.
		TransactionDataManager.getInstance();
		Request request = TransactionDataManager.loadNeedTransaction(terminalNo);
		if (request == null) {
			return false;
		} else {
			// Prefix "batchNo-traceNo-terminalNo-", matching the first three fields of a
			// buildSignParams name. contains() matches it anywhere in the path.
			String str = request.getBatchNo() + "-" + request.getTraceNo()
					+ "-" + terminalNo + "-";
			if (signFilePath.contains(str)) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * 返回当前外部存储目录中传入字符串参数的所有文件的名称
	 */
	public static String[] listSignFiles(String transType) {
		// Returns null for a blank argument, and also at the end when nothing matches, never an
		// empty array.
		if (StringUtil2.isBlank(transType))
			return null;
		String fileName = transType;
		String dirPath = signDir;
		List<String> files = new ArrayList<String>();
		File file = new File(dirPath);
		if (file.exists() && file.isDirectory()) {
			for (String filePath : file.list()) {
				File fileItem = new File(dirPath + "/" + filePath);
				// Matches the argument anywhere in the file name, not only in its transType field.
				if (fileItem.isFile() && filePath.contains(fileName)) {
					files.add(filePath);
				}
			}
		}

		if (!files.isEmpty()) {
			return files.toArray(new String[files.size()]);
		}

		return null;
	}

	/**
	 * Builds the parameter part of a sign image file name
	 */
	public static String buildSignParams(String batchNo, String transNo,
			String terminalNo, String transType, String referenceNo) {
		// Fixed at "1", so its blank check below always passes.
		String platformCode = "1";
		// Any blank argument gives null. Example: ("001","000123","T1","SALE","998877") gives
		// "001-000123-T1-1-SALE-998877", with transNo in the traceNo position.
		if (StringUtil2.isNotBlank(batchNo) && StringUtil2.isNotBlank(transNo)
				&& StringUtil2.isNotBlank(terminalNo)
				&& StringUtil2.isNotBlank(platformCode)
				&& StringUtil2.isNotBlank(transType)
				&& StringUtil2.isNotBlank(referenceNo)) {
			StringBuilder content = new StringBuilder();
			content.append(batchNo);
			content.append("-");
			content.append(transNo);
			content.append("-");
			content.append(terminalNo);
			content.append("-");
			content.append(platformCode);
			content.append("-");
			content.append(transType);
			content.append("-");
			content.append(referenceNo);

			return content.toString();
		}
		return null;
	}
}
