package com.landicorp.mpos.reader.zaltedex;

import com.landicorp.mpos.reader.OnErrorListener;

import java.util.ArrayList;

/**
 * Callbacks of the ZalteDexReader commands; each also receives onError(code, description).
 */
public interface ZalteDexReaderListeners {

	interface ExeCombinedOperListener extends OnErrorListener {
		/**
		 * @param pin
		 *            FF07
		 * @param trackCipher
		 *            FF08, track cipher or IC card data
		 * @param panCipher
		 *            FF0F
		 * @param field55
		 *            DF12, null when absent
		 * @param panSn
		 *            5F34, null when absent
		 * @param expireDate
		 *            5F24, null when absent
		 * @param pan
		 *            FF03, null when absent
		 */
		void onExeCombinedOperSucc(byte[] pin, byte[] trackCipher, byte[] panCipher, byte[] field55,
				String panSn, String expireDate, String pan);
	}

	interface ProcICOnlineResultListener extends OnErrorListener {
		void onProcICOnlineResultSucc(byte result, byte[] tlvData);
	}

	interface ReadScriptResultListener extends OnErrorListener {
		void onReadScriptResultSucc(byte[] scriptResult);
	}

	interface DelScriptResultListener extends OnErrorListener {
		void onDeleteScriptResultSucc();
	}

	interface UpdateScrollLineListener extends OnErrorListener {
		void onUpdateScrollLineSucc();
	}

	interface SetWorkModeListener extends OnErrorListener {
		void onSetWorkModeSucc();
	}

	interface UpdatePosParamListener extends OnErrorListener {
		void onUpdatePosParamSucc();
	}

	interface ElecSignAndPrintListener extends OnErrorListener {
		void onElecSignAndPrintSucc(byte[] elecSignId);
	}

	interface GetElecSignIdListListener extends OnErrorListener {
		void onGetElecSignIdListSucc(byte idCount, ArrayList<byte[]> idList);
	}

	interface GetElecSignListener extends OnErrorListener {
		void onGetElecSignSucc(byte[] elecSign);
	}

	interface DelElecSignListener extends OnErrorListener {
		void onDelElecSignSucc();
	}

	interface InitDownloadKeyListener extends OnErrorListener {
		void onInitDownloadKeySucc(byte[] r1);
	}

	interface DownloadKeyListener extends OnErrorListener {
		void onDownloadKeySucc();
	}

	interface GetDeviceInfoListener_ZalteDex extends OnErrorListener {
		void onGetDeviceInfoSucc(ZalteDexDeviceInfo deviceInfo);
	}

	interface GetTrackDataCipherListener_ZalteDex extends OnErrorListener {
		void onGetTrackDataCipherSucc(byte[] trackCipher);
	}

	interface CLearM15KeysResultListener extends OnErrorListener {
		void onClearM15KeysSucc();
	}
}
