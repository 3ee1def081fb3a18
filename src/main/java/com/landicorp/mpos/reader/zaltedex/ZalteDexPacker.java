/*
 * Turns each ZalteDex command into an AbstractPacket: every public method hands a command id and
 * its arguments, in the order written, to the inherited pack method. Nested request objects are
 * grouped with fields(), with the key and group helpers flattening the key download, and print
 * lines go through printLines. Requests that need an object throw MPosException code 1 when it is
 * null. The MAC, PIN and PAN cipher requests reuse BasicReader's command ids instead of ids
 * declared here.
 */
package com.landicorp.mpos.reader.zaltedex;

import com.landicorp.mpos.reader.AbstractPacket;
import com.landicorp.mpos.reader.BasicPacker;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.model.MPosException;
import com.landicorp.mpos.reader.model.MPosPrintLine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Requests of the ZalteDex reader, in the layout described at the top of BasicPacker. The ids
 * are those of ZalteDexReader.
 */
public class ZalteDexPacker extends BasicPacker {

	/**
	 * Five-byte ids that all start FC 03; most differ in the third byte, the script pair only in
	 * the fourth, and GET_TRACK_CIPHER (FC 03 FF FF 01) in its last three.
	 */
	private static final long EXE_COMBINED_OPER = 0xFC03000000L;
	private static final long PROC_IC_ONLINE_RESULT = 0xFC03010000L;
	private static final long READ_SCRIPT_RESULT = 0xFC03020000L;
	private static final long DELETE_SCRIPT_RESULT = 0xFC03020100L;
	private static final long UPDATE_SCROLL_LINE = 0xFC03030000L;
	private static final long SET_WORK_MODE = 0xFC03050000L;
	private static final long UPDATE_POS_PARAM = 0xFC03060000L;
	private static final long ELEC_SIGN_AND_PRINT = 0xFC03070000L;
	private static final long GET_ELEC_SIGN_ID_LIST = 0xFC03080000L;
	private static final long GET_ELEC_SIGN = 0xFC03090000L;
	private static final long DEL_ELEC_SIGN = 0xFC030A0000L;
	private static final long INIT_DOWNLOAD_KEY = 0xFC030C0000L;
	private static final long DOWNLOAD_KEY = 0xFC030D0000L;
	private static final long GET_TRACK_CIPHER = 0xFC03FFFF01L;
	private static final long CLEAR_M15_KEYS = 0xFC03100000L;

	/**
	 * All eleven arguments go into one request in the order listed, so the two timeouts and the
	 * three date and time strings must not be swapped.
	 */
	public AbstractPacket packetExeCombinedOper(byte[] amount, int pinKeyIndex, int pinLen,
			int trackKeyIndex, byte[] voucherId, int timeout1, int timeout2, byte transType,
			String date, String time, String dateTime) {
		return pack(EXE_COMBINED_OPER, amount, pinKeyIndex, pinLen, trackKeyIndex, voucherId,
				timeout1, timeout2, transType, date, time, dateTime);
	}

	/**
	 * The online result byte goes first, then the field55 bytes, then the field39 and field38
	 * strings.
	 */
	public AbstractPacket packetProcICOnlineResult(byte onlineResult, byte[] field55,
			String field39, String field38) {
		return pack(PROC_IC_ONLINE_RESULT, onlineResult, field55, field39, field38);
	}

	/**
	 * Takes no arguments, so only the command id is passed to pack.
	 */
	public AbstractPacket packetReadScriptResult() {
		return pack(READ_SCRIPT_RESULT);
	}

	public AbstractPacket packetDelScriptResult() {
		return pack(DELETE_SCRIPT_RESULT);
	}

	/**
	 * @throws UnsupportedEncodingException
	 *             when BasicReader's charset is not supported
	 */
	public AbstractPacket packetUpdateIdleScrollLine(String scrollLine)
			throws UnsupportedEncodingException {
		// A null line is passed on as null rather than encoded; other text becomes bytes in
		// BasicReader's charset.
		return pack(UPDATE_SCROLL_LINE,
				scrollLine == null ? null : scrollLine.getBytes(BasicReader.getCharset()));
	}

	public AbstractPacket packetSetWorkMode(byte workMode) {
		return pack(SET_WORK_MODE, workMode);
	}

	/**
	 * ZalteDexPosParam carries no settings, so a null parameter is simply left out.
	 */
	public AbstractPacket packetUpdatePosParam(ZalteDexPosParam posParam) {
		return pack(UPDATE_POS_PARAM, posParam == null ? null : fields());
	}

	/**
	 * @throws MPosException
	 *             code 1 without sign parameters, 4095 for a print line that cannot be encoded
	 */
	public AbstractPacket packetElecSignAndPrint(ZalteDexElecSignParam p, int cutOrNot,
			ArrayList<MPosPrintLine> lines) throws MPosException {
		// Checked before packing, so no packet is built without the sign fields.
		if (p == null) {
			throw new MPosException(1);
		}
		// The five sign fields are grouped into one field ahead of the cut flag and the print
		// lines.
		try {
			return pack(ELEC_SIGN_AND_PRINT,
					fields(p.batchNum, p.custId, p.referenceNum, p.terminalId, p.transSN),
					cutOrNot, printLines(lines));
		} catch (IllegalArgumentException e) {
			// Any IllegalArgumentException raised while packing becomes code 4095, not only one
			// from printLines, and the original exception is not kept.
			throw new MPosException(4095);
		}
	}

	public AbstractPacket packetGetElecSignIdList() {
		return pack(GET_ELEC_SIGN_ID_LIST);
	}

	public AbstractPacket packetGetElecSign(byte[] elecSignId) {
		return pack(GET_ELEC_SIGN, elecSignId);
	}

	public AbstractPacket packetDelElecSign(byte[] elecSignId) {
		return pack(DEL_ELEC_SIGN, elecSignId);
	}

	public AbstractPacket packetInitDownloadKey() {
		return pack(INIT_DOWNLOAD_KEY);
	}

	/**
	 * @throws MPosException
	 *             code 1 without keys
	 */
	public AbstractPacket packetDownloadKey(ZalteDexKeyCipher c) throws MPosException {
		if (c == null) {
			throw new MPosException(1);
		}
		// C_R1 first, then the master key as cipher and check value, then the four groups in
		// order. A null key or group is passed as null in its place.
		return pack(DOWNLOAD_KEY, fields(c.C_R1, key(c.C_MK), group(c.keyGroup1),
				group(c.keyGroup2), group(c.keyGroup3), group(c.keyGroup4)));
	}

	/**
	 * Pairs a key's cipher with its check value; a null key stays null.
	 */
	private static Fields key(ZalteDexKeyCipher.KeyInfo k) {
		return k == null ? null : fields(k.keyCipher, k.checkValue);
	}

	/**
	 * Pairs the PIN key with the MAC key, each through key; a null group stays null.
	 */
	private static Fields group(ZalteDexKeyCipher.KeyGroup g) {
		return g == null ? null : fields(key(g.pinKey), key(g.macKey));
	}

	public AbstractPacket packetGetTrackCipher(int trackType, byte[] cipherScenario,
			int pinLenByteNum) {
		return pack(GET_TRACK_CIPHER, trackType, cipherScenario, pinLenByteNum);
	}

	public AbstractPacket packetCalcMAC(int keyIndex, byte[] voucherId, byte[] macData) {
		// The key index and voucherId come ahead of the MAC data.
		return pack(BasicReader.CAL_MAC, keyIndex, voucherId, macData);
	}

	public AbstractPacket packetGetPIN(byte[] amount, int scenarioId, byte[] dataKey,
			byte[] cardNo, int keyIndex, byte[] mcDataKey) {
		// Six arguments in order: amount, scenario, data key, card number, key index, then the
		// last key bytes.
		return pack(BasicReader.INPUT_PIN, amount, scenarioId, dataKey, cardNo, keyIndex, mcDataKey);
	}

	public AbstractPacket packetGetPANCipher(int keyIndex, byte[] panRandom) {
		return pack(BasicReader.GET_PAN_CIPHER, keyIndex, panRandom);
	}

	public AbstractPacket packetClearM15Keys() {
		return pack(CLEAR_M15_KEYS);
	}
}
