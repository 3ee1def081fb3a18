/*
 * Keeps empty confirmation files in a "confirm" directory on external storage. Only the file name
 * carries data: normally the output of DesUtils.encryptDes, given the terminal number plus a
 * millisecond timestamp and the reference number, then "-" and that timestamp. loadConfirmFiles
 * reverses this with DesUtils.decryptDes to map each file name to its reference number.
 * removeConfirmFile deletes one file by that name.
 */
package com.zaltedex.mpos.sdk.utils;

import android.os.Environment;

import com.zaltedex.mpos.sdk.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class TxnConfirmUtil {

	private static String TAG = "TxnConfirmUtil";

	
	/**
	 * Returns null when storage is not mounted, and an empty map when the directory is missing or
	 * empty.
	 */
	public static Map<String,String> loadConfirmFiles(String terminalNo) {
		if (StorageUtils.isExternalStorageMounted()) {
			String confirmDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ Constants.storageName
					+ "/confirm";

			File file = new File(confirmDir);
			Map<String,String> confirmFiles = new HashMap<String,String>();
			File fileArr[] = file.listFiles();
			if (fileArr != null) {
				for (File f : fileArr) {
					if (f.isFile()) {
						String refNo = null;
						String fileName = f.getName();
						String cipher = f.getName();
						if (!StringUtil2.isBlank(terminalNo)  && !StringUtil2.isBlank(cipher)) {
							// ss[0] is the encrypted part and ss[1] the timestamp used with
							// terminalNo at save time.
							String[] ss = cipher.split("-");
							if (ss.length >= 2) {
								 refNo = DesUtils.decryptDes(terminalNo+ss[1], ss[0]);
							}
						}
						// Every file gets an entry. The value stays null when terminalNo is blank
						// or the name has fewer than two dash-separated parts.
						confirmFiles.put(fileName, refNo);
					}
				}
			}
			return confirmFiles;
		} else {
			Logger2.logError(TAG, "load but isSDCardAvailable=false");
			return null;
		}
	}

	
	/**
	 * Does not check that storage is mounted. Returns false when the file does not exist or cannot
	 * be deleted.
	 */
	public static boolean removeConfirmFile(String fileName) {
		String confirmDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ Constants.storageName
				+ "/confirm";

		File file = new File(confirmDir + "/" + fileName);
		boolean ok = file.delete();
		Logger2.logDebugFormat(TAG, "remove, fileName={0}, OK={1}", fileName,
				ok);
		return ok;
	}

	/**
	 * Saves a confirmation file named after the encrypted reference number.
	 * Only the first reference number is saved.
	 * @param terminalNo terminal number
	 * @param refNos reference numbers
	 */
	public static void saveConfirmFile(String terminalNo, String... refNos) {
		if (StorageUtils.isExternalStorageMounted()) {
			String confirmDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ Constants.storageName
					+ "/confirm";
			try {
				File dir = new File(confirmDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// The current time in milliseconds is both part of the encryption input and the
				// suffix after "-", so loading can rebuild the same input.
				String key = String.valueOf(Calendar.getInstance().getTimeInMillis());
				// Runs exactly once, so only refNos[0] is used. An empty refNos throws
				// ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
				for (int i = 0; i <= 0; i++) {
					String refNo = refNos[i];
                    String fileName = null;
                    if(!StringUtil2.isBlank(terminalNo)  && !StringUtil2.isBlank(key) && !StringUtil2.isBlank(refNo))
                    {
                        fileName = DesUtils.encryptDes(terminalNo + key, refNo)+"-"+key;
                    }
                    else
                    {
                        // The key is never blank, so this branch is taken when terminalNo or refNo
                        // is blank, and the raw reference number becomes the name.
                        fileName = refNo;
                    }
					
					File savefile = new File(confirmDir + "/" + fileName
							);
					if (savefile.exists()) {
						savefile.delete();
					}
					savefile.createNewFile();
					// Nothing is written; the file stays empty.
					FileOutputStream fos = new FileOutputStream(savefile);
					Logger2.logDebugFormat(TAG,
							"save OK, refNo={0},dir={1}", refNo, savefile.getName());
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				Logger2.logExceptionWithMessage(TAG, "save, exception={0}",
						e);
				e.printStackTrace();
			}
		} else {
			Logger2.logError(TAG, "save but isSDCardAvailable=false");
		}
	}
}
