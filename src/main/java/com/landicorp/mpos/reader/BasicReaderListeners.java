/*
 * Declares the enums for card types, battery and printer states and trade outcomes, along with the
 * callback interfaces for the reader operations. A listener's success method carries the decoded
 * reply as a plain value, byte array, enum or model object. Most interfaces inherit the error
 * callback from OnErrorListener, so an implementation has to handle both outcomes. WaitCardType is
 * the only enum here with an explicit byte code; BasicPacker's encoder sends it by that code and
 * any other enum by its ordinal.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.UserData;

/**
 * Result enums and callback interfaces of the reader. Apart from the link-level listeners (open,
 * close, send, cancel, IC card check), every listener also receives
 * onError(code, description) for a failed command.
 */
public interface BasicReaderListeners {

	/**
	 * Reported by WaitingCardListener. Unlike WaitCardType it has no code, so it names a single
	 * card kind and has no combined values.
	 */
	enum CardType {
		IC_CARD, MAGNETIC_CARD, RF_CARD
	}

	/**
	 * Card types accepted by waitingCard. The code is a bit mask (1 magnetic, 2 IC, 4 RF), the
	 * same bits the FF4E reply uses for the card that was read.
	 */
	enum WaitCardType {
		/**
		 * Codes are ORs of the three bits: MAGNETIC_IC_CARD is 3 = 1|2 and MAGNETIC_IC_RF_CARD is
		 * 7 = 1|2|4. Magnetic plus RF (5) and IC plus RF (6) have no constant. Codes and ordinals
		 * differ: RF_CARD has ordinal 3 but code 4.
		 */
		MAGNETIC_CARD(1), IC_CARD(2), MAGNETIC_IC_CARD(3), RF_CARD(4), MAGNETIC_IC_RF_CARD(7);

		/**
		 * BasicPacker.encode reads this code instead of the ordinal. The constructor's cast keeps
		 * only the low 8 bits, which leaves the values 1 to 7 unchanged.
		 */
		public final byte code;

		WaitCardType(int code) {
			this.code = (byte) code;
		}
	}

	/** Battery levels, in the order of the FF54 byte 0..5. */
	enum DeviceElectricity {
		/**
		 * The order follows the reply byte, so inserting or moving a constant shifts every later
		 * mapping; LOW_BATTERY is third and stands for byte 2.
		 */
		BAD_BATTERY, NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY
	}

	/** Printer states, in the order of the FF37 byte 0..6. */
	enum PrintState {
		/**
		 * The same ordering rule applies here: NOT_RESPONSE is fourth and stands for byte 3, so
		 * only appending keeps the existing mapping.
		 */
		PRINT_NORMAL, OUT_OF_PAPER, PRINT_BUSY, NOT_RESPONSE, PRINT_ERROR, LOW_BATTERY, NO_BATTERY
	}

	/**
	 * Delivered to QuerryKeyInfoListener together with a key index.
	 */
	enum QuerryMasterKeyResult {
		HAS_MATERKEY, NO_MASTERKEY
	}

	/**
	 * Outcome of a qPBOC start, delivered to QpbocStartListener.
	 */
	enum QpbocStartTrade {
		OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF, FAILURE
	}

	/**
	 * Failure is reported through openFail rather than OnErrorListener, and no error code comes
	 * with it.
	 */
	interface OpenDeviceListener {
		void openSucc();

		void openFail();
	}

	interface CloseDeviceListener {
		void closeSucc();
	}

	interface SendListener {
		void sendSucc();

		/**
		 * A failure carries only an integer code, with no description string.
		 */
		void sendFail(int errCode);
	}

	interface CancelTradeListener {
		void onCancelTradeSucc();
	}

	interface CheckICCardOnListener {
		/**
		 * This interface has no error callback, so the boolean presence flag is the only outcome
		 * it can report.
		 */
		void onCheckICCardOnSucc(boolean cardOn);
	}

	/**
	 * Every interface from here on extends OnErrorListener. Those whose success method takes no
	 * argument only confirm that the command completed.
	 */
	interface ClearScreenListener extends OnErrorListener {
		void onClearScreenSucc();
	}

	interface SetDateTimeListener extends OnErrorListener {
		void onSetDateTimeSucc();
	}

	interface LightOnListener extends OnErrorListener {
		void onLightOnSucc();
	}

	interface LightOffListener extends OnErrorListener {
		void onLightOffSucc();
	}

	interface BackLightOnListener extends OnErrorListener {
		void onBackLightOnSucc();
	}

	interface BackLightOffListener extends OnErrorListener {
		void onBackLightOffSucc();
	}

	interface SetBackLightLevelListener extends OnErrorListener {
		void onSetBackLightLevelSucc();
	}

	interface BeepListener extends OnErrorListener {
		void onBeepSucc();
	}

	interface SetTerminalInfoListener extends OnErrorListener {
		void onSetTerminalInfoSucc();
	}

	interface PrintListener extends OnErrorListener {
		void onPrintSucc();
	}

	interface WriteM1CardDataListener extends OnErrorListener {
		void onWriteM1CardDataSucc();
	}

	interface AuthM1CardListener extends OnErrorListener {
		void onAuthM1CardSucc();
	}

	interface CopyDataFromM1CardListener extends OnErrorListener {
		void onCopyDataFromM1CardSucc();
	}

	interface AddDataToM1CardListener extends OnErrorListener {
		void onAddDataToM1CardSucc();
	}

	interface SubDataFromM1CardListener extends OnErrorListener {
		void onSubDataFromM1CardSucc();
	}

	interface PowerOffW1CardListener extends OnErrorListener {
		void onPowerOffW1CardSucc();
	}

	interface SetUserDataListener extends OnErrorListener {
		void onSetUserDataSucc();
	}

	interface LoadMasterKeyListener extends OnErrorListener {
		void onLoadMasterKeySucc();
	}

	interface UpdateMasterKeyListener extends OnErrorListener {
		void onUpdateMasterKeySucc();
	}

	interface LoadSessionKeyListener extends OnErrorListener {
		void onLoadSessionKeySucc();
	}

	interface LoadTrackKeyListener extends OnErrorListener {
		void onLoadTrackKeySucc();
	}

	interface LoadMacKeyListener extends OnErrorListener {
		void onLoadMacKeySucc();
	}

	interface LoadPinKeyListener extends OnErrorListener {
		void onLoadPinKeySucc();
	}

	interface LoadQrCodePublicKeyListener extends OnErrorListener {
		void onLoadQrCodePublicKeySucc();
	}

	interface CreateQrCodeImageListener extends OnErrorListener {
		void onCreateQrCodeImageSucc();
	}

	interface LoadX509CrtListener extends OnErrorListener {
		void onLoadX509CrtSucc();
	}

	interface DispatchServerAuthenDataListener extends OnErrorListener {
		void onDispatchServerAuthenDataSucc();
	}

	interface EMVStopListener extends OnErrorListener {
		void onEMVStopSucc();
	}

	interface SetTLVListener extends OnErrorListener {
		void onSetTLVSucc();
	}

	interface ClearAidsListener extends OnErrorListener {
		void onClearAidsSucc();
	}

	interface AddAidListener extends OnErrorListener {
		void onAddAidSucc();
	}

	interface DeleteAidListener extends OnErrorListener {
		void onDeleteAidSucc();
	}

	interface ClearPubKeysListener extends OnErrorListener {
		void onClearPubKeysSucc();
	}

	interface AddPubKeyListener extends OnErrorListener {
		void onAddPubKeySucc();
	}

	interface DeletePubKeyListener extends OnErrorListener {
		void onDeletePubKeySucc();
	}

	interface DisplayLinesListener extends OnErrorListener {
		void onDisplayLinesSucc();
	}

	interface ConfigDolListener extends OnErrorListener {
		void onConfigDolSucc();
	}

	interface ResetDeviceListener extends OnErrorListener {
		void onResetDeviceSucc();
	}

	interface WriteReversalListener extends OnErrorListener {
		void onWriteReversalSucc();
	}

	interface ClearReversalListener extends OnErrorListener {
		void onClearReversalSucc();
	}

	interface TestCommunicationLinkListener extends OnErrorListener {
		void onTestCommunicationLinkSucc();
	}

	interface PowerDownICCardListener extends OnErrorListener {
		void onPowerDownICCardSucc();
	}

	interface ClearScreenAndBackLightOffListener extends OnErrorListener {
		void onClearScreenAndBackLightOffSucc();
	}

	interface EnterFirmwareUpdateModeListener extends OnErrorListener {
		void onEnterFirmwareUpdateModeSucc();
	}

	interface WaitingCardUnplugListener extends OnErrorListener {
		void onWaitingCardUnplugSucc();
	}

	interface GetDateTimeListener extends OnErrorListener {
		void onGetDateTimeSucc(String dateTime);
	}

	interface GetDeviceInfoListener extends OnErrorListener {
		void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
	}

	interface GetPrintStateListener extends OnErrorListener {
		void onGetPrintStateSucc(PrintState printState);
	}

	interface ReadM1CardDataListener extends OnErrorListener {
		void onReadM1CardDataSucc(String data);
	}

	interface ActiveM1CardListener extends OnErrorListener {
		void onActiveM1CardSucc(String id, String atqa, String sak);
	}

	interface GetUserDataListener extends OnErrorListener {
		void onGetUserDataSucc(String userData);
	}

	interface InputPinListener extends OnErrorListener {
		void onInputPinSucc(byte[] pin);
	}

	interface RequestRSAPinListener extends OnErrorListener {
		void onRequestRSAPinSucc(byte[] pin);
	}

	interface GetPANCipherListener extends OnErrorListener {
		void onGetPANCipherSucc(String panCipher);
	}

	interface GetPANListener extends OnErrorListener {
		void onGetPANSucc(String pan);
	}

	interface CalcMacListener extends OnErrorListener {
		void onCalcMacSucc(byte[] mac);
	}

	interface GetTaximeterDataListener extends OnErrorListener {
		void onGetTaximeterDataSucc(UserData userData);
	}

	interface GetDeviceCapabilityListener extends OnErrorListener {
		void onGetDeviceCapabilitySucc(MPosCapability capability);
	}

	interface AcquireTerminalAuthenDataListener extends OnErrorListener {
		void onAcquireTerminalAuthenDataSucc(byte[] data);
	}

	interface AcquireKeyLoadRequestDataListener extends OnErrorListener {
		void onAcquireKeyLoadRequestDataSucc(byte[] data);
	}

	interface GetRandomCodeListener extends OnErrorListener {
		void onGetRandomCodeSucc(String random);
	}

	interface SendAPDUListener extends OnErrorListener {
		void onSendAPDUSucc(byte[] response);
	}

	interface FinalSelectListener extends OnErrorListener {
		void onFinalSelectSucc(MPosSelectApplicationResult result);
	}

	interface StartEmvTradeListener extends OnErrorListener {
		void onStartEmvTradeSucc(MPosSelectApplicationResult result);
	}

	interface EMVProcessListener extends OnErrorListener {
		void onEMVProcessSucc(MPosEMVProcessResult result);
	}

	interface EMVCompleteListener extends OnErrorListener {
		void onEMVCompleteSucc(MPosEMVCompleteResult result);
	}

	interface EMVContinueTradeListener extends OnErrorListener {
		void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result);
	}

	interface ReadReversalListener extends OnErrorListener {
		void onReadReversalSucc(byte[] reversal);
	}

	interface GetTrackDataPlainListener extends OnErrorListener {
		/**
		 * Plain track data arrives as three Strings, one each for tracks 1 to 3.
		 */
		void onGetTrackDataPlainSucc(String track1, String track2, String track3);
	}

	interface GetTrackDataCipherListener extends OnErrorListener {
		/**
		 * The cipher result carries a KSN and an expiry date but no track 1, unlike the plain
		 * variant's three tracks.
		 */
		void onGetTrackDataCipherSucc(String ksn, String track2, String track3, String expireDate);
	}

	interface AddPubKeyCipherListener extends OnErrorListener {
		void onAddPubKeyCipherSucc(byte[] cipher);
	}

	interface GetSignImageListener extends OnErrorListener {
		void onGetSignImageSucc(byte[] image);
	}

	interface GetDolDataListener extends OnErrorListener {
		void onGetDolDataSucc(byte[] dol);
	}

	interface GetDeviceElectricityListener extends OnErrorListener {
		/**
		 * The battery level arrives already mapped to a DeviceElectricity constant.
		 */
		void onGetDeviceElectricitySucc(DeviceElectricity electricity);
	}

	interface QuerryKeyInfoListener extends OnErrorListener {
		/**
		 * keyIndex is a boxed Byte, which, unlike byte, admits null.
		 */
		void onQuerryKeyInfoSucc(QuerryMasterKeyResult result, Byte keyIndex);
	}

	interface GetDeviceKeyBoardListener extends OnErrorListener {
		void onGetDeviceKeyBoardSucc(MPosKeyBoardData keyBoardData);
	}

	interface PowerUpICCardListener extends OnErrorListener {
		void onPowerUpICCardSucc(String atr);
	}

	interface QpbocStartListener extends OnErrorListener {
		void onQpbocStartSucc(QpbocStartTrade result);
	}

	interface WaitForInputDataListener extends OnErrorListener {
		void onWaitForInputDataSucc(String inputData);
	}

	/**
	 * ReadOfflineFlowListener, DeleteOfflineFlowListener, GetOfflineFlowNumListener and
	 * DeleteAllOfflineFlowListener are named for the read, delete, count and delete-all operations
	 * that packetOfflineFlow selects by sub-command 0x21 to 0x24. Only the read returns a model
	 * object; the count returns an int and both deletes return nothing.
	 */
	interface ReadOfflineFlowListener extends OnErrorListener {
		void onReadOfflineFlowSucc(MPosQpbocReadFlowResult result);
	}

	interface CreateKeyPairListtener extends OnErrorListener {
		void onCreateKeyPairListtener(String ksn);
	}

	interface SendCommandListnener extends OnErrorListener {
		void onSendCommandSucc(String response);
	}

	interface GetCipherDataListener extends OnErrorListener {
		void onGetCipherData(byte[] cipher);
	}

	interface GetSignatureDataListener extends OnErrorListener {
		void onGetSignatureData(String signData);
	}

	interface WaitingCardListener extends OnErrorListener {
		/**
		 * The only listener with a callback besides success and error: onProgressMsg delivers a
		 * text message, and onWaitingCardSucc delivers the card type.
		 */
		void onWaitingCardSucc(CardType cardType);

		void onProgressMsg(String msg);
	}

	interface DeleteAllOfflineFlowListener extends OnErrorListener {
		void onDeleteAllOfflineFlow();
	}

	interface GetOfflineFlowNumListener extends OnErrorListener {
		void onGetOfflineFlowNum(int count);
	}

	interface DeleteOfflineFlowListener extends OnErrorListener {
		void onDeleteOfflineFlow();
	}

	interface EncryptPinDataListener extends OnErrorListener {
		/**
		 * The encrypted PIN arrives as a String, while the PIN input listeners receive byte
		 * arrays.
		 */
		void onEncryptPinSucc(String pinCipher);
	}

	interface PackAndEncDataListener extends OnErrorListener {
		void onPackAndEncData(byte[] data);
	}
}
