/*
 * Sends commands to a card reader over a duplex link and routes each reply or error to the
 * listener stored for that command. Every command method stores its listener, sets mCommandId and
 * calls request, which wraps the packet in a 16-byte header starting with 0x00; send8583 builds
 * the same header with 0x01 for POS data. processResultOnReceive treats a frame as a command reply
 * while mCommandId is non-zero and as POS data otherwise. The reply path checks the header and the
 * status word, then a processResult_ method parses the TLV payload for the listener. A timer
 * started after each send, and the error, timeout and receive handlers, all reset mCommandId to 0.
 */
package com.landicorp.mpos.reader.zaltedex;

import android.util.Log;

import com.landicorp.mpos.reader.AbstractPacket;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.OnErrorListener;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.MPosException;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.zaltedex.sync.ZalteDexPosCallBack;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reader for ZalteDex devices. Only one command is in flight at a time: each call overwrites
 * mCommandId and its listener, and replies and errors are routed by mCommandId alone.
 */
public class ZalteDexReader extends BasicReader {

	private static final String DEBUG_TAG = "ZalteDexReader";

	// ShengPay读卡器专用命令
	private static final long ZALTEDEX_EXE_COMBINED_OPER = 1082382090240L;

	/**
	 * These ids are the values of mCommandId; processError and processResultOnReceive_Reader
	 * compare against them to choose the listener and the parser, so each differs from the others,
	 * from 0 (no pending command) and from -255.
	 */
	private static final long ZALTEDEX_PROC_IC_ONLINE_RESULT = 1082382155776L;

	private static final long ZALTEDEX_READ_SCRIPT_RESULT = 1082382221312L;
	private static final long ZALTEDEX_DELETE_SCRIPT_RESULT = 1082382221568L;
	private static final long ZALTEDEX_UPDATE_SCROLL_LINE = 1082382286848L;
	private static final long ZALTEDEX_SET_WORK_MODE = 1082382417920L;
	private static final long ZALTEDEX_UPDATE_POS_PARAM = 1082382483456L;

	private static final long ZALTEDEX_ELEC_SIGN_AND_PRINT = 1082382548992L;
	private static final long ZALTEDEX_GET_ELEC_SIGN_ID_LIST = 1082382614528L;
	private static final long ZALTEDEX_GET_ELEC_SIGN = 1082382680064L;
	private static final long ZALTEDEX_DEL_ELEC_SIGN = 1082382745600L;

	private static final long ZALTEDEX_INIT_DOWNLOAD_KEY = 1082382876672L;
	private static final long ZALTEDEX_DOWNLOAD_KEY = 1082382942208L;

	private static final long ZALTEDEX_GET_DEVICE_INFO = 1082398867200L;
	private static final long ZALTEDEX_GET_TRACK_CIPHER = 1082398867201L;

	private static final long ZALTEDEX_CLEAR_M15_KEYS = 1082383138816L;

	// 指令超时时间(毫秒)及超时计时器
	int mTimeout = 20000;
	/**
	 * Created for each command in processResultOnSendOK and cancelled on reply, error or timeout.
	 * Its delay is mTimeout (20000 ms unless setCommandTimeOut changed it), not the timeout passed
	 * to request.
	 */
	Timer mTimer = null;

	// 读卡器当前工作模式
	int mWorkMode = 1;

	// 指令监听器
	protected ZalteDexReaderListeners.ExeCombinedOperListener mExeCombinedOperListener;

	/**
	 * Each listener field is overwritten by its command method and read only while mCommandId
	 * holds the matching id; none is cleared after use.
	 */
	protected ZalteDexReaderListeners.ProcICOnlineResultListener mProcICOnlineResultListener;

	protected ZalteDexReaderListeners.DelScriptResultListener mDelScriptResultListener;

	protected ZalteDexReaderListeners.ReadScriptResultListener mReadScriptResultListener;

	protected ZalteDexReaderListeners.UpdateScrollLineListener mUpdateScrollLineListener;

	protected ZalteDexReaderListeners.SetWorkModeListener mSetWorkModeListener;
	protected ZalteDexReaderListeners.UpdatePosParamListener mUpdatePosParamListener;

	protected ZalteDexReaderListeners.ElecSignAndPrintListener mElecSignAndPrintListener;
	protected ZalteDexReaderListeners.GetElecSignIdListListener mGetElecSignIdListListener;
	protected ZalteDexReaderListeners.GetElecSignListener mGetElecSignListener;
	protected ZalteDexReaderListeners.DelElecSignListener mDelElecSignListener;

	protected ZalteDexReaderListeners.InitDownloadKeyListener mInitDownloadKeyListener;
	protected ZalteDexReaderListeners.DownloadKeyListener mDownloadKeyListener;

	protected ZalteDexReaderListeners.GetDeviceInfoListener_ZalteDex mGetDeviceInfoListener_ZalteDex;
	protected ZalteDexReaderListeners.GetTrackDataCipherListener_ZalteDex mGetTrackDataCipherListener_ZalteDex;

	protected ZalteDexReaderListeners.CLearM15KeysResultListener mcLearM15KeysResultListener;

	/**
	 * Set by openDevice. While it is null, valid POS frames are unwrapped and then dropped.
	 */
	private ZalteDexPosCallBack mZalteDexPosCallBack = null;

	/**
	 * Protected, so outside this package and its subclasses instances come only from
	 * getInstance_2.
	 */
	protected ZalteDexReader() {}

	/**
	 * The single instance, created lazily by getInstance_2 and never replaced afterwards.
	 */
	private static ZalteDexReader mReader;

	/**
	 * 读卡器单例模式
	 *
	 * @return 读卡器对象
	 */
	public static ZalteDexReader getInstance_2() {
		// Only the first call creates the reader; every later call returns the same object.
		if (mReader == null) {
			mReader = new ZalteDexReader();
			// 父类变量指向子类对象
			mBasicReader = mReader;
		}

		return mReader;
	}

	/**
	 * Returns the same singleton as getInstance_2, typed as the base class.
	 */
	public static BasicReader getInstance() {
		return ZalteDexReader.getInstance_2();
	}

	@Override
	public ZalteDexPacker createInstructionPacker() {
		return new ZalteDexPacker();
	}

	/**
	 * The cast holds because createInstructionPacker returns a ZalteDexPacker.
	 */
	private ZalteDexPacker getPacker() {
		// getPacker gives access to the packet builders that only ZalteDexPacker has, beyond those
		// declared on the base packer.
		return (ZalteDexPacker) mInstructionPacker;
	}

	/**
	 * 计算MAC
	 *
	 * @param keyIndex
	 *
	 * @param macData
	 *
	 * @param mcDataKey
	 *
	 * @param timeout
	 *
	 * @param calcMacListener
	 */
	public void calcMAC(int keyIndex, byte[] macData, byte[] mcDataKey, int timeout, BasicReaderListeners.CalcMacListener calcMacListener) {
		// Uses the base-class listener field and a literal id that none of this class's constants
		// match. The reply therefore falls through to super.processResultOnReceive with the header
		// removed, and errors go to super.processError.
		this.calcMacListener = calcMacListener;
		mCommandId = 1097532047360L;

		// Any exception from packing or sending is only printed; neither the caller nor the
		// listener hears of it.
		try {
			request(getPacker().packetCalcMAC(keyIndex, macData, mcDataKey), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <b>第三方POS专用，清空M15密钥</b>
	 *
	 * @param clearM15KeysResultListener
	 */
	public void clearM15Keys(ZalteDexReaderListeners.CLearM15KeysResultListener clearM15KeysResultListener) {
		// Uses the one-argument request overload, so no per-call exchange timeout is passed here.
		mcLearM15KeysResultListener = clearM15KeysResultListener;
		mCommandId = ZALTEDEX_CLEAR_M15_KEYS;

		try {
			request(getPacker().packetClearM15Keys());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除电子签名
	 *
	 * @param elecSignId
	 *
	 * @param timeout
	 *
	 * @param delElecSignListener
	 */
	public void delElecSign(byte[] elecSignId, int timeout, ZalteDexReaderListeners.DelElecSignListener delElecSignListener) {

		// The listener and the id are both set before request, so a reply handled on another
		// thread finds them already in place.
		mDelElecSignListener = delElecSignListener;
		mCommandId = ZALTEDEX_DEL_ELEC_SIGN;

		try {
			request(getPacker().packetDelElecSign(elecSignId), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除脚本结果
	 *
	 * @param delScriptResultListener
	 */
	public void delScriptResult(ZalteDexReaderListeners.DelScriptResultListener delScriptResultListener) {
		mDelScriptResultListener = delScriptResultListener;
		mCommandId = ZALTEDEX_DELETE_SCRIPT_RESULT;

		try {
			request(getPacker().packetDelScriptResult());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载密钥
	 *
	 * @param cipher
	 *
	 * @param timeout
	 *
	 * @param downloadKeyListener
	 *
	 * @throws MPosException
	 */
	public void downloadKey(ZalteDexKeyCipher cipher, int timeout, ZalteDexReaderListeners.DownloadKeyListener downloadKeyListener) throws MPosException {

		mDownloadKeyListener = downloadKeyListener;
		mCommandId = ZALTEDEX_DOWNLOAD_KEY;

		// The packer runs outside the try, so its MPosException reaches the caller even though
		// mCommandId is already set.
		AbstractPacket pkt = getPacker().packetDownloadKey(cipher);

		try {
			request(pkt, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 电子签名并打印
	 *
	 * @param elecSignParam
	 *
	 * @param cutOrNot
	 *
	 * @param printInfoList
	 *
	 * @param timeout
	 *
	 * @param elecSignAndPrintListener
	 *
	 * @throws MPosException
	 */
	public void elecSignAndPrint(ZalteDexElecSignParam elecSignParam, int cutOrNot, ArrayList<MPosPrintLine> printInfoList, int timeout, ZalteDexReaderListeners.ElecSignAndPrintListener elecSignAndPrintListener) throws MPosException {

		mElecSignAndPrintListener = elecSignAndPrintListener;
		mCommandId = ZALTEDEX_ELEC_SIGN_AND_PRINT;

		// As in downloadKey, a packing failure is thrown to the caller after mCommandId has been
		// set.
		AbstractPacket pkt = getPacker().packetElecSignAndPrint(elecSignParam, cutOrNot, printInfoList);

		try {
			request(pkt, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行组合操作
	 *
	 * @param zaltedexCommand1
	 *            第一个指令
	 *
	 * @param timeout1
	 *            第一个指令的执行超时时间
	 *
	 * @param transType
	 *            交易类型
	 *
	 * @param transAmount
	 *            交易金额
	 *
	 * @param transCurrCode
	 *            交易币种
	 *
	 * @param countryCode
	 *            国别代码
	 *
	 * @param entryMode
	 * 交易发起方式
	 *
	 * @param pinLimit
	 *            密码长度
	 *
	 * @param scanInputMode
	 *
	 * @param timeoutPerFunc
	 *
	 * @param emvWorkMode
	 *
	 * @param timeout2
	 *
	 * @param exeCombinedOperListener
	 */
	public void exeCombinedOper(byte[] zaltedexCommand1, int timeout1, int transType, int transAmount, byte[] transCurrCode, int countryCode, int entryMode, byte pinLimit, String scanInputMode, String timeoutPerFunc, String emvWorkMode, int timeout2, ZalteDexReaderListeners.ExeCombinedOperListener exeCombinedOperListener) {

		mExeCombinedOperListener = exeCombinedOperListener;
		mCommandId = ZALTEDEX_EXE_COMBINED_OPER;

		try {
			// timeout1 is packed into the command for the reader to use. timeout2 limits this
			// exchange.
			request(getPacker().packetExeCombinedOper(zaltedexCommand1, timeout1, transType, transAmount, transCurrCode, countryCode, entryMode, pinLimit, scanInputMode, timeoutPerFunc, emvWorkMode), timeout2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取读卡器信息
	 *
	 * @param getDeviceInfoListener_ZalteDex
	 *            获取读卡器信息
	 *
	 */
	public synchronized void getDeviceInfo(ZalteDexReaderListeners.GetDeviceInfoListener_ZalteDex getDeviceInfoListener_ZalteDex) {

		// Uses packetGetDeviceInfo from the base packer. The reply is parsed by
		// processResult_getDeviceInfo, not by the base class.
		mGetDeviceInfoListener_ZalteDex = getDeviceInfoListener_ZalteDex;
		mCommandId = ZALTEDEX_GET_DEVICE_INFO;

		try {
			request(mInstructionPacker.packetGetDeviceInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询电子签名
	 *
	 * @param elecSignId
	 *
	 * @param timeout
	 *
	 * @param getElecSignListener
	 */
	public void getElecSign(byte[] elecSignId, int timeout, ZalteDexReaderListeners.GetElecSignListener getElecSignListener) {

		mGetElecSignListener = getElecSignListener;
		mCommandId = ZALTEDEX_GET_ELEC_SIGN;

		try {
			request(getPacker().packetGetElecSign(elecSignId), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电子签名ID列表
	 *
	 * @param timeout
	 *            指令超时时间
	 *
	 * @param getElecSignIdListListener
	 *
	 */
	public void getElecSignIdList(int timeout, ZalteDexReaderListeners.GetElecSignIdListListener getElecSignIdListListener) {

		mGetElecSignIdListListener = getElecSignIdListListener;
		mCommandId = ZALTEDEX_GET_ELEC_SIGN_ID_LIST;

		try {
			request(getPacker().packetGetElecSignIdList(), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取PAN密文
	 *
	 * @param getPANCipherListener
	 *
	 * @param workkeyIndex
	 *            密钥索引
	 *
	 * @param mcDataKey
	 *
	 * @param timeout
	 *
	 */
	public void getPANCipher(int workkeyIndex, byte[] mcDataKey, int timeout, BasicReaderListeners.GetPANCipherListener getPANCipherListener) {
		this.getPANCipherListener = getPANCipherListener;
		// Another literal id outside this class's set, so the reply and any error are handled by
		// the base class.
		mCommandId = 1097532244224L;

		try {
			request(getPacker().packetGetPANCipher(workkeyIndex, mcDataKey), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取读卡器输入的PIN密文
	 *
	 * @param supportedPinLenList
	 *            读卡器支持的PIN长度
	 *
	 * @param scenarioId
	 *            场景编号
	 *
	 * @param dataKey
	 *
	 * @param cardNo
	 *
	 * @param keyIndex
	 * 密钥索引
	 * @param timeout
	 * 指令超时时间
	 * @param mcDataKey
	 *
	 * @param getPINListener
	 */
	public void getPIN(byte[] supportedPinLenList, int scenarioId, byte[] dataKey, byte[] cardNo, int keyIndex, int timeout, byte[] mcDataKey, BasicReaderListeners.InputPinListener getPINListener) {
		this.inputPinListener = getPINListener;
		// The reply is handled by the base class, as with calcMAC.
		mCommandId = 1097532112896L;

		try {
			request(getPacker().packetGetPIN(supportedPinLenList, scenarioId, dataKey, cardNo, keyIndex, mcDataKey), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取磁道密文
	 *
	 * @param trackType
	 *            磁道数据类型
	 *
	 * @param cipherScenario
	 *
	 * @param pinLenByteNum
	 *
	 * @param timeout
	 *            指令超时时间
	 *
	 * @param getTrackDataCipherListener_ZalteDex
	 **/
	public void getTrackCipher(int trackType, byte[] cipherScenario, int pinLenByteNum, int timeout, ZalteDexReaderListeners.GetTrackDataCipherListener_ZalteDex getTrackDataCipherListener_ZalteDex) {

		mGetTrackDataCipherListener_ZalteDex = getTrackDataCipherListener_ZalteDex;
		mCommandId = ZALTEDEX_GET_TRACK_CIPHER;

		try {
			// The reply is parsed by processResult_getTrackCipher, which requires tag FF08.
			request(getPacker().packetGetTrackCipher(trackType, cipherScenario, pinLenByteNum), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取读卡器当前的工作模式
	 *
	 * @return 工作模式
	 */
	public synchronized int getWorkMode() {
		// Returns the value last given to openDevice (1 before any call). setWorkMode does not
		// change it.
		return mWorkMode;
	}

	/**
	 * 初始化下载密钥
	 *
	 * @param timeout
	 * @param initDownloadKeyListener
	 */
	public void initDownloadKey(int timeout, ZalteDexReaderListeners.InitDownloadKeyListener initDownloadKeyListener) {
		mInitDownloadKeyListener = initDownloadKeyListener;
		mCommandId = ZALTEDEX_INIT_DOWNLOAD_KEY;

		// Any exception from building the packet reaches the caller, because the call is outside
		// the try.
		AbstractPacket pkt = getPacker().packetInitDownloadKey();

		try {
			request(pkt, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理联机结果
	 *
	 *
	 * @param onlineResult
	 *
	 * @param sa
	 *
	 * @param ba
	 *
	 * @param ca
	 *
	 * @param procICOnlineResultListener
	 */
	public void procICOnlineResult(byte onlineResult, byte[] sa, String ba, String ca, ZalteDexReaderListeners.ProcICOnlineResultListener procICOnlineResultListener) {

		mProcICOnlineResultListener = procICOnlineResultListener;
		mCommandId = ZALTEDEX_PROC_IC_ONLINE_RESULT;

		try {
			// No timeout argument is passed; the reply is parsed by
			// processResult_procICOnlineResult.
			request(getPacker().packetProcICOnlineResult(onlineResult, sa, ba, ca));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processError(int errCode) {

		Log.e(DEBUG_TAG, "error mCommandId=" + mCommandId);
		// The description is looked up once and passed to a class listener along with the code.
		// The base path receives only errCode.
		String error = MPosResultCode.getDescription(errCode);

		OnErrorListener listener = null;

		// Each command id maps to the listener stored by the call that set it. Ids not listed,
		// such as the base-class ids, fall through to super.processError, as does a listed id whose
		// listener is null.
		if (mCommandId == ZALTEDEX_EXE_COMBINED_OPER) {

			listener = mExeCombinedOperListener;

		} else if (mCommandId == ZALTEDEX_PROC_IC_ONLINE_RESULT) {

			listener = mProcICOnlineResultListener;

		} else if (mCommandId == ZALTEDEX_READ_SCRIPT_RESULT) {

			listener = mReadScriptResultListener;

		} else if (mCommandId == ZALTEDEX_DELETE_SCRIPT_RESULT) {

			listener = mDelScriptResultListener;

		} else if (mCommandId == ZALTEDEX_UPDATE_SCROLL_LINE) {

			listener = mUpdateScrollLineListener;

		} else if (mCommandId == ZALTEDEX_SET_WORK_MODE) {

			listener = mSetWorkModeListener;

		} else if (mCommandId == ZALTEDEX_UPDATE_POS_PARAM) {

			listener = mUpdatePosParamListener;

		} else if (mCommandId == ZALTEDEX_ELEC_SIGN_AND_PRINT) {

			listener = mElecSignAndPrintListener;

		} else if (mCommandId == ZALTEDEX_GET_ELEC_SIGN_ID_LIST) {

			listener = mGetElecSignIdListListener;
		} else if (mCommandId == ZALTEDEX_GET_ELEC_SIGN) {

			listener = mGetElecSignListener;
		} else if (mCommandId == ZALTEDEX_DEL_ELEC_SIGN) {

			listener = mDelElecSignListener;
		} else if (mCommandId == ZALTEDEX_INIT_DOWNLOAD_KEY) {

			listener = mInitDownloadKeyListener;
		} else if (mCommandId == ZALTEDEX_DOWNLOAD_KEY) {

			listener = mDownloadKeyListener;
		} else if (mCommandId == ZALTEDEX_GET_DEVICE_INFO) {

			listener = mGetDeviceInfoListener_ZalteDex;

		} else if (mCommandId == ZALTEDEX_GET_TRACK_CIPHER) {

			listener = mGetTrackDataCipherListener_ZalteDex;
		} else if (mCommandId == ZALTEDEX_CLEAR_M15_KEYS) {

			listener = mcLearM15KeysResultListener;
		}

		// After a listener's onError, mCommandId is left unchanged here. When the error came from
		// parsing a reply, processResultOnReceive resets it afterwards.
		if (listener != null) {
			listener.onError(errCode, error);
			return;
		}
		super.processError(errCode);
	}

	/**
	 * Cancels the timer and lets the base class report the failure before the id is reset. The
	 * base class therefore still sees the failed command's id, and later frames take the POS path.
	 */
	public synchronized void processResultOnError(int errCode, String s) {
		if (mTimer != null)
			mTimer.cancel();
		super.processResultOnError(errCode, s);
		mCommandId = 0;
	}

	@Override
	public synchronized void processResultOnReceive(byte[] data) {
		// Cancelling first keeps the pending timeout task from firing later against this command
		// or a following one.
		if (mTimer != null)
			mTimer.cancel();
		long commandId = mCommandId;
		// A non-zero id means a command awaits its answer. Zero means nothing is pending, so the
		// frame is taken as unsolicited POS data.
		if (commandId != 0)
			processResultOnReceive_Reader(data);
		else
			processResultOnReceive_Pos(data);

		// Clearing the id after dispatch ends the command, unless a listener has already started
		// the next one. A late or extra frame then goes down the POS path, where frames starting
		// with 0x00 are dropped.
		if (mCommandId == commandId)
			mCommandId = 0;
	}

	/**
	 * Invalid POS frames are dropped silently. No error is reported, because no command or
	 * listener is involved.
	 */
	protected void processResultOnReceive_Pos(byte[] data) {

		if (data.length < 16)
			return;

		// POS数据包以0x01开头
		if (data[0] != 0x01)
			return;

		// The payload length is big-endian in bytes 14 and 15. For example, 0x01 0x2C gives 300,
		// so the whole frame must be 316 bytes.
		int zaltedexPktLen = ((data[14] & 0xFF) << 8) + (data[15] & 0xFF);

		// A frame that is shorter or longer than its header claims is discarded.
		if (zaltedexPktLen + 16 != data.length)
			return;

		byte[] zaltedexPkt = new byte[zaltedexPktLen];

		System.arraycopy(data, 16, zaltedexPkt, 0, zaltedexPktLen);

		// mZalteDexPosCallBack is the callback given to openDevice. It receives only the payload,
		// with the header stripped.
		if (mZalteDexPosCallBack != null)
			mZalteDexPosCallBack.onReceive8583(zaltedexPkt);
	}

	protected void processResultOnReceive_Reader(byte[] data) {
		// Frames for id -255 skip all header checks and go to the base class as received, because
		// request sends those packets without the header.
		if (mCommandId == -255L) {
			super.processResultOnReceive(data);
			return;
		}

		// Every format fault reports error 19 through processError, which reaches the listener of
		// the current command.
		if (data.length < 16) {
			processError(19);
			return;
		}

		// 读卡器指令应答以0x00开头
		if (data[0] != 0x00) {
			processError(19);
			return;
		}

		int zaltedexPktLen = ((data[14] & 0xFF) << 8) + (data[15] & 0xFF);

		if (zaltedexPktLen + 16 != data.length) {
			processError(19);
			return;
		}

		// A payload with fewer than two bytes is rejected before it is unpacked.
		if (zaltedexPktLen < 2) {
			processError(19);
			return;
		}

		byte[] zaltedexPkt = new byte[zaltedexPktLen];

		System.arraycopy(data, 16, zaltedexPkt, 0, zaltedexPktLen);

		// 获得返回包
		BasicResponsePacket respPkt = mInstructionPacker.unpacketCmd(zaltedexPkt);
		if (respPkt == null) {
			processError(19);
			return;
		}

		Log.e(DEBUG_TAG, "SW1:" + Integer.toHexString(respPkt.getSw1() & 0xFF) + " SW2:" + Integer.toHexString(respPkt.getSw2() & 0xFF));

		// SW1 and SW2 are combined big-endian: 0x90 0x00 gives 36864. Any other pair, such as 0x6A
		// 0x82 giving 27266, is passed on as the error code.
		int sw1sw2 = ((respPkt.getSw1() & 0xFF) << 8) + (respPkt.getSw2() & 0xFF);

		// 0x9000 表示成功
		if (sw1sw2 != 36864) {
			processError(sw1sw2);
			return;
		}

		// Commands whose replies carry no data call their success method directly. The others
		// parse TLV data in a processResult_ method, which may still report error 19.
		if (ZALTEDEX_EXE_COMBINED_OPER == mCommandId) {
			processResult_exeCombinedOper(respPkt.getData());
		} else if (ZALTEDEX_PROC_IC_ONLINE_RESULT == mCommandId) {
			processResult_procICOnlineResult(respPkt.getData());
		} else if (ZALTEDEX_READ_SCRIPT_RESULT == mCommandId) {
			processResult_readScriptResult(respPkt.getData());
		} else if (ZALTEDEX_DELETE_SCRIPT_RESULT == mCommandId) {
			mDelScriptResultListener.onDeleteScriptResultSucc();
		} else if (ZALTEDEX_UPDATE_SCROLL_LINE == mCommandId) {
			mUpdateScrollLineListener.onUpdateScrollLineSucc();
		} else if (ZALTEDEX_SET_WORK_MODE == mCommandId) {
			mSetWorkModeListener.onSetWorkModeSucc();
		} else if (ZALTEDEX_UPDATE_POS_PARAM == mCommandId) {
			mUpdatePosParamListener.onUpdatePosParamSucc();
		} else if (ZALTEDEX_ELEC_SIGN_AND_PRINT == mCommandId) {
			processResult_elecSignAndPrint(respPkt.getData());
		} else if (ZALTEDEX_GET_ELEC_SIGN_ID_LIST == mCommandId) {
			processResult_getElecSignIDList(respPkt.getData());
		} else if (ZALTEDEX_GET_ELEC_SIGN == mCommandId) {
			processResult_getElecSign(respPkt.getData());
		} else if (ZALTEDEX_DEL_ELEC_SIGN == mCommandId) {
			mDelElecSignListener.onDelElecSignSucc();
		} else if (ZALTEDEX_INIT_DOWNLOAD_KEY == mCommandId) {
			processResult_initDownloadKey(respPkt.getData());
		} else if (ZALTEDEX_DOWNLOAD_KEY == mCommandId) {
			mDownloadKeyListener.onDownloadKeySucc();
		} else if (ZALTEDEX_GET_DEVICE_INFO == mCommandId) {
			processResult_getDeviceInfo(respPkt.getData());
		} else if (ZALTEDEX_GET_TRACK_CIPHER == mCommandId) {
			processResult_getTrackCipher(respPkt.getData());
		} else if (ZALTEDEX_CLEAR_M15_KEYS == mCommandId) {
			mcLearM15KeysResultListener.onClearM15KeysSucc();
		} else {
			// Ids this class does not define, such as those of calcMAC, getPIN and getPANCipher,
			// go to the base class with the 16-byte header removed.
			super.processResultOnReceive(zaltedexPkt);
		}
	}

	// 指令发送成功后启动超时计时
	public synchronized void processResultOnSendOK() {
		// With no pending command, as when send8583 is used alone, no timer starts.
		if (mCommandId != 0) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread. processResultOnTimeout is synchronized, so
					// it waits for any reply being handled.
					processResultOnTimeout();
				}
			}, mTimeout);
		}
	}

	public synchronized void processResultOnTimeout() {
		if (mTimer != null)
			mTimer.cancel();

		// A reply that has already cleared the id turns a late timeout into a no-op, so each
		// command is reported at most once.
		if (mCommandId != 0) {
			super.processResultOnTimeout();
			mCommandId = 0;
		}

	}

	/**
	 * 读取脚本结果
	 *
	 * @param readScriptResultListener
	 *
	 */
	public void readScriptResult(ZalteDexReaderListeners.ReadScriptResultListener readScriptResultListener) {

		mReadScriptResultListener = readScriptResultListener;
		mCommandId = ZALTEDEX_READ_SCRIPT_RESULT;

		try {
			request(getPacker().packetReadScriptResult());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void request(AbstractPacket pkt, int timeout) {

		byte[] pktData = pkt.toBytes();

		// Only id -255 is sent unwrapped. Every other command gets the 16-byte header with a
		// leading 0x00.
		if (mCommandId != -255L) {
			byte[] data = new byte[pktData.length + 16];

			// 0x00
			data[0] = (byte) 0x00;

			// 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00
			for (int i = 1; i <= 13; i++)
				data[i] = 0x00;

			// 数据长度
			data[14] = (byte) (pktData.length / 256);

			// A 300-byte packet gives bytes 1 and 44. At 65536 bytes or more the high byte wraps,
			// so the length can no longer be represented.
			data[15] = (byte) (pktData.length % 256);

			System.arraycopy(pktData, 0, data, 16, pktData.length);

			exchangeData(data, timeout);
		} else {
			exchangeData(pktData, timeout);
		}
	}

	/**
	 * 发送8583数据包
	 *
	 * @param data
	 *            8583包
	 *
	 * @param sendListener
	 *            发送监听
	 */
	public synchronized void send8583(byte[] data, BasicReaderListeners.SendListener sendListener) {

		// Leaves mCommandId unchanged. Incoming 0x01 frames reach the POS callback only while no
		// command is pending.
		byte[] req8583 = new byte[data.length + 16];

		// 0x01
		req8583[0] = (byte) 0x01;

		// 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00
		for (int i = 1; i <= 13; i++)
			req8583[i] = 0x00;

		// 数据长度
		req8583[14] = (byte) (data.length / 256);

		req8583[15] = (byte) (data.length % 256);

		System.arraycopy(data, 0, req8583, 16, data.length);

		// Sent through super.send, not request, so no command id is involved.
		super.send(req8583, sendListener);
	}

	/**
	 * 设置指令超时时间
	 *
	 * @param timeout
	 * 超时时间
	 */
	public void setCommandTimeOut(int timeout) {
		// Only timers started after this call use the new value.
		mTimeout = timeout;
	}

	/**
	 * 设置读卡器的工作模式
	 *
	 * @param workMode
	 * 工作模式
	 * @param timeout
	 * 超时时间
	 * @param setWorkModeListener
	 */
	public void setWorkMode(byte workMode, int timeout, ZalteDexReaderListeners.SetWorkModeListener setWorkModeListener) {

		// A successful reply calls onSetWorkModeSucc only. mWorkMode, as returned by getWorkMode,
		// stays as openDevice set it.
		mSetWorkModeListener = setWorkModeListener;
		mCommandId = ZALTEDEX_SET_WORK_MODE;

		try {
			request(getPacker().packetSetWorkMode(workMode), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新待机滚动行
	 *
	 * @param scrollLine
	 *            待机滚动行内容
	 *
	 * @param timeout
	 *            指令超时时间
	 *
	 * @param updateScrollLineListener
	 */
	public void updateIdleScrollLine(String scrollLine, int timeout, ZalteDexReaderListeners.UpdateScrollLineListener updateScrollLineListener) throws UnsupportedEncodingException {

		mUpdateScrollLineListener = updateScrollLineListener;
		mCommandId = ZALTEDEX_UPDATE_SCROLL_LINE;

		// As in downloadKey, an encoding failure of the packer reaches the caller.
		AbstractPacket pkt = getPacker().packetUpdateIdleScrollLine(scrollLine);

		try {
			request(pkt, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新POS参数信息
	 *
	 * @param posParam
	 * 参数信息
	 * @param timeout
	 * 超时时间
	 * @param updatePosParamListener
	 * @throws MPosException
	 */
	public void updatePosParam(ZalteDexPosParam posParam, int timeout, ZalteDexReaderListeners.UpdatePosParamListener updatePosParamListener) throws MPosException {

		mUpdatePosParamListener = updatePosParamListener;
		mCommandId = ZALTEDEX_UPDATE_POS_PARAM;

		// A packing failure is thrown to the caller after the listener and id have been set.
		AbstractPacket pkt = getPacker().packetUpdatePosParam(posParam);

		try {
			request(pkt, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开读卡器
	 *
	 * @param deviceInfo
	 * 通讯信息
	 * @param workMode
	 * 工作模式
	 * @param zalteDexPosCallBack
	 * pos回调接口
	 * @param listener
	 * 打开读卡器监听
	 */
	public synchronized void openDevice(DeviceInfo deviceInfo, int workMode, ZalteDexPosCallBack zalteDexPosCallBack, BasicReaderListeners.OpenDeviceListener listener) {
		// Both values are stored before the link opens, so POS frames that arrive right after
		// opening find the callback. The link is always opened in duplex mode.
		mWorkMode = workMode;
		mZalteDexPosCallBack = zalteDexPosCallBack;

		super.openDevice(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX, deviceInfo, listener);
	}

	private void processResult_getDeviceInfo(byte[] nodeData) {
		ZalteDexDeviceInfo deviceInfo = new ZalteDexDeviceInfo();

		// Every tag below is optional. A missing tag leaves its field at the default of a new
		// ZalteDexDeviceInfo.
		Hashtable<String, BERTLV> nodeMap = TlvUtils.parseTLV(nodeData);
		BERTLV node;

		node = nodeMap.get("FF21".toUpperCase());
		if (node != null) {
			try {
				deviceInfo.deviceSN = new String(node.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		node = nodeMap.get("FF22".toUpperCase());
		if (node != null) {
			try {
				deviceInfo.pinpadSN = new String(node.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		node = nodeMap.get("FF26".toUpperCase());
		if (node != null) {
			try {
				deviceInfo.userSoftVer = new String(node.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		node = nodeMap.get("FF27".toUpperCase());
		if (node != null) {
			try {
				deviceInfo.ctrlSoftVer = new String(node.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		node = nodeMap.get("FF28".toUpperCase());
		if (node != null) {
			try {
				deviceInfo.bootSoftVer = new String(node.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		node = nodeMap.get("FF2A".toUpperCase());
		if (node != null) {
			try {
				deviceInfo.filesysSoftVer = new String(node.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		node = nodeMap.get("FF29".toUpperCase());
		if (node != null) {
			try {
				deviceInfo.hardwareVer = new String(node.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		node = nodeMap.get("DF09".toUpperCase());
		if (node != null) {
			// Only the first value byte counts: 0x00 gives false and any other byte gives true.
			// The same rule holds for DF0A.
			deviceInfo.isElecSignFileFull = (node.getValueBytes()[0] == 0x00) ? false : true;
		}

		node = nodeMap.get("DF0A".toUpperCase());
		if (node != null) {
			deviceInfo.isKeyDownload = (node.getValueBytes()[0] == 0x00) ? false : true;
		}

		// The listener is called even when none of the tags were present.
		mGetDeviceInfoListener_ZalteDex.onGetDeviceInfoSucc(deviceInfo);
	}

	private void processResult_getElecSign(byte[] data) {
		Hashtable<String, BERTLV> nodeMap;
		BERTLV node;

		nodeMap = TlvUtils.parseTLV(data);

		// 本次取得的电子签名
		node = nodeMap.get("DF08".toUpperCase());

		// Without tag DF08 there is no signature to return, so error 19 goes to the current
		// listener.
		if (node == null) {
			processError(19);
			return;
		}

		mGetElecSignListener.onGetElecSignSucc(node.getValueBytes());
	}

	private void processResult_getElecSignIDList(byte[] data) {
		Hashtable<String, BERTLV> nodeMap;
		BERTLV node;

		nodeMap = TlvUtils.parseTLV(data);

		// 电子签名ID列表
		node = nodeMap.get("DF07".toUpperCase());
		if (node == null) {
			processError(19);
			return;
		}

		byte[] value = node.getValueBytes();

		// An empty value has no count byte, so it is rejected.
		if (value.length <= 0) {
			processError(19);
			return;
		}

		// 电子签名ID个数
		byte elecSignIdCount = value[0];

		// 检查包格式
		if (value.length != elecSignIdCount * 4 + 1) {
			processError(19);
			return;
		}

		// After the check, value holds exactly one count byte followed by count four-byte ids. A
		// count of 2 needs 9 bytes, with the ids copied from offsets 1 and 5; a count of 0 with a
		// 1-byte value yields an empty list.
		ArrayList<byte[]> elecSignIdList = new ArrayList<byte[]>();

		for (int i = 0; i < elecSignIdCount; i++) {
			byte[] elecSignId = new byte[4];

			System.arraycopy(value, i * 4 + 1, elecSignId, 0, 4);

			elecSignIdList.add(elecSignId);
		}

		mGetElecSignIdListListener.onGetElecSignIdListSucc(elecSignIdCount, elecSignIdList);
	}

	private void processResult_elecSignAndPrint(byte[] data) {
		BERTLV tlv = null;
		Hashtable<String, BERTLV> bertlvMap = TlvUtils.parseTLV(data);

		tlv = bertlvMap.get("DF06".toUpperCase());

		// Tag DF06 is required. Its value goes to the listener as is.
		if (tlv == null) {
			processError(19);
			return;
		}

		mElecSignAndPrintListener.onElecSignAndPrintSucc(tlv.getValueBytes());
	}

	private void processResult_exeCombinedOper(byte[] nodeData) {
		Hashtable<String, BERTLV> nodeMap;
		BERTLV node;

		nodeMap = TlvUtils.parseTLV(nodeData);

		// 卡片类型
		node = nodeMap.get("FF07".toUpperCase());
		// FF07, FF08 and FF0F are required and are checked in that order. The first one missing
		// reports error 19 and stops.
		if (node == null) {
			processError(19);
			return;
		}

		byte cardType[] = new byte[node.getValueBytes().length];
		System.arraycopy(node.getValueBytes(), 0, cardType, 0, node.getValueBytes().length);

		// 磁道密文或IC卡公共数据
		node = nodeMap.get("FF08".toUpperCase());
		if (node == null) {
			processError(19);
			return;
		}

		byte icCardPublicInfoOrTrackDataCipher[] = new byte[node.getValueBytes().length];
		System.arraycopy(node.getValueBytes(), 0, icCardPublicInfoOrTrackDataCipher, 0, node.getValueBytes().length);

		// 脚本标识
		node = nodeMap.get("FF0F".toUpperCase());
		if (node == null) {
			processError(19);
			return;
		}

		byte scriptFlag[] = new byte[node.getValueBytes().length];
		System.arraycopy(node.getValueBytes(), 0, scriptFlag, 0, node.getValueBytes().length);

		// 可选数据,可能不存在
		node = nodeMap.get("DF12".toUpperCase());
		// DF12, 5F34, 5F24 and FF03 are optional. Each becomes null when absent.
		byte signData[] = null;
		if (node != null) {
			signData = new byte[node.getValueBytes().length];
			System.arraycopy(node.getValueBytes(), 0, signData, 0, node.getValueBytes().length);
		}

		node = nodeMap.get("5F34".toUpperCase());

		String signMode = null;
		if ((node != null) && (node.getValueBytes() != null)) {
			// Decoded with the platform default charset, unlike the device info strings, which are
			// decoded as US-ASCII.
			signMode = new String(node.getValueBytes());
		} else {
			signMode = null;
		}

		node = nodeMap.get("5F24".toUpperCase());

		String expireDate = null;
		if ((node != null) && (node.getValueBytes() != null)) {
			expireDate = new String(node.getValueBytes());
		} else {
			expireDate = null;
		}

		// 卡号
		node = nodeMap.get("FF03".toUpperCase());

		String cardNo = null;
		if ((node != null) && (node.getValueBytes() != null)) {
			cardNo = new String(node.getValueBytes());
		} else {
			cardNo = null;
		}

		// The byte-array values passed here are copies of the parsed TLV values.
		mExeCombinedOperListener.onExeCombinedOperSucc(cardType, icCardPublicInfoOrTrackDataCipher, scriptFlag, signData, signMode, expireDate, cardNo);

	}

	private void processResult_getTrackCipher(byte[] data) {
		Hashtable<String, BERTLV> nodeMap;
		BERTLV node;

		nodeMap = TlvUtils.parseTLV(data);

		// 磁道密文
		node = nodeMap.get("FF08".toUpperCase());

		if (node == null) {
			processError(19);
			return;
		}

		mGetTrackDataCipherListener_ZalteDex.onGetTrackDataCipherSucc(node.getValueBytes());
	}

	private void processResult_initDownloadKey(byte[] data) {

		BERTLV tlv = null;
		Hashtable<String, BERTLV> bertlvMap = TlvUtils.parseTLV(data);

		tlv = bertlvMap.get("DF0B".toUpperCase());

		// Tag DF0B is required. A copy of its value goes to onInitDownloadKeySucc.
		if (tlv == null) {
			processError(19);
			return;
		}

		byte keyKEK[] = new byte[tlv.getValueBytes().length];
		System.arraycopy(tlv.getValueBytes(), 0, keyKEK, 0, tlv.getValueBytes().length);

		mInitDownloadKeyListener.onInitDownloadKeySucc(keyKEK);

	}

	private void processResult_procICOnlineResult(byte[] nodeData) {
		Hashtable<String, BERTLV> nodeMap;
		BERTLV node;

		nodeMap = TlvUtils.parseTLV(nodeData);

		// 联机结果
		node = nodeMap.get("FF71".toUpperCase());

		// FF71 must be present and exactly one byte long.
		if ((node == null) || (node.getLength() != 1)) {
			processError(19);
			return;
		}

		byte onlineResult = node.getValueBytes()[0];

		byte[] tlvPkg = null;
		// 0 may carry an optional DF14 packet, which stays null if absent or empty. 1 passes a
		// null packet. Any other value reports error 19.
		if (onlineResult == 0) {

			// 数据包
			node = nodeMap.get("DF14".toUpperCase());

			if ((node != null) && (node.getLength() != 0)) {
				tlvPkg = new byte[node.getValueBytes().length];
				System.arraycopy(node.getValueBytes(), 0, tlvPkg, 0, node.getValueBytes().length);
			}

		} else if (1 != onlineResult) {

			processError(19);
			return;

		}

		mProcICOnlineResultListener.onProcICOnlineResultSucc(onlineResult, tlvPkg);
	}

	private void processResult_readScriptResult(byte[] nodeData) {
		Hashtable<String, BERTLV> nodeMap;
		BERTLV node;

		nodeMap = TlvUtils.parseTLV(nodeData);

		// 脚本结果
		node = nodeMap.get("DF15".toUpperCase());

		// DF15 must be present and exactly one byte long.
		if ((node == null) || (node.getLength() != 1)) {
			processError(19);
			return;
		}

		byte scriptRes = node.getValueBytes()[0];

		byte[] scriptDataPkt = null;
		// 0 requires DF12, or error 19 is reported. 1 passes null to the listener. Any other value
		// reports error 19.
		if (scriptRes == 0) {

			// 脚本结果递送数据包
			node = nodeMap.get("DF12".toUpperCase());

			if (node == null) {
				processError(19);
				return;
			}

			scriptDataPkt = new byte[node.getValueBytes().length];
			System.arraycopy(node.getValueBytes(), 0, scriptDataPkt, 0, node.getValueBytes().length);

		} else if (1 != scriptRes) {

			processError(19);
			return;

		}

		mReadScriptResultListener.onReadScriptResultSucc(scriptDataPkt);

	}
}
