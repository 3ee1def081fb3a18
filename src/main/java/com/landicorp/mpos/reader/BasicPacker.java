/*
 * Turns each reader command into a request payload and each reply into data plus a status word.
 * Every packet method passes a command id and its parameters to pack. tlvs gives each parameter a
 * DFnn tag by its position, and encode turns its value into bytes, recursing into lists and into
 * Fields blocks built by fields(...) for model objects. pack wraps the result in a Request, whose
 * toBytes prepends the id and the DATA length. Helpers map null model objects to null so the
 * parameter is left out. The class keeps no state of its own; only the charset read from
 * BasicReader when a packet is built affects the output.
 */
package com.landicorp.mpos.reader;

import static com.landicorp.mpos.reader.BasicReader.*;

import com.landicorp.mpos.reader.BasicReaderListeners.WaitCardType;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeleteAIDParameter;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintElecSignCache;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosPrintTextLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the reader's requests and splits its replies.
 * <p>
 * Request payload: [command id, 8 bytes big-endian: the constant of BasicReader or ZalteDexReader]
 * [Lc, 2 bytes big-endian: length of DATA] [DATA]. DATA holds one BER-TLV item per parameter of
 * the packet method, in parameter order: tag DF01 for the 1st, DF02 for the 2nd, ... A null
 * parameter is left out and its number skipped. Values: byte[] raw; String its bytes in
 * BasicReader.getCharset() (GBK unless changed); int 4 bytes and long 8 bytes big-endian;
 * byte/Byte 1 byte; boolean 1 byte 0/1; enum 1 byte, its ordinal (WaitCardType: its code);
 * List&lt;String&gt;/List&lt;byte[]&gt;/list of model objects: one DF01 item per element, concatenated;
 * List&lt;BERTLV&gt;: the items themselves; a model object: its public fields as DF01, DF02, ... in
 * declaration order (base class first), encoded the same way. Lengths use the BER long form
 * (81 xx / 82 xx xx) above 127.
 * <p>
 * Exceptions: LIGHT_ON/LIGHT_OFF and the four qPBOC offline flow commands take their id from the
 * first parameter (on/off, sub-command 0x21-0x24 = third byte of the id). ZalteDexPacker's
 * calcMAC, getPIN and getPANCipher reuse CAL_MAC, INPUT_PIN and GET_PAN_CIPHER with their own
 * parameter lists; enterFirmwareUpdateMode sends a raw frame of its own.
 * <p>
 * Reply payload: [DATA][SW1][SW2]; SW 0x9000 is success.
 */
public class BasicPacker {

	/**
	 * Holds the command id and the DATA that is already encoded. toBytes encodes nothing again,
	 * and each call returns a new array built from the same bytes.
	 */
	private static class Request extends AbstractPacket {
		private final long id;
		private final byte[] data;

		Request(long id, byte[] data) {
			this.id = id;
			this.data = data;
		}

		@Override
		public byte[] toBytes() {
			// The layout is an 8-byte id, a 2-byte length and then the data, big-endian by
			// ByteBuffer's default. A command with no parameters gives an empty data block, so the
			// payload is 10 bytes with Lc 00 00. The short cast keeps the low 16 bits, so 300
			// bytes of DATA gives Lc 01 2C.
			return ByteBuffer.allocate(10 + data.length).putLong(id)
					.putShort((short) data.length).put(data).array();
		}
	}

	/** The fields of a model object, encoded as nested DF01, DF02, ... */
	protected static final class Fields {
		/**
		 * Kept as given, nulls included. tlvs skips the nulls but still counts their positions, so
		 * the DFnn tags of the remaining fields don't move.
		 */
		private final Object[] values;

		private Fields(Object[] values) {
			this.values = values;
		}
	}

	/**
	 * The argument order is the tag order, so reordering the arguments changes which DFnn tag each
	 * model field gets.
	 */
	protected static Fields fields(Object... values) {
		return new Fields(values);
	}

	/**
	 * The varargs after the id become DF01, DF02, ... of DATA. Encoding happens here, when the
	 * packet is built, so a String uses the charset that is current at build time, not at send
	 * time.
	 */
	protected static AbstractPacket pack(long commandId, Object... params) {
		return new Request(commandId, tlvs(params));
	}

	private static byte[] tlvs(Object[] values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// The tag number is the 1-based position written in hex: the 3rd parameter gets
				// DF03 and the 16th gets DF10. A null in position 2 writes nothing, so the third
				// value still gets DF03 and DF02 is simply absent.
				byte[] item = new BERTLV(String.format("DF%02X", i + 1), encode(values[i])).toBytes();
				out.write(item, 0, item.length);
			}
		}
		return out.toByteArray();
	}

	private static byte[] encode(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		} else if (value instanceof String) {
			// Charset.forName looks the name up on every call and throws for an unknown or
			// unsupported name, so a bad setting fails while the packet is being built.
			return ((String) value).getBytes(Charset.forName(BasicReader.getCharset()));
		} else if (value instanceof Integer) {
			// An int parameter arrives autoboxed as Integer, so 5 becomes 00 00 00 05.
			return ByteBuffer.allocate(4).putInt((Integer) value).array();
		} else if (value instanceof Long) {
			return ByteBuffer.allocate(8).putLong((Long) value).array();
		} else if (value instanceof Byte) {
			return new byte[] { (Byte) value };
		} else if (value instanceof Boolean) {
			return new byte[] { (byte) ((Boolean) value ? 1 : 0) };
		} else if (value instanceof WaitCardType) {
			return new byte[] { ((WaitCardType) value).code };
		} else if (value instanceof Enum) {
			return new byte[] { (byte) ((Enum<?>) value).ordinal() };
		} else if (value instanceof Fields) {
			// A model object becomes a nested TLV block. For example, packetSetTerminalInfo sends
			// DF01, and its value is itself DF01 terminalNo, DF02 merchantNo, DF03 merchantName.
			return tlvs(((Fields) value).values);
		} else if (value instanceof List) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Object element : (List<?>) value) {
				if (element != null) {
					// Each non-null element that is not a BERTLV becomes its own DF01 item,
					// written one after another. The list ["12", "34"] becomes DF01 02 '12' DF01
					// 02 '34', with the strings in the reader charset. BERTLV elements are written
					// unchanged, and nested lists or Fields recurse through encode.
					byte[] item = element instanceof BERTLV ? ((BERTLV) element).toBytes()
							: new BERTLV("DF01", encode(element)).toBytes();
					out.write(item, 0, item.length);
				}
			}
			return out.toByteArray();
		}
		// Reached for any other type, such as a Short, Double or a model object passed without
		// fields(). value is never null here, because both callers skip nulls.
		throw new IllegalArgumentException("cannot encode " + value.getClass().getName());
	}

	/** Print lines as model objects; any other line type cannot be encoded. */
	protected static List<Fields> printLines(List<MPosPrintLine> lines) {
		// A null list returns null, so pack leaves the parameter out. Null elements are skipped,
		// while any other line subclass throws instead of being dropped.
		if (lines == null) {
			return null;
		}
		List<Fields> out = new ArrayList<Fields>();
		for (MPosPrintLine line : lines) {
			if (line instanceof MPosPrintTextLine) {
				MPosPrintTextLine text = (MPosPrintTextLine) line;
				// Each text line becomes a nested item with position, font, style and text as DF01
				// to DF04.
				out.add(fields(text.position, text.font, text.style, text.text));
			} else if (line instanceof MPosPrintElecSignCache) {
				MPosPrintElecSignCache sign = (MPosPrintElecSignCache) line;
				out.add(fields(sign.position, sign.style, sign.data));
			} else if (line != null) {
				throw new IllegalArgumentException("unknown print line " + line.getClass().getName());
			}
		}
		return out;
	}

	private static Fields loadKey(LoadKeyParameter p) {
		// Shared by the four key-loading packets. A null parameter maps to null, so the packet
		// carries no DF01 at all rather than an empty item.
		return p == null ? null : fields(p.masterKeyIndex, p.keyIndex, p.keyCipher, p.checkValue);
	}

	private static Fields track(MPosTrackParameter p) {
		return p == null ? null : fields(p.timeout);
	}

	private static Fields pan(PANParameter p) {
		return p == null ? null : fields(p.forceSwipe);
	}

	/**
	 * Splits a reply into data and status word.
	 *
	 * @return null for a reply shorter than two bytes; the data is null when the reply holds the
	 *         status word only
	 */
	public BasicResponsePacket unpacketCmd(byte[] reply) {
		// A null reply, or one shorter than the two-byte status word, cannot be split and yields
		// null, so callers must check for it.
		if (reply == null || reply.length < 2) {
			return null;
		}
		byte[] data = null;
		// Example: the 5-byte reply 01 02 03 90 00 gives data 01 02 03, SW1 0x90 and SW2 0x00. The
		// 2-byte reply 90 00 leaves data null rather than an empty array.
		if (reply.length > 2) {
			data = new byte[reply.length - 2];
			System.arraycopy(reply, 0, data, 0, data.length);
		}
		return new BasicResponsePacket(data, reply[reply.length - 2], reply[reply.length - 1]);
	}

	/*------------------------------------------- device -------------------------------------------*/

	public AbstractPacket packetResetDeviceCmd() {
		return pack(RESET);
	}

	public AbstractPacket packetGetDeviceCapabilityCmd() {
		return pack(GET_DEVICE_CAPABILITY);
	}

	public AbstractPacket packetGetDateTimeCmd() {
		return pack(GET_DATE_TIME);
	}

	public AbstractPacket packetSetDateTimeCmd(String dateTime) {
		return pack(SET_DATE_TIME, dateTime);
	}

	public AbstractPacket packetGetDeviceInfo() {
		return pack(GET_DEVICE_INFO);
	}

	public AbstractPacket packetGetDeviceElectricity() {
		return pack(GET_DEVICE_ELECTRICITY);
	}

	public AbstractPacket packetSetTerminalInfo(MPosTerminalInfo info) {
		// A null info sends no parameter at all, so DATA is empty and Lc is zero.
		return pack(SET_TERMINAL_INFO,
				info == null ? null : fields(info.terminalNo, info.merchantNo, info.merchantName));
	}

	public AbstractPacket packetTestCommLink() {
		return pack(TEST_COMM_LINK);
	}

	public AbstractPacket packetGetTraceNO(int type, int timeoutInSeconds) {
		// Both ints become 4-byte items: DF01 holds type and DF02 holds the timeout.
		return pack(GET_MPOS_BASICPARAM, type, timeoutInSeconds);
	}

	public AbstractPacket packetSetTraceNO(UserData data, int timeoutInSeconds) {
		// The timeout stays DF02 even when data is null, because the skipped position keeps its
		// number.
		return pack(SET_MPOS_BASICPARAM, data == null ? null
				: fields(data.batchNo, data.traceNo, data.merchantNo, data.merchantName,
						data.terminalNo, data.taximeterData), timeoutInSeconds);
	}

	/*------------------------------------------- card -------------------------------------------*/

	public AbstractPacket packetCheckICCardOn() {
		return pack(CHECK_ICCARD_ON);
	}

	public AbstractPacket packetWaitingCard(WaitCardType supportCardType, String prompt,
			String caption, int timeoutInSeconds) {
		// supportCardType goes through the WaitCardType branch of encode, so MAGNETIC_IC_CARD is
		// sent as 03. A null prompt or caption is left out, and the timeout still keeps DF04.
		return pack(WAITING_CARD, supportCardType, prompt, caption, timeoutInSeconds);
	}

	public AbstractPacket packetWaitingCardUnplug(int timeoutInSeconds) {
		return pack(WAITING_CARD_UNPLUG, timeoutInSeconds);
	}

	public AbstractPacket packetPowerUpICCard(byte slot) {
		return pack(POWER_UP_ICCARD, slot);
	}

	public AbstractPacket packetPowerDownICCard(byte slot) {
		return pack(POWER_DOWN_ICCARD, slot);
	}

	public AbstractPacket packetSendAPDU(byte slot, byte[] apdu) {
		return pack(SEND_APDU, slot, apdu);
	}

	/*------------------------------------------- screen, keys, light -------------------------------------------*/

	public AbstractPacket packetClearScreenAndBackLightOff() {
		return pack(CLEAR_SCREEN_BACKLIGHT_OFF);
	}

	public AbstractPacket packetSetBackLightLevel(byte level) {
		return pack(SET_BACKLIGHT_LEVEL, level);
	}

	public AbstractPacket packetBackLightOffCmd() {
		return pack(BACKLIGHT_OFF);
	}

	public AbstractPacket packetBackLightOnCmd() {
		return pack(BACKLIGHT_ON);
	}

	/**
	 * @param on
	 *            1 sends LIGHT_ON, any other value LIGHT_OFF
	 */
	public AbstractPacket packetControlLightCmd(int on) {
		// on is also sent as a 4-byte DF01. With on = 0 or 2 the id is LIGHT_OFF, and DF01 still
		// carries that value.
		return pack(on == 1 ? LIGHT_ON : LIGHT_OFF, on);
	}

	public AbstractPacket packetClsCmd() {
		return pack(CLEAR_SCREEN);
	}

	public AbstractPacket packetDisplayCmd(int type, int lineIndex, String content,
			boolean clearScreen, int timeoutInSeconds) {
		// clearScreen is sent as the single byte 01 or 00 in DF04, between content (DF03) and the
		// timeout (DF05).
		return pack(DISPLAY_LINE, type, lineIndex, content, clearScreen, timeoutInSeconds);
	}

	public AbstractPacket packetDisplayFormattedLines(ArrayList<MPosScreenLine> lines,
			boolean clearScreen, int timeoutInSeconds) {
		List<Fields> screenLines = null;
		if (lines != null) {
			screenLines = new ArrayList<Fields>();
			for (MPosScreenLine line : lines) {
				// Each screen line becomes a nested item holding lineIndex, align and content. A
				// null list leaves DF01 out, while clearScreen and the timeout stay DF02 and DF03.
				screenLines.add(fields(line.lineIndex, line.align, line.content));
			}
		}
		return pack(DISPLAY_FORMAT, screenLines, clearScreen, timeoutInSeconds);
	}

	public AbstractPacket packetBeepCmd(int lengthInMillisecond) {
		return pack(BEEP, lengthInMillisecond);
	}

	public AbstractPacket packetWaitingKeyboard(String keyCode, List<String> inputList,
			int timeoutInSeconds) {
		// packetWaitingSingleKeyboard builds an identical payload under the same id: DF01 string,
		// DF02 list of DF01 strings, DF03 timeout.
		return pack(GET_KEYBOARD_KEY, keyCode, inputList, timeoutInSeconds);
	}

	public AbstractPacket packetWaitingSingleKeyboard(String maxInputDataLength,
			List<String> datas, int timeoutInSeconds) {
		return pack(GET_KEYBOARD_KEY, maxInputDataLength, datas, timeoutInSeconds);
	}

	public AbstractPacket packetWaitForInputCMD(String waitInfo, byte minLen, byte maxLen,
			byte min7874, int timeoutInSeconds) {
		// Each byte argument becomes a 1-byte item in DF02 to DF04, and the timeout becomes a
		// 4-byte DF05.
		return pack(WAIT_INPUT_DATA, waitInfo, minLen, maxLen, min7874, timeoutInSeconds);
	}

	/*------------------------------------------- print -------------------------------------------*/

	public AbstractPacket packetGetPrintStateCmd() {
		return pack(GET_PRINTER_STATE);
	}

	public AbstractPacket packetPrintCmd(int fontSize, ArrayList<MPosPrintLine> lines) {
		// fontSize is DF01, and printLines turns the lines into nested items inside DF02.
		return pack(PRINT_DATA, fontSize, printLines(lines));
	}

	public AbstractPacket LoadQrCodePublicKeyListenerCMD(byte[] pubKey) {
		return pack(LOAD_QRCODE_PUBKEY, pubKey);
	}

	public AbstractPacket CreateQrCodeImageListenerCMD(String qrCode, byte version) {
		return pack(CREATE_QRCODE_IMAGE, qrCode, version);
	}

	public AbstractPacket packetSignImageCMD(byte[] imageWidth, byte imageHeight) {
		return pack(GET_SIGN_DATA, imageWidth, imageHeight);
	}

	public AbstractPacket packetGetSignatureDataCMD(int maxLen, byte[] prompt) {
		return pack(GET_SIGNATURE_DATA, maxLen, prompt);
	}

	/*------------------------------------------- reversal -------------------------------------------*/

	public AbstractPacket packetWriteReversalCmd(byte[] tlv) {
		// The tlv bytes are not parsed; they are sent as the value of DF01.
		return pack(WRITE_REVERSAL, tlv);
	}

	public AbstractPacket packetReadReversalCmd() {
		return pack(READ_REVERSAL);
	}

	public AbstractPacket packetClearReversalCmd() {
		return pack(CLEAR_REVERSAL);
	}

	/*------------------------------------------- EMV parameters -------------------------------------------*/

	public AbstractPacket packetAddAIDCmd(MPosAID a) {
		return pack(ADD_AID, a == null ? null
				: fields(a.aid, a.asi, a.appVersion, a.tacDefault, a.tacDenial, a.tacOnline,
						a.floorLimit, a.threshold, a.maxTargetPercent, a.targetPercent, a.defaultDDOL));
	}

	/**
	 * Same command as the model overload, but the caller's bytes become the DF01 value as they
	 * are, not a nested field block.
	 */
	public AbstractPacket packetAddAIDCmd(byte[] aidData) {
		return pack(ADD_AID, aidData);
	}

	public AbstractPacket packetClearAidCmd() {
		return pack(CLEAR_AIDS);
	}

	public AbstractPacket packetDeleteAid(MPosDeleteAIDParameter p) {
		return pack(DELETE_AID, p == null ? null : fields(p.aid));
	}

	public AbstractPacket packetADDPublicKeyCmd(MPosAddPublicKeyParameter k) {
		return pack(ADD_PUBLIC_KEY, k == null ? null
				: fields(k.rid, k.index, k.modulus, k.exponent, k.expiryDate, k.checkSum));
	}

	public AbstractPacket packetADDPublicKeyCmd(byte[] publicKey) {
		return pack(ADD_PUBLIC_KEY, publicKey);
	}

	public AbstractPacket packetDeletePubKeyCmd(MPosDeletePublicKeyParameter p) {
		return pack(DELETE_PUBLIC_KEY, p == null ? null : fields(p.rid, p.index));
	}

	public AbstractPacket packetClearPubKeyCmd(byte keyLevel) {
		return pack(CLEAR_PUBLIC_KEY, keyLevel);
	}

	public AbstractPacket packetSetTLVCmd(List<BERTLV> tlvs) {
		// The given BERTLV items go into DF01 unchanged and keep their own tags.
		return pack(SET_TLV, tlvs);
	}

	public AbstractPacket packetConfigDOL(DOLType type, List<String> tlvList) {
		return pack(CONFIG_DOL, type, tlvList);
	}

	public AbstractPacket packetGetDOLPacket(DOLType type) {
		return pack(GET_DOL_DATA, type);
	}

	/*------------------------------------------- EMV / qPBOC flow -------------------------------------------*/

	public AbstractPacket packetStartEMVTradeCmd(MPosEMVStartParameter p) {
		return pack(EMV_START, p == null ? null
				: fields(p.transType, p.authAmount, p.otherAmount, p.date, p.time, p.forceOnline));
	}

	public AbstractPacket packetFinalSelectCmd(MPosCandidateAID c) {
		return pack(EMV_FINAL_SELECT_APPLICATION, c == null ? null : fields(c.aid, c.label));
	}

	public AbstractPacket packetEMVProcessCmd(List<BERTLV> data) {
		// Handled the same way as packetSetTLVCmd: the items keep their tags inside DF01.
		return pack(EMV_PROCESS, data);
	}

	public AbstractPacket packetEMVContinueTradeCmd(MPosCardHolderValidResult r) {
		return pack(EMV_CONTINUE_PROCESS, r == null ? null : fields(r.result, r.pinBlock));
	}

	public AbstractPacket packetEMVComplete(MPosPBOCOnlineData d) {
		return pack(EMV_COMPLETE, d == null ? null
				: fields(d.onlineResult, d.authRespCode, d.issuerData));
	}

	public AbstractPacket packetEMVStop() {
		return pack(EMV_STOP);
	}

	public AbstractPacket packetQpbocStart(MPosQPBOCStartTradeParameter p) {
		return pack(QPBOC_START, p == null ? null : fields(p.transType, p.amount, p.date, p.time));
	}

	/**
	 * @param subCommand
	 *            0x21 read, 0x22 delete, 0x23 count, 0x24 delete all
	 */
	public AbstractPacket packetOfflineFlow(byte subCommand, int index) {
		// The sub-command is placed in bits 16 to 23 of 0xFF81000000, and masking with 0xFF stops
		// a negative byte from sign-extending into the upper bits. For example, 0x22 gives
		// 0xFF81220000. The sub-command is also sent as DF01, and index as a 4-byte DF02.
		return pack(0xFF81000000L | ((subCommand & 0xFFL) << 16), subCommand, index);
	}

	/*------------------------------------------- keys and crypto -------------------------------------------*/

	public AbstractPacket packetPackAndEncDataCMD(byte validDataLenHigh, byte[] validDataLenLow,
			byte[] data, byte[] dataOut, byte[] dataIn, byte[] ksn) {
		// Six parameters map to DF01 to DF06. Any null array among them is left out, and the rest
		// keep their positions.
		return pack(PACK_AND_ECN_DATA, validDataLenHigh, validDataLenLow, data, dataOut, dataIn, ksn);
	}

	public AbstractPacket packetGetDataCipherCMD(byte mode, byte keyIndex, byte[] data) {
		return pack(CIPHER_DATA_COMMAND, mode, keyIndex, data);
	}

	public AbstractPacket packReadX509PinCmd(byte type) {
		return pack(GET_RSA_PIN, type);
	}

	public AbstractPacket packLoadX509CertCmd(byte type, byte[] content) {
		return pack(LOAD_X509_CERT, type, content);
	}

	public AbstractPacket packetCreateKeyPairCMD() {
		return pack(CREATE_KEYPAIR_CODE);
	}

	public AbstractPacket packetUpdateMasterKey128CMD(Byte keyIndex, String key, String keyKillVector) {
		// keyIndex is a boxed Byte, so passing null omits DF01 and the key still goes in DF02.
		return pack(UPDATE_MASTER_KEY128, keyIndex, key, keyKillVector);
	}

	public AbstractPacket packetLoadMasterKeyCMD(Byte keyIndex, byte[] keyData) {
		return pack(LOAD_MASTERTKEY, keyIndex, keyData);
	}

	public AbstractPacket packetLoadPinKeyCmd(LoadKeyParameter p) {
		return pack(LOAD_PIN_KEY, loadKey(p));
	}

	public AbstractPacket packetLoadTrackKeyCmd(LoadKeyParameter p) {
		return pack(LOAD_TRACK_KEY, loadKey(p));
	}

	public AbstractPacket packetLoadSessionKeyCmd(LoadKeyParameter p) {
		return pack(LOAD_SESSION_KEY, loadKey(p));
	}

	public AbstractPacket packetLoadMacKeyCmd(LoadKeyParameter p) {
		return pack(LOAD_MAC_KEY, loadKey(p));
	}

	public AbstractPacket pakcetCalculateMacCmd(MPocCalculateMacDataIn m) {
		// keyIndex, algorithm and macData are nested as DF01 to DF03 inside the single DF01
		// parameter.
		return pack(CAL_MAC, m == null ? null : fields(m.keyIndex, m.algorithm, m.macData));
	}

	public AbstractPacket packetInputPinCmd(MPosInputPinDataIn p) {
		return pack(INPUT_PIN, p == null ? null
				: fields(p.keyIndex, p.timeout, p.pan, p.amount, p.prompt));
	}

	public AbstractPacket packetEnctyptPinCMD(EncryptPinData p) {
		return pack(ENCRYPT_PIN, p == null ? null : fields(p.keyIndex, p.pan, p.pin));
	}

	public AbstractPacket packetGetRandomCodeCMD() {
		return pack(GET_RANDOM_CODE);
	}

	public AbstractPacket packetTrackDataCipherCmd(MPosTrackParameter p) {
		// track() wraps only the timeout field, so the packet carries DF01 with one nested DF01
		// inside it.
		return pack(GET_TRACKDATA_CIPHER, track(p));
	}

	public AbstractPacket packetTrackDataCipherForPubKeyCmd(String keyInfo, String extraInfo) {
		return pack(GET_TRACKDATA_CIPHER_PUBKEY, keyInfo, extraInfo);
	}

	public AbstractPacket packetTrackDataPlainCmd(MPosTrackParameter p) {
		return pack(GET_TRACKDATA_PLAIN, track(p));
	}

	public AbstractPacket packetGetPANCipherCmd(PANParameter p) {
		// pan() sends only forceSwipe. The cipher and plain PAN requests share this layout and
		// differ only in their command id.
		return pack(GET_PAN_CIPHER, pan(p));
	}

	public AbstractPacket packetGetPANPlainCmd(PANParameter p) {
		return pack(GET_PAN_PLAIN, pan(p));
	}

	public AbstractPacket packetQuerryKeyInfoCMD() {
		return pack(QUERRY_KEY_INFO);
	}

	public AbstractPacket packetAcquireTerminalAuthenticationDataCMD() {
		return pack(ACQUIRE_TERMINAL_AUTHENTICATION_DATA);
	}

	public AbstractPacket packetDispatchServerAuthenticationDataCMD(byte[] authenData) {
		return pack(DISPATCH_SERVER_AUTHENTICATION_DATA, authenData);
	}

	public AbstractPacket packetAcquireKeyLoadRequestDataCMD() {
		return pack(ACQUIRE_KEY_LOAD_REQUEST_DATA);
	}

	public AbstractPacket packetUpdateMasterKeyCMD(byte[] data) {
		return pack(UPDATE_MASTERKEY, data);
	}

	/*------------------------------------------- M1 card -------------------------------------------*/

	public AbstractPacket packetActiveM1CardCMD() {
		return pack(ACTIVE_M1CARD_CODE);
	}

	public AbstractPacket packetAuthM1CardCMD(M1CardAuthModel m) {
		// The M1 authentication fields keyType, block, key and serialNo are nested as DF01 to
		// DF04.
		return pack(AUTH_M1CARD_CODE, m == null ? null : fields(m.keyType, m.block, m.key, m.serialNo));
	}

	public AbstractPacket packetReadM1CardCMD(int block) {
		return pack(READ_M1CARD_CODE, block);
	}

	public AbstractPacket packetWriteW1CardCMD(int block, byte[] data) {
		// The write, add and subtract block packets share one layout: block as a 4-byte DF01 and
		// the data bytes as DF02.
		return pack(WRITE_M1CARD_CODE, block, data);
	}

	public AbstractPacket packetAddW1CardCMD(int block, byte[] data) {
		return pack(ADD_M1CARD_CODE, block, data);
	}

	public AbstractPacket packetSubW1CardCMD(int block, byte[] data) {
		return pack(SUB_M1CARD_CODE, block, data);
	}

	public AbstractPacket packetCopyW1CardCMD(int block, int toBlock) {
		// Both block numbers are 4-byte ints: DF01 is the source block and DF02 the target block.
		return pack(COPY_M1CARD_CODE, block, toBlock);
	}

	public AbstractPacket packetPowerDownM1CardCMD() {
		return pack(POWER_DOWN_M1CARD_CODE);
	}
}
