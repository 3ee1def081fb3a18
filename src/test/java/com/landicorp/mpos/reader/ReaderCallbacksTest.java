/*
 * Exercises the callback API of ZalteDexReader against the simulated Bluetooth reader and cards,
 * under Robolectric. Each test stages input on the simulator first (a card inserted, swiped or
 * tapped, keys typed, a signature drawn), then issues a reader command with a recording listener
 * from calls.of. It then blocks in next until the named callback arrives and checks the arguments
 * it carried. Every test starts from a freshly opened device and ends with uninit and a reset, so
 * no keys, cards or stored records carry over between tests. Error paths are asserted through the
 * code that onError carries.
 */
package com.landicorp.mpos.reader;

import static com.landicorp.mpos.reader.ReaderTestSupport.MASTER_KEY;
import static com.landicorp.mpos.reader.ReaderTestSupport.PIN_KEY;
import static com.landicorp.mpos.reader.ReaderTestSupport.concat;
import static com.landicorp.mpos.reader.ReaderTestSupport.des3;
import static com.landicorp.mpos.reader.ReaderTestSupport.hex;
import static com.landicorp.mpos.reader.ReaderTestSupport.kcv;
import static com.landicorp.mpos.reader.ReaderTestSupport.toHexString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landicorp.mpos.reader.BasicReaderListeners.*;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosPrintTextLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReader;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.sim.SimulatedCard;
import com.landicorp.robert.comm.sim.SimulatedReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The callback API of BasicReader/ZalteDexReader, one test per group of commands, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCallbacksTest {

	/**
	 * One account number serves the simulated IC, magstripe and contactless cards, so the expected
	 * track data, PIN block, DOL record and offline record can all be derived from it.
	 */
	private static final String PAN = "6225880000001234";
	private final SimulatedReader device = SimulatedReader.get();
	/**
	 * calls.of(X.class) yields a listener of interface X whose callbacks are recorded; the tests
	 * read a callback's own arguments from index 1 of the array that next returns.
	 */
	private final ReaderTestSupport.Calls calls = new ReaderTestSupport.Calls();
	private ZalteDexReader reader;

	@Before
	public void open() throws Exception {
		// Resetting before the reader is fetched and initialised means the simulator holds no
		// keys, cards or records from an earlier test.
		ReaderTestSupport.reset();
		reader = ZalteDexReader.getInstance_2();
		reader.init(RuntimeEnvironment.getApplication());
		DeviceInfo info = new DeviceInfo();
		info.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
		info.setIdentifier(SimulatedReader.BLUETOOTH_ADDRESS);
		// Opening is asynchronous, so the test waits for openSucc here; every test body can then
		// assume an open link.
		reader.openDevice(info, 0, null, calls.of(OpenDeviceListener.class));
		calls.next("openSucc");
	}

	@After
	public void close() throws Exception {
		reader.uninit();
		ReaderTestSupport.reset();
	}

	/**
	 * Waits for the callback named expected and returns its recorded arguments; the test fails if
	 * a different callback arrives.
	 */
	private Object[] next(String expected) throws InterruptedException {
		return calls.next(expected);
	}

	/**
	 * Installs the keys that the cipher operations need. Track and PAN cipher reads fail with
	 * 0x6A88 before this runs and succeed after it.
	 */
	private void loadKeys() throws Exception {
		reader.initDownloadKey(5000, calls.of(ZalteDexReaderListeners.InitDownloadKeyListener.class));
		// The first argument of the init callback is the input from which keyCipher builds the key
		// download, so the two steps must run in this order.
		byte[] r1 = (byte[]) next("onInitDownloadKeySucc")[1];
		reader.downloadKey(ReaderTestSupport.keyCipher(r1), 5000, calls.of(ZalteDexReaderListeners.DownloadKeyListener.class));
		next("onDownloadKeySucc");
	}

	@Test
	public void deviceAdministration() throws Exception {
		reader.setDateTime("20261216101500", calls.of(SetDateTimeListener.class));
		next("onSetDateTimeSucc");
		reader.getDateTime(calls.of(GetDateTimeListener.class));
		// Only the first ten characters are compared, so seconds that pass between the set and the
		// get do not break the check.
		assertTrue(((String) next("onGetDateTimeSucc")[1]).startsWith("2026121610"));
		// The same setter, given a dashed date, must fail with 0xCE05 rather than succeed.
		reader.setDateTime("2026-12-16", calls.of(SetDateTimeListener.class));
		assertEquals(0xCE05, next("onError")[1]);
		reader.getDeviceInfo(calls.of(GetDeviceInfoListener.class), (byte) 1);
		assertEquals(SimulatedReader.SERIAL_NUMBER, ((MPosDeviceInfo) next("onGetDeviceInfoSucc")[1]).deviceSN);
		reader.getDeviceElectricity(calls.of(GetDeviceElectricityListener.class));
		assertEquals(DeviceElectricity.HIGH_BATTERY, next("onGetDeviceElectricitySucc")[1]);
		UserData data = new UserData();
		data.setBatchNo("000002");
		data.setTraceNo("000010");
		reader.setTraceNO(data, calls.of(SetUserDataListener.class), 5000);
		next("onSetUserDataSucc");
		reader.getTraceNO(0, calls.of(GetUserDataListener.class), 5000);
		// The read-back is the batch number followed by the trace number: 000002 and 000010 give
		// 000002000010.
		assertEquals("000002000010", next("onGetUserDataSucc")[1]);
		reader.testCommunicationLink(calls.of(TestCommunicationLinkListener.class));
		next("onTestCommunicationLinkSucc");
		reader.resetDevice(calls.of(ResetDeviceListener.class));
		next("onResetDeviceSucc");
	}

	@Test
	public void screenKeysLightAndBeep() throws Exception {
		ArrayList<MPosScreenLine> lines = new ArrayList<MPosScreenLine>();
		for (String text : new String[] { "金额", "1.00" }) {
			MPosScreenLine line = new MPosScreenLine();
			// Line indexes start at 1 and follow list order, so the two texts land on the first
			// two lines.
			line.lineIndex = lines.size() + 1;
			line.content = text;
			lines.add(line);
		}
		reader.displayFormattedLines(lines, true, 5, calls.of(DisplayLinesListener.class));
		next("onDisplayLinesSucc");
		// The screen text joins its lines with newlines; the lines left unused appear as empty
		// strings at the end.
		assertEquals("金额\n1.00\n\n", device.screenText());
		reader.displayLines(1, 9, "x", false, 5, calls.of(DisplayLinesListener.class));
		// Line index 9 is refused with the same 0xCE05 code as the malformed date.
		assertEquals(0xCE05, next("onError")[1]);
		reader.LightOn(calls.of(LightOnListener.class));
		next("onLightOnSucc");
		reader.beep(100, calls.of(BeepListener.class));
		next("onBeepSucc");
		// Keys are queued before the command is sent so that the waiting command finds them; an
		// escape character makes the result report cancelled input.
		device.typeOnKeypad("\u001B");
		reader.waitingDeviceKeyBoard("", Collections.<String>emptyList(), calls.of(GetDeviceKeyBoardListener.class), 30);
		assertTrue(((MPosKeyBoardData) next("onGetDeviceKeyBoardSucc")[1]).inputCancle);
		device.typeOnKeypad("1234\r");
		reader.waitForInputData("金额", (byte) 1, (byte) 6, (byte) 0, 30, calls.of(WaitForInputDataListener.class));
		assertEquals("1234", next("onWaitForInputDataSucc")[1]);
	}

	@Test
	public void icCardAndApdu() throws Exception {
		reader.checkICCardOn(calls.of(CheckICCardOnListener.class));
		// With no card inserted, the check reports false; once a card is inserted, it reports
		// true.
		assertEquals(false, next("onCheckICCardOnSucc")[1]);
		device.insert(SimulatedCard.ic(PAN, "2812", "01", "1234"));
		reader.checkICCardOn(calls.of(CheckICCardOnListener.class));
		assertEquals(true, next("onCheckICCardOnSucc")[1]);
		reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, "请插卡", "", 30, calls.of(WaitingCardListener.class));
		assertEquals(CardType.IC_CARD, next("onWaitingCardSucc")[1]);
		reader.powerUpICCard((byte) 0, calls.of(PowerUpICCardListener.class));
		assertTrue(((String) next("onPowerUpICCardSucc")[1]).startsWith("3B68"));
		// Selecting the card's own application ends with status 9000, while an unknown application
		// returns only 6A82 with no data.
		reader.sendAPDU((byte) 0, hex("00A4040008A000000333010101"), calls.of(SendAPDUListener.class));
		assertTrue(toHexString((byte[]) next("onSendAPDUSucc")[1]).endsWith("9000"));
		reader.sendAPDU((byte) 0, hex("00A4040005A000000004"), calls.of(SendAPDUListener.class));
		assertEquals("6A82", toHexString((byte[]) next("onSendAPDUSucc")[1]));
		reader.powerDownICCard((byte) 0, calls.of(PowerDownICCardListener.class));
		next("onPowerDownICCardSucc");
	}

	@Test
	public void magstripeTracksAndPan() throws Exception {
		device.swipe(SimulatedCard.magstripe(PAN, "2812", null));
		reader.getTrackDataPlain(new MPosTrackParameter(), calls.of(GetTrackDataPlainListener.class));
		Object[] tracks = next("onGetTrackDataPlainSucc");
		// Index 1 holds the first track, which begins with B and the PAN up to the caret; index 3
		// holds the third track, which begins with 99 and the PAN.
		assertTrue(((String) tracks[1]).startsWith("B" + PAN + "^"));
		assertTrue(((String) tracks[3]).startsWith("99" + PAN));
		reader.getPANPlain(new PANParameter(), calls.of(GetPANListener.class));
		assertEquals(PAN, next("onGetPANSucc")[1]);
		reader.getTrackDataCipher(new MPosTrackParameter(), calls.of(GetTrackDataCipherListener.class));
		// Before any keys are loaded, the cipher read fails with 0x6A88.
		assertEquals(0x6A88, next("onError")[1]);
		loadKeys();
		reader.getTrackDataCipher(new MPosTrackParameter(), calls.of(GetTrackDataCipherListener.class));
		Object[] cipher = next("onGetTrackDataCipherSucc");
		// Decrypting field 2 under the PIN key must give the PAN, the separator D and the expiry
		// 2812; field 4 carries the expiry in clear.
		assertTrue(toHexString(des3(PIN_KEY, hex((String) cipher[2]), false)).startsWith(PAN + "D2812101"));
		assertEquals("2812", cipher[4]);
		reader.getPANCipher(new PANParameter(), calls.of(GetPANCipherListener.class));
		assertTrue(toHexString(des3(PIN_KEY, hex((String) next("onGetPANCipherSucc")[1]), false)).startsWith(PAN));
	}

	@Test
	public void pinAndCrypto() throws Exception {
		loadKeys();
		MPosInputPinDataIn in = new MPosInputPinDataIn();
		in.keyIndex = 1;
		in.pan = PAN;
		device.typeOnKeypad("123456\r");
		reader.inputPin(in, calls.of(InputPinListener.class));
		// The PIN block is derived as follows. The PIN field 06123456FFFFFFFF is XORed with the
		// account field 0000588000000123, made from the twelve PAN digits before the check digit.
		// The result, 06126CD6FFFFFEDC, is what the keypad entry must decrypt to.
		assertArrayEquals(hex("06126CD6FFFFFEDC"), des3(PIN_KEY, (byte[]) next("onInputPinSucc")[1], false));
		EncryptPinData pin = new EncryptPinData();
		pin.keyIndex = 1;
		pin.pan = PAN;
		pin.pin = "123456";
		reader.encryptPin(pin, calls.of(EncryptPinDataListener.class));
		// Encrypting the same PIN for the same PAN must give exactly the ciphertext of that block
		// in hex.
		assertEquals(toHexString(des3(PIN_KEY, hex("06126CD6FFFFFEDC"), true)), next("onEncryptPinSucc")[1]);
		reader.getRandomCode(calls.of(GetRandomCodeListener.class));
		assertEquals(16, ((String) next("onGetRandomCodeSucc")[1]).length());
		MPocCalculateMacDataIn mac = new MPocCalculateMacDataIn();
		mac.keyIndex = 2;
		mac.macData = hex("0011223344556677");
		reader.calculateMac(mac, calls.of(CalcMacListener.class));
		// Even after loadKeys, a MAC with key index 2 is refused with 0x6A88.
		assertEquals(0x6A88, next("onError")[1]);
		byte[] plain = "card holder data".getBytes();
		reader.cipherData((byte) 0, plain, (byte) 1, calls.of(GetCipherDataListener.class));
		byte[] enciphered = (byte[]) next("onGetCipherData")[1];
		// Running the output back through the call with mode 1 must restore the original bytes, so
		// this is a round trip.
		reader.cipherData((byte) 1, enciphered, (byte) 1, calls.of(GetCipherDataListener.class));
		assertArrayEquals(plain, (byte[]) next("onGetCipherData")[1]);
	}

	@Test
	public void keyLoadingAndAuthentication() throws Exception {
		byte[] tk = hex(SimulatedReader.TRANSPORT_KEY_HEX);
		reader.querryKeyInfo(calls.of(QuerryKeyInfoListener.class));
		assertEquals(QuerryMasterKeyResult.NO_MASTERKEY, next("onQuerryKeyInfoSucc")[1]);
		// The master key is sent encrypted under the transport key, followed by its check value,
		// into slot 3.
		reader.loadMasterKey((byte) 3, concat(des3(tk, MASTER_KEY, true), kcv(MASTER_KEY)), calls.of(LoadMasterKeyListener.class));
		next("onLoadMasterKeySucc");
		reader.querryKeyInfo(calls.of(QuerryKeyInfoListener.class));
		// After the load, the second callback argument reports slot 3.
		assertEquals((byte) 3, next("onQuerryKeyInfoSucc")[2]);
		LoadKeyParameter p = new LoadKeyParameter();
		p.masterKeyIndex = 3;
		p.keyIndex = 2;
		p.keyCipher = des3(MASTER_KEY, PIN_KEY, true);
		p.checkValue = kcv(MASTER_KEY);
		reader.loadPinKey(p, calls.of(LoadPinKeyListener.class));
		// A check value that belongs to the master key instead of the PIN key is refused with
		// 0x6982; the same parameters with the right check value then load.
		assertEquals(0x6982, next("onError")[1]);
		p.checkValue = kcv(PIN_KEY);
		reader.loadPinKey(p, calls.of(LoadPinKeyListener.class));
		next("onLoadPinKeySucc");

		reader.updateMasterKey(new byte[20], calls.of(UpdateMasterKeyListener.class));
		// Before the authentication exchange below, an update with 20 zero bytes is refused.
		assertEquals(0x6982, next("onError")[1]);
		reader.acquireTerminalAuthenticationData(calls.of(AcquireTerminalAuthenDataListener.class));
		// The server's answer is the first 8 bytes of the terminal data with every bit inverted,
		// encrypted under the transport key; the device accepts that as proof.
		byte[] random = Arrays.copyOf((byte[]) next("onAcquireTerminalAuthenDataSucc")[1], 8);
		for (int i = 0; i < 8; i++) {
			random[i] = (byte) ~random[i];
		}
		reader.dispatchServerAuthenticationData(des3(tk, random, true), calls.of(DispatchServerAuthenDataListener.class));
		next("onDispatchServerAuthenDataSucc");
		reader.acquireKeyLoadRequestData(calls.of(AcquireKeyLoadRequestDataListener.class));
		assertTrue(new String((byte[]) next("onAcquireKeyLoadRequestDataSucc")[1]).endsWith(SimulatedReader.SERIAL_NUMBER));
		// After authentication, the PIN key with its check value replaces the master key.
		reader.updateMasterKey(concat(des3(tk, PIN_KEY, true), kcv(PIN_KEY)), calls.of(UpdateMasterKeyListener.class));
		next("onUpdateMasterKeySucc");
	}

	@Test
	public void printerStateAndPaperOut() throws Exception {
		reader.getPrintState(calls.of(GetPrintStateListener.class));
		assertEquals(PrintState.PRINT_NORMAL, next("onGetPrintStateSucc")[1]);
		device.setPaperOut(true);
		reader.getPrintState(calls.of(GetPrintStateListener.class));
		// Once paper is out, the state reports OUT_OF_PAPER and a print fails with 0x8E31.
		assertEquals(PrintState.OUT_OF_PAPER, next("onGetPrintStateSucc")[1]);
		ArrayList<MPosPrintLine> lines = new ArrayList<MPosPrintLine>();
		lines.add(new MPosPrintTextLine(MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL, (byte) 0, "x"));
		reader.print(0, lines, 5, calls.of(PrintListener.class));
		assertEquals(0x8E31, next("onError")[1]);
	}

	@Test
	public void reversalStore() throws Exception {
		reader.writeReversal(hex("9F2608AABBCCDD"), calls.of(WriteReversalListener.class));
		next("onWriteReversalSucc");
		reader.readReversal(calls.of(ReadReversalListener.class));
		assertArrayEquals(hex("9F2608AABBCCDD"), (byte[]) next("onReadReversalSucc")[1]);
		reader.clearReversal(calls.of(ClearReversalListener.class));
		next("onClearReversalSucc");
		reader.readReversal(calls.of(ReadReversalListener.class));
		// Cleared reversal data reads back as an error, 0x6A88, rather than as empty bytes.
		assertEquals(0x6A88, next("onError")[1]);
	}

	@Test
	public void emvParametersAndTradeFlow() throws Exception {
		device.insert(SimulatedCard.ic(PAN, "2812", "01", "1234"));
		MPosEMVStartParameter start = new MPosEMVStartParameter();
		start.authAmount = 100;
		start.date = "261216";
		reader.startEMVTrade(start, calls.of(StartEmvTradeListener.class));
		// With no AID configured, application selection falls back; after AddAid the same start
		// completes selection.
		assertEquals(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK,
				((MPosSelectApplicationResult) next("onStartEmvTradeSucc")[1]).result);

		MPosAID aid = new MPosAID();
		aid.aid = hex("A0000003330101");
		reader.AddAid(aid, calls.of(AddAidListener.class));
		next("onAddAidSucc");
		// The TLV sets 9F1A, and the online DOL lists 9F02 then 9F1A, which fixes the layout that
		// getDOLData returns below.
		reader.setTLVCmd(Collections.singletonList(new BERTLV("9F1A", hex("0344"))), calls.of(SetTLVListener.class));
		next("onSetTLVSucc");
		reader.configDOL(DOLType.ONLINE_DOL, Arrays.asList("9F02", "9F1A"), calls.of(ConfigDolListener.class));
		next("onConfigDolSucc");
		reader.startEMVTrade(start, calls.of(StartEmvTradeListener.class));
		assertEquals(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE,
				((MPosSelectApplicationResult) next("onStartEmvTradeSucc")[1]).result);
		reader.EMVProcess(new ArrayList<BERTLV>(), calls.of(EMVProcessListener.class));
		MPosEMVProcessResult read = (MPosEMVProcessResult) next("onEMVProcessSucc")[1];
		assertEquals(PAN, read.pan);
		assertEquals(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH, read.authentication);
		reader.EMVContinueTrade(new MPosCardHolderValidResult(), calls.of(EMVContinueTradeListener.class));
		MPosEMVContinueTradeResult online = (MPosEMVContinueTradeResult) next("onEMVContinueTradeSucc")[1];
		assertEquals(MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST, online.option);
		assertTrue(toHexString(online.dol).startsWith("9F2608"));
		reader.getDOLData(DOLType.ONLINE_DOL, calls.of(GetDolDataListener.class));
		// The record is each tag, its length and its value: 9F02, length 06, the amount 100 as
		// 000000000100, then 9F1A, length 02, and 0344 from setTLVCmd.
		assertEquals("9F02060000000001009F1A020344", toHexString((byte[]) next("onGetDolDataSucc")[1]));
		MPosPBOCOnlineData answer = new MPosPBOCOnlineData();
		answer.authRespCode = "00";
		reader.EMVComplete(answer, calls.of(EMVCompleteListener.class));
		assertEquals(MPosEMVCompleteResult.AC.AC_APPROVE, ((MPosEMVCompleteResult) next("onEMVCompleteSucc")[1]).ac);
	}

	@Test
	public void qpbocAndOfflineFlows() throws Exception {
		device.tap(SimulatedCard.contactless(PAN, "2812", "01", 500));
		MPosQPBOCStartTradeParameter p = new MPosQPBOCStartTradeParameter();
		p.amount = 300;
		reader.qpbocStartTrade(p, calls.of(QpbocStartListener.class));
		assertEquals(QpbocStartTrade.OFFLINE_APPROVE, next("onQpbocStartSucc")[1]);
		reader.qpbocStartTrade(p, calls.of(QpbocStartListener.class));
		// The same 300 request is first approved offline and then turned online, and only the
		// offline approval is stored, so the count is 1.
		assertEquals(QpbocStartTrade.TURN_ONLINE, next("onQpbocStartSucc")[1]);
		reader.getOfflineFlowNum(calls.of(GetOfflineFlowNumListener.class));
		assertEquals(1, next("onGetOfflineFlowNum")[1]);
		reader.readAOfflineFlow(0, calls.of(ReadOfflineFlowListener.class));
		MPosQpbocReadFlowResult flow = (MPosQpbocReadFlowResult) next("onReadOfflineFlowSucc")[1];
		assertEquals(PAN, flow.pan);
		// The stored amount is the 300 from the request, written as 12 digits.
		assertEquals("000000000300", flow.amount);
		reader.deleteAllOffilineFlow(calls.of(DeleteAllOfflineFlowListener.class));
		next("onDeleteAllOfflineFlow");
		reader.readAOfflineFlow(0, calls.of(ReadOfflineFlowListener.class));
		assertEquals(0x6A88, next("onError")[1]);
	}

	@Test
	public void m1Card() throws Exception {
		device.tap(SimulatedCard.m1("A1B2C3D4"));
		reader.activeM1Card(calls.of(ActiveM1CardListener.class));
		assertEquals("A1B2C3D4", next("onActiveM1CardSucc")[1]);
		M1CardAuthModel auth = new M1CardAuthModel();
		auth.block = 4;
		auth.key = hex("FFFFFFFFFFFE");
		reader.authM1Card(auth, calls.of(AuthM1CardListener.class));
		// A key that differs in its last byte is refused with 0x6982; the all-FF key then
		// authenticates.
		assertEquals(0x6982, next("onError")[1]);
		auth.key = hex("FFFFFFFFFFFF");
		reader.authM1Card(auth, calls.of(AuthM1CardListener.class));
		next("onAuthM1CardSucc");
		reader.writeDataToM1Card(4, hex("00112233445566778899AABBCCDDEEFF"), calls.of(WriteM1CardDataListener.class));
		next("onWriteM1CardDataSucc");
		reader.readDataFormM1Card(4, calls.of(ReadM1CardDataListener.class));
		assertEquals("00112233445566778899AABBCCDDEEFF", next("onReadM1CardDataSucc")[1]);
		reader.addDataToM1Card(5, hex("0A000000"), calls.of(AddDataToM1CardListener.class));
		next("onAddDataToM1CardSucc");
		reader.subDataFromM1Card(5, hex("03000000"), calls.of(SubDataFromM1CardListener.class));
		next("onSubDataFromM1CardSucc");
		reader.copyDataFromM1Card(5, 6, calls.of(CopyDataFromM1CardListener.class));
		next("onCopyDataFromM1CardSucc");
		reader.readDataFormM1Card(6, calls.of(ReadM1CardDataListener.class));
		// Adding 10 and taking away 3 leaves 7. After the copy to block 6, the block reads as
		// 07000000 (7 little-endian), then F8FFFFFF (its bitwise inverse), then 07000000 again.
		assertTrue(((String) next("onReadM1CardDataSucc")[1]).startsWith("07000000F8FFFFFF07000000"));
		reader.powerDownM1Card(calls.of(PowerOffW1CardListener.class));
		next("onPowerOffW1CardSucc");
		reader.readDataFormM1Card(4, calls.of(ReadM1CardDataListener.class));
		// After power-down, a read of a block that worked before is refused with 0x6982.
		assertEquals(0x6982, next("onError")[1]);
	}

	@Test
	public void signatures() throws Exception {
		device.signOnPad(hex("0102"));
		reader.getSignImage(hex("0140"), (byte) 0x40, calls.of(GetSignImageListener.class));
		assertArrayEquals(hex("0102"), (byte[]) next("onGetSignImageSucc")[1]);
		device.signOnPad(hex("0A0B"));
		reader.getSignatureData(10, "请签名".getBytes("GBK"), calls.of(GetSignatureDataListener.class));
		// The image call returns raw bytes, while getSignatureData returns the same kind of data
		// as a hex string.
		assertEquals("0A0B", next("onGetSignatureData")[1]);
	}

	@Test
	public void cancelEndsAWaitingCommand() throws Exception {
		reader.waitingCard(WaitCardType.MAGNETIC_CARD, "请刷卡", "", 30, calls.of(WaitingCardListener.class));
		// A waiting command first reports its prompt through onProgressMsg; cancelTrade then ends
		// the wait.
		assertEquals("请刷卡", next("onProgressMsg")[1]);
		reader.cancelTrade(calls.of(CancelTradeListener.class));
		next("onCancelTradeSucc");
	}

	@Test
	public void noAnswerTimesOutAndAGarbledReplyFails() throws Exception {
		// With no card offered, the command timeout runs out and onError carries 3; a corrupted
		// reply to the next command gives 19 instead of a success.
		reader.setCommandTimeOut(300);
		reader.waitingCard(WaitCardType.IC_CARD, "请插卡", "", 1, calls.of(WaitingCardListener.class));
		next("onProgressMsg");
		assertEquals(3, next("onError")[1]);
		device.garbleNextReply();
		reader.testCommunicationLink(calls.of(TestCommunicationLinkListener.class));
		assertEquals(19, next("onError")[1]);
	}
}
