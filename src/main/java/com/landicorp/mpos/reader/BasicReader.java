/*
 * Drives a card-reading payment device through a request and reply cycle keyed by one command
 * code. Each public command method stores its listener in an inherited field, sets mCommandId to
 * one of the constants below, gets a request frame from mInstructionPacker and sends it with
 * request or exchangeData. Replies come back through processResultOnReceive, which unpacks them
 * into a BasicResponsePacket for processRespPacket; non-9000 status words, malformed data,
 * timeouts and transport errors go to processError instead. Both dispatchers choose the listener
 * only by the current mCommandId, so one command may be in flight at a time: starting another
 * overwrites the code, and a late reply to the earlier command reaches the newer command's
 * listener.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeleteAIDParameter;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * 基本读写器设备提供基本服务接口
 *
 */
public class BasicReader extends AbstractReader {

	/**
	 * Returned unchanged by getLibVersion; no reply or request in this class depends on it.
	 */
	private static final String VERSION = "1.1.0";

	/**
	 * Code set by sendData for caller-built frames. It and ENTERFIRMWAREUPDATEMODE are the only
	 * negative codes here, so neither can equal any of the positive hex codes in the dispatch
	 * chains. Its reply branch returns the whole response data as hex, with no TLV parsing.
	 */
	public static final long SEND_COMMAND = -0x01L;

	/**
	 * 初始化交易
	 */
	public static final long INIT_TRANS = 0xFE00000000L;

	/**
	 * 重启设备
	 */
	public static final long RESET = 0xFF00000000L;

	/**
	 * 获取设备功能
	 */
	public static final long GET_DEVICE_CAPABILITY = 0xFF00020000L;

	/**
	 * 获取系统时间
	 */
	public static final long GET_DATE_TIME = 0xFF00030000L;

	/**
	 * 获取设备的电量
	 */
	public static final long GET_DEVICE_ELECTRICITY = 0xFF0A020000L;

	/**
	 * 设置系统时间
	 */
	public static final long SET_DATE_TIME = 0xFF00030100L;

	/**
	 * 获取设备信息
	 */
	public static final long GET_DEVICE_INFO = 0xFF00040000L;

	/**
	 * 设置终端信息
	 */
	public static final long SET_TERMINAL_INFO = 0xFF00040001L;

	/**
	 * 设置用户数据
	 */
	public static final long SET_MPOS_BASICPARAM = 0xFF00050000L;

	/**
	 * 获取用户数据
	 */
	public static final long GET_MPOS_BASICPARAM = 0xFF00050100L;

	/**
	 * 打印位图数据
	 */
	public static final long PRINT_BITMAP = 0xFF0B040000L;

	/**
	 * 通讯链路测试
	 */
	public static final long TEST_COMM_LINK = 0xFF00060000L;

	/**
	 * 检查IC卡
	 */
	public static final long CHECK_ICCARD_ON = 0xFF01000000L;

	/**
	 * 等待刷卡
	 */
	public static final long WAITING_CARD = 0xFF01010000L;

	/**
	 * 等待拔卡
	 */
	public static final long WAITING_CARD_UNPLUG = 0xFF01020000L;

	/**
	 * ic卡上电
	 */
	public static final long POWER_UP_ICCARD = 0xFF02010000L;

	/**
	 * ic卡掉电
	 */
	public static final long POWER_DOWN_ICCARD = 0xFF02000000L;

	/**
	 * 执行命令
	 */
	public static final long SEND_APDU = 0xFF03010000L;

	/**
	 * 读取IC卡DOL数据
	 */
	public static final long READ_ICCARD_DOL = 0xFF8109000000L;

	/*
	 * 基本操作命令指令代码
	 */

	/**
	 * 刷新LCD显示
	 */
	public static final long CLEAR_SCREEN_BACKLIGHT_OFF = 0xFF04000000L;

	/**
	 * 设置背光级别
	 */
	public static final long SET_BACKLIGHT_LEVEL = 0xFF04000100L;

	/**
	 * 关闭背光
	 */
	public static final long BACKLIGHT_OFF = 0xFF04000200L;

	/**
	 * 打开背光
	 */
	public static final long BACKLIGHT_ON = 0xFF04000300L;

	/**
	 * 清屏
	 */
	public static final long CLEAR_SCREEN = 0xFF04000400L;

	/**
	 * 显示行
	 */
	public static final long DISPLAY_LINE = 0xFF05000000L;

	/**
	 * 格式化显示内容
	 */
	public static final long DISPLAY_FORMAT = 0xFF05000200L;

	/**
	 * 蜂鸣
	 */
	public static final long BEEP = 0xFF0A000000L;

	/**
	 * 打开指示灯
	 */
	public static final long LIGHT_ON = 0xFF0A010000L;

	/**
	 * 关闭指示灯
	 */
	public static final long LIGHT_OFF = 0xFF0A010001L;

/*------------------------------------------签到（组合交易）--------------------------------------------------*/

	/**
	 * 获取PIN密文
	 */
	protected static final long ENCRYPT_PIN = 0xFF8A090000L;
	/**
	 * 获取随机数
	 */
	protected static final long GET_RANDOM_CODE = 0xFF8A080000L;
	/**
	 * Code set by packAndEncData. The reply is read from tag FF73 and delivered raw to
	 * packAndEncDataListener; a reply without FF73 produces no callback.
	 */
	protected static final long PACK_AND_ECN_DATA = 0xFF8A100000L;
	/**
	 * 数据加密
	 */
	public static final long CIPHER_DATA_COMMAND = 0xFF8A06000000L;
	/**
	 * 请求终端认证数据计算
	 */
	public static final long ACQUIRE_TERMINAL_AUTHENTICATION_DATA = 0xFF8B010000L;

	/**
	 * 请求下载密钥数据计算
	 */
	public static final long ACQUIRE_KEY_LOAD_REQUEST_DATA = 0xFF8B030000L;

	/**
	 * 获取终端密钥注入请求
	 */
	public static final long UPDATE_MASTERKEY = 0xFF8B040000L;
	/**
	 * 获取随机密钥Rsa加密数据
	 */
	public static final long GET_RSA_PIN = 0xFF8C010000L;
	/**
	 * 下发从服务器获取的认证数据
	 */
	public static final long DISPATCH_SERVER_AUTHENTICATION_DATA = 0xFF8B020000L;
	/**
	 * 请求master主密钥
	 */
	public static final long QUERRY_KEY_INFO = 0xFF8B000000L;
/*----------------------------------------M1卡操作（组合交易）-----------------------------------------*/
	/**
	 * 激活M1卡
	 */
	protected static final long ACTIVE_M1CARD_CODE = 0xFF10000000L;
	/**
	 * 向M1卡扇区中写入6字节的控制密钥信息
	 */
	protected static final long AUTH_M1CARD_CODE = 0xFF10010000L;
	/**
	 * 读取M1卡扇区块内容
	 */
	protected static final long READ_M1CARD_CODE = 0xFF10020000L;
	/**
	 * 向M1卡扇区块中写入16字节内容
	 */
	protected static final long WRITE_M1CARD_CODE = 0xFF10030000L;
	/**
	 * 将M1卡中读取的值加密后存放到指定块
	 */
	protected static final long ADD_M1CARD_CODE = 0xFF10040000L;
	/**
	 * 将M1卡中块值减掉指定的值
	 */
	protected static final long SUB_M1CARD_CODE = 0xFF10050000L;
	/**
	 * 将M1卡块中读取的信息拷贝到指定的块中
	 */
	protected static final long COPY_M1CARD_CODE = 0xFF10060000L;
	/**
	 * M1卡下电
	 */
	protected static final long POWER_DOWN_M1CARD_CODE = 0xFF10070000L;

	/**
	 * 生成密钥对
	 */
	public static final long CREATE_KEYPAIR_CODE = 0xFF8C02000000L;

	/*------------------------------------------密钥操作---------------------------------------------------*/

	/**
	 * 下载tpk
	 */
	public static final long LOAD_PIN_KEY = 0xFF8A010200L;

	/**
	 * Code set by loadTrackKey. Its reply carries nothing to parse, so a 9000 status alone fires
	 * onLoadTrackKeySucc, and any error goes to loadTrackKeyListener.onError.
	 */
	public static final long LOAD_TRACK_KEY = 0xFF8A010100L;

	/**
	 * Code set by loadMacKey; like the other key-load codes, success fires its listener with no
	 * data and failures reach loadMacKeyListener.onError.
	 */
	public static final long LOAD_MAC_KEY = 0xFF8A010300L;

	/**
	 * 下载TDK
	 */
	public static final long LOAD_SESSION_KEY = 0xFF8A010301L;

	/**
	 * 下载远程密钥数据
	 */
	public static final long LOAD_REMOTE_KEY = 0xFE01000000L;

	/**
	 * 下载主密钥数据包
	 */
	public static final long LOAD_MASTERTKEY = 0xFF8A01EF00L;
	/**
	 * 下载主密钥数据包
	 */
	public static final long UPDATE_MASTER_KEY128 = 0xFF8C02010000L;

	/**
	 * 计算MAC
	 */
	public static final long CAL_MAC = 0xFF8A020000L;

	/**
	 * 获取设备按键数据
	 */
	public static final long GET_KEYBOARD_KEY = 0xFF09000000L;

	/**
	 * 设备接收输入数据
	 */
	public static final long WAIT_INPUT_DATA = 0xFF0902000000L;

	/*----------------------------------------签名、IC卡---------------------------------------------*/
	/**
	 * 获取签名图片数据
	 */
	protected static final long GET_SIGNATURE_DATA = 0xFF11000000L;

	/**
	 * 获取PIN（与POS通信时使用）
	 */
	public static final long INPUT_PIN = 0xFF8A030000L;

	/**
	 *  获取加密的TrackData
	 */
	public static final long GET_TRACKDATA_CIPHER = 0xFF8A040100L;
	/**
	 *  获取公钥加密的TrackData
	 */
	public static final long GET_TRACKDATA_CIPHER_PUBKEY = 0xFF8A070000L;

	/**
	 *  获取明文TrackData
	 */
	public static final long GET_TRACKDATA_PLAIN = 0xFF8A040000L;

	/**
	 *  获取加密PAN
	 */
	public static final long GET_PAN_CIPHER = 0xFF8A050100L;

	/**
	 *  获取明文PAN
	 */
	public static final long GET_PAN_PLAIN = 0xFF8A050000L;

	/*-------------------------------------------打印相关-------------------------------------------*/

	/**
	 * 复位打印机
	 */
	public static final long RESET_PRINTER = 0xFF0B000000L;

	/**
	 * 获取打印机状态
	 */
	public static final long GET_PRINTER_STATE = 0xFF0B010000L;
	/**
	 * 设置打印格式
	 */
	public static final long SET_PRINTER_FORMAT = 0xFF0B020000L;
	/**
	 * 打印数据
	 */
	public static final long PRINT_DATA = 0xFF0B030000L;

	/*-------------------------------------------冲正处理-------------------------------------------*/
	/**
	 * 保存冲正数据
	 */
	public static final long WRITE_REVERSAL = 0xFF0F010000L;
	/**
	 * 获取冲正数据
	 */
	public static final long READ_REVERSAL = 0xFF0F000000L;
	/**
	 * 清除冲正数据
	 */
	public static final long CLEAR_REVERSAL = 0xFF0F020000L;
	/*-------------------------------------------读卡控制器交易指令-------------------------------------------*/
	/**
	 * 取得DOL 命令
	 */
	public static final long GET_DOL_DATA = 0xFF81080000L;

	/**
	 * DOL配置命令
	 */
	public static final long CONFIG_DOL = 0xFF81070000L;

	/**
	 * TLV项设置命令
	 */
	public static final long SET_TLV = 0xFF81050000L;

	/**
	 * 终端用户界面配置命令
	 */
	public static final long CONFIG_USER_INTERFACE_OPTION = 0xFF81060000L;

	/**
	 * EMV主动选择应用
	 */
	public static final long EMV_START = 0xFF81100000L;

	/**
	 * EMV最终选择应用
	 */
	public static final long EMV_FINAL_SELECT_APPLICATION = 0xFF81110000L;

	/**
	 * EMV交易流程
	 */
	public static final long EMV_PROCESS = 0xFF81120000L;

	/**
	 * EMV继续交易
	 */
	public static final long EMV_CONTINUE_PROCESS = 0xFF81130000L;

	/**
	 * EMV交易完成
	 */
	public static final long EMV_COMPLETE = 0xFF81140000L;

	/**
	 * EMV交易停止
	 */
	public static final long EMV_STOP = 0xFF81150000L;

/*-------------------------------------------AID管理指令-------------------------------------------*/

	/**
	 * 增加AID命令
	 */
	public static final long ADD_AID = 0xFF81000000L;

	/**
	 * 清空AID命令
	 */
	public static final long CLEAR_AIDS = 0xFF81010000L;

	/**
	 * 删除AID命令
	 */
	public static final long DELETE_AID = 0xFF81090000L;

	/*-------------------------------------------PublicKey管理指令-------------------------------------------*/

	/**
	 * 增加公钥
	 */
	public static final long ADD_PUBLIC_KEY = 0xFF81020000L;

	/**
	 * 删除公钥
	 */
	public static final long DELETE_PUBLIC_KEY = 0xFF81030000L;

	/**
	 * 清空公钥
	 */
	public static final long CLEAR_PUBLIC_KEY = 0xFF81040000L;

	/**
	 * 生成二维码
	 */
	public static final long CREATE_QRCODE_IMAGE = 0xFF8D0100L;
	
	/**
	 * 获取签名图片
	 */
	public static final long GET_SIGN_DATA = 0xFF110000L;

	/**
	 * 加载二维码加解密公钥
	 */
	public static final long LOAD_QRCODE_PUBKEY = 0xFF8D0000L;
	/*-----------------------------------------x509证书管理------------------------------------------*/
	/**
	 * 读取x509文件
	 */
	public static final long READ_X509_CERT = 0xFF8C000100L;
	/**
	 * 加载x509文件
	 */
	public static final long LOAD_X509_CERT = 0xFF8C000000L;

	/**
	 * 读取离线数据
	 */
	public static final long READ_QPBOC_OFFLINEFLOW = 0xFF81210000L;

	/**
	 * 删除一条离线数据
	 */
	public static final long DELETE_QPBOC_OFFLINEFLOW = 0xFF81220000L;

	/**
	 * 删除所有离线数据
	 */
	public static final long DELETE_ALLQPBOC_OFFLINEFLOW = 0xFF81240000L;

	/**
	 * 读离线交易流水条数
	 */
	public static final long COUNT_QPBOC_OFFLINEFLOW = 0xFF81230000L;

	/**
	 * qpboc交易开启
	 */
	public static final long QPBOC_START = 0xFF81200000L;

	/**
	 * 进入固件升级模式
	 */
	public static final long ENTERFIRMWAREUPDATEMODE = -255L;

	/**
	 * Static, so a setCharset call changes the value seen by every instance at once; it starts as
	 * GBK.
	 */
	private static String mCharsetName = "GBK";

	/**
	 * Log tag for the diagnostics that both dispatchers print only while the inherited isShowLog
	 * flag is on.
	 */
	private static final String DEBUG_TAG = "BasicReader";

	/**
	 * Built by calling the overridable createInstructionPacker during field initialisation, so a
	 * subclass override decides which packer every command method uses. By the language's rules
	 * that override runs before the subclass's own field initialisers and constructor body.
	 */
	public BasicPacker mInstructionPacker = createInstructionPacker();

	/**
	 * Expected manufacturer byte, written by getDeviceInfo and compared in the GET_DEVICE_INFO
	 * reply branch. Being static it is shared by all instances and always holds the value passed
	 * to the most recent getDeviceInfo call.
	 */
	private static byte manufacturerCode;

	/**
	 * Cached instance handed out by getInstance. It is public, so assigning it from outside
	 * changes what later getInstance calls return.
	 */
	public static BasicReader mBasicReader;

	/**
	 * 获取单例
	 *
	 * @return BasicReader 对象
	 */
	public synchronized static BasicReader getInstance() {
		// Once an instance exists it is returned as is, so every caller shares one packer, one
		// current command code and one set of listener fields.
		if (null != mBasicReader)
			return mBasicReader;
		// If the constructor throws, the field stays null and null is returned; because of the
		// null check above, the next call simply tries to construct again.
		try {
			mBasicReader = new BasicReader();
		} catch (Exception e) {
			mBasicReader = null;
		}
		return mBasicReader;
	}

	/**
	 * 设置字符集
	 *
	 * @param charsetName
	 *            字符集
	 */
	public static void setCharset(String charsetName){
		mCharsetName = charsetName;
	}

	/**
	 * 获取字符集
	 *
	 * @return 返回使用的字符集
	 */
	public static String getCharset() {
		return mCharsetName;
	}

	/**
	 * Factory hook for the mInstructionPacker initialiser; a subclass can override it to supply a
	 * different BasicPacker, which then packs every request and unpacks every reply.
	 */
	@Override
	public BasicPacker createInstructionPacker() {
		return new BasicPacker();
	}

	/**
	 * Looks up tag FF2F in the reply and wraps its value bytes in MPosCapability. With no listener
	 * registered the reply is dropped before parsing. A missing FF2F goes through
	 * processError(19), which reaches getDeviceCapabilityListener.onError because mCommandId is
	 * still GET_DEVICE_CAPABILITY at that point.
	 */
	private void processResult_onGetDeviceCapability(byte[] data) {
		if (getDeviceCapabilityListener == null) {
			return;
		}
		BERTLV capabilityTlv = TlvUtils.parseTLV(data).get("FF2F");
		if (capabilityTlv == null) {
			processError(19);
			return;
		}
		MPosCapability capability = new MPosCapability(capabilityTlv.getValueBytes());
		getDeviceCapabilityListener.onGetDeviceCapabilitySucc(capability);
	}

	private BasicReaderListeners.DeviceElectricity processResult_onGetDeviceElectricity(byte[] data) {
		return data[0] == 0 ? BasicReaderListeners.DeviceElectricity.BAD_BATTERY
				: data[1] == 1 ? BasicReaderListeners.DeviceElectricity.NEED_CHARGE
				: data[2] == 2 ? BasicReaderListeners.DeviceElectricity.LOW_BATTERY
				: data[3] == 3 ? BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY
				: data[4] == 4 ? BasicReaderListeners.DeviceElectricity.HIGH_BATTERY
				: data[5] == 5 ? BasicReaderListeners.DeviceElectricity.FULL_BATTERY : null;
	}

	/**
	 * Builds MPosDeviceInfo from whichever tags the reply holds; every tag is optional and an
	 * absent one leaves its field at its default. Text fields are decoded as US-ASCII, the
	 * terminal serial and KSN become hex strings, and the version tags are kept as raw bytes. It
	 * reports no error itself, so the caller decides what an incomplete result means.
	 */
	private MPosDeviceInfo processResult_onGetDeviceInfo(byte[] data) {
		MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);
		BERTLV manufacturerTlv = tlvs.get("FF1C");
		// manufacturerCode is set only when FF1C carries exactly one byte; otherwise it stays null
		// and the caller then skips the manufacturer check.
		if (manufacturerTlv != null && manufacturerTlv.getValueBytes() != null
				&& manufacturerTlv.getValueBytes().length == 1) {
			deviceInfo.manufacturerCode = manufacturerTlv.getValueBytes()[0];
		}
		BERTLV deviceSNTlv = tlvs.get("FF21");
		if (deviceSNTlv != null) {
			// An UnsupportedEncodingException is printed and swallowed, leaving deviceSN unset;
			// each text tag below repeats this pattern, so one bad tag never stops the rest from
			// being read.
			try {
				deviceInfo.deviceSN = new String(deviceSNTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV pinpadSNTlv = tlvs.get("FF22");
		if (pinpadSNTlv != null) {
			try {
				deviceInfo.pinpadSN = new String(pinpadSNTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV userSoftVerTlv = tlvs.get("FF26");
		if (userSoftVerTlv != null) {
			try {
				// FF26 is the only text tag here whose value bytes are null-checked before
				// decoding.
				if (userSoftVerTlv.getValueBytes() != null) {
					deviceInfo.userSoftVer = new String(userSoftVerTlv.getValueBytes(), "US-ASCII");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV ctrlSoftVerTlv = tlvs.get("FF27");
		if (ctrlSoftVerTlv != null) {
			try {
				deviceInfo.ctrlSoftVer = new String(ctrlSoftVerTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV bootSoftVerTlv = tlvs.get("FF28");
		if (bootSoftVerTlv != null) {
			try {
				deviceInfo.bootSoftVer = new String(bootSoftVerTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV filesysSoftVerTlv = tlvs.get("FF2A");
		if (filesysSoftVerTlv != null) {
			try {
				deviceInfo.filesysSoftVer = new String(filesysSoftVerTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV terminalSnTlv = tlvs.get("FF53");
		if (terminalSnTlv != null) {
			try {
				// FF53 is rendered as hex through byte2hex rather than decoded as text, unlike the
				// serial-number tags around it.
				deviceInfo.terminalSn = ByteUtils.byte2hex(terminalSnTlv.getValueBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BERTLV clientSNTlv = tlvs.get("FF76");
		if (clientSNTlv != null) {
			try {
				deviceInfo.clientSN = new String(clientSNTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV hardwareVerTlv = tlvs.get("FF29");
		if (hardwareVerTlv != null) {
			try {
				deviceInfo.hardwareVer = new String(hardwareVerTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV hardwareSNTlv = tlvs.get("FF1E");
		if (hardwareSNTlv != null) {
			try {
				deviceInfo.hardwareSN = new String(hardwareSNTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV emvParamVersionTlv = tlvs.get("FF69");
		if (emvParamVersionTlv != null) {
			deviceInfo.emvParamVersion = emvParamVersionTlv.getValueBytes();
		}
		BERTLV ksnTlv = tlvs.get("DF01");
		BERTLV ksnTlv2;
		if (tlvs.containsKey("FF37")) {
			ksnTlv2 = tlvs.get("FF37");
		} else {
			ksnTlv2 = null;
		}
		// Two tags can carry the KSN. DF01 is applied first and FF37 second, so when a reply holds
		// both, the FF37 value is the one kept.
		if (ksnTlv != null) {
			deviceInfo.ksn = ByteUtils.byte2hex(ksnTlv.getValueBytes());
		}
		if (ksnTlv2 != null) {
			deviceInfo.ksn = ByteUtils.byte2hex(ksnTlv2.getValueBytes());
		}
		BERTLV publicKeyVersionTlv = tlvs.get("FF6A");
		if (publicKeyVersionTlv != null) {
			deviceInfo.publicKeyVersion = publicKeyVersionTlv.getValueBytes();
		}
		// capability is built only from a non-empty FF2F value; an empty one leaves the field
		// null.
		BERTLV capabilityTlv = tlvs.get("FF2F");
		if (capabilityTlv != null && capabilityTlv.getValueBytes() != null
				&& capabilityTlv.getValueBytes().length > 0) {
			deviceInfo.capability = new MPosCapability(capabilityTlv.getValueBytes());
		}
		// Only the first byte of FF30 is used, printed as a signed decimal: 0x50 gives "80", while
		// a byte above 0x7F such as 0xC8 gives "-56".
		BERTLV electPercentTlv = tlvs.get("FF30");
		if (electPercentTlv != null && electPercentTlv.getValueBytes() != null
				&& electPercentTlv.getValueBytes().length > 0) {
			deviceInfo.electPercent = String.valueOf(electPercentTlv.getValueBytes()[0]);
		}
		BERTLV productModelTlv = tlvs.get("FF1F");
		if (productModelTlv != null) {
			try {
				deviceInfo.productModel = new String(productModelTlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return deviceInfo;
	}

	/**
	 * Returns the FF0F value as a hex string over its full length. With no listener the reply is
	 * ignored; a missing FF0F becomes error 19 through processError, which lands on
	 * getPANCipherListener.onError.
	 */
	private void processResult_onGetPANCipher(byte[] data) {
		if (getPANCipherListener == null) {
			return;
		}
		BERTLV panTlv = TlvUtils.parseTLV(data).get("FF0F");
		if (panTlv == null) {
			processError(19);
			return;
		}
		getPANCipherListener.onGetPANCipherSucc(StringUtil.bytesToHexString(panTlv.getValueBytes(),
				panTlv.getValueBytes().length));
	}

	/**
	 * Decodes FF03 as US-ASCII, so the plain PAN reaches the listener as text rather than hex.
	 * Both a missing tag and a decoding failure are reported as error 19.
	 */
	private void processResult_onGetPanPlain(byte[] data) {
		if (getPANListener == null) {
			return;
		}
		try {
			BERTLV panTlv = TlvUtils.parseTLV(data).get("FF03");
			if (panTlv == null) {
				processError(19);
				return;
			}
			String pan = new String(panTlv.getValueBytes(), "US-ASCII");
			getPANListener.onGetPANSucc(pan);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processError(19);
		}
	}

	/**
	 * Unlike the other helpers it does not check for a registered listener before parsing. A
	 * present FF35 with no value bytes yields an empty string; otherwise its bytes are delivered
	 * as hex text.
	 */
	private void processResult_onGetSignatureData(byte[] data) {
		BERTLV signTlv = TlvUtils.parseTLV(data).get("FF35");
		if (signTlv == null) {
			processError(19);
			return;
		}
		if (signTlv.getValueBytes().length == 0) {
			getSignatureDataListener.onGetSignatureData("");
		} else {
			String signData = StringUtil.bytesToHexString(signTlv.getValueBytes(), signTlv.getValueBytes().length);
			getSignatureDataListener.onGetSignatureData(signData);
		}
	}

	/**
	 * Serves both GET_TRACKDATA_CIPHER and GET_TRACKDATA_CIPHER_PUBKEY. It gathers expiry (5F24,
	 * as text), KSN (FF23, as hex) and the two encrypted tracks (FF24 and FF25, as hex), then lets
	 * the alternative tags DF01 and FF08 override them; the result counts as a failure only when
	 * neither track was found.
	 */
	private void processResult_onGetTrackCipher(byte[] data) {
		if (getTrackDataCipherListener == null) {
			return;
		}
		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);
		String track3;
		String expireDate;
		String ksn;
		String track2;
		try {
			BERTLV expireTlv = tlvs.get("5F24");
			// track3 starts null so the final check can tell whether FF25 or FF08 supplied it.
			track3 = null;
			expireDate = expireTlv != null ? new String(expireTlv.getValueBytes(), "US-ASCII") : null;
			BERTLV ksnTlv = tlvs.get("FF23");
			ksn = ksnTlv != null ? StringUtil.bytesToHexString(ksnTlv.getValueBytes(), ksnTlv.getValueBytes().length)
					: null;
			BERTLV track2Tlv = tlvs.get("FF24");
			if (track2Tlv != null) {
				track2 = StringUtil.bytesToHexString(track2Tlv.getValueBytes(), track2Tlv.getValueBytes().length);
			} else {
				track2 = null;
			}
			BERTLV track3Tlv = tlvs.get("FF25");
			if (track3Tlv != null) {
				track3 = StringUtil.bytesToHexString(track3Tlv.getValueBytes(), track3Tlv.getValueBytes().length);
			}
			// DF01, when present, replaces the FF23 KSN, and it is rendered with byte2hex instead
			// of bytesToHexString.
			BERTLV ksnTlv2 = tlvs.get("DF01");
			if (ksnTlv2 != null) {
				ksn = ByteUtils.byte2hex(ksnTlv2.getValueBytes());
			}
			// When FF08 is present it replaces track2 and forces track3 to "", so a reply holding
			// FF24, FF25 and FF08 delivers the FF08 value as track2 and an empty track3.
			BERTLV trackTlv = tlvs.get("FF08");
			if (trackTlv != null) {
				track2 = StringUtil.bytesToHexString(trackTlv.getValueBytes(), trackTlv.getValueBytes().length);
				track3 = "";
			}
			BERTLV randomTlv = tlvs.get("FF40");
			if (randomTlv != null) {
				StringUtil.bytesToHexString(randomTlv.getValueBytes(), randomTlv.getValueBytes().length);
			}
			// Only both tracks missing is a failure; a reply with just FF25 still succeeds,
			// passing a null track2.
			if (track2 == null && track3 == null) {
				processError(19);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			processError(19);
			return;
		}
		getTrackDataCipherListener.onGetTrackDataCipherSucc(ksn, track2, track3, expireDate);
	}

	/**
	 * All three plain tracks are mandatory: FF0B, FF0C and FF0D are decoded as US-ASCII in that
	 * order, and the first missing one ends with error 19 before the listener sees any track.
	 */
	private void processResult_onGetTrackPlain(byte[] data) {
		if (getTrackDataPlainListener == null) {
			return;
		}
		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);
		String track1;
		String track2;
		String track3;
		try {
			BERTLV track1Tlv = tlvs.get("FF0B");
			if (track1Tlv == null) {
				processError(19);
				return;
			}
			track1 = new String(track1Tlv.getValueBytes(), "US-ASCII");
			BERTLV track2Tlv = tlvs.get("FF0C");
			if (track2Tlv == null) {
				processError(19);
				return;
			}
			track2 = new String(track2Tlv.getValueBytes(), "US-ASCII");
			BERTLV track3Tlv = tlvs.get("FF0D");
			if (track3Tlv == null) {
				processError(19);
				return;
			}
			track3 = new String(track3Tlv.getValueBytes(), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processError(19);
			return;
		}
		getTrackDataPlainListener.onGetTrackDataPlainSucc(track1, track2, track3);
	}

	/**
	 * Passes the raw FF5E value to the listener; the stored reversal record is not interpreted
	 * here.
	 */
	private void processResult_onReadReversal(byte[] data) {
		if (readReversalListener == null) {
			return;
		}
		BERTLV reversalTlv = TlvUtils.parseTLV(data).get("FF5E");
		if (reversalTlv == null) {
			processError(19);
			return;
		}
		readReversalListener.onReadReversalSucc(reversalTlv.getValueBytes());
	}

	private BasicReaderListeners.CardType processResult_onWaitingCard(byte[] data) {
		return data[0] == 0 ? BasicReaderListeners.CardType.IC_CARD
				: data[0] == -1 ? BasicReaderListeners.CardType.MAGNETIC_CARD : null;
	}

	/**
	 * Central reply dispatcher. It first joins the two status bytes into one number and hands
	 * anything other than 0x9000 to processError, then takes exactly one branch by comparing
	 * mCommandId with the constants above. Each branch checks its own listener, pulls the tags it
	 * needs from the TLV data and reports success; malformed data is reported as code 19, either
	 * through processError or straight to the listener.
	 */
	public void processRespPacket(BasicResponsePacket packet) {
		if (isShowLog) {
			Log.e(DEBUG_TAG, "SW1:"
					+ Integer.toHexString(packet.getSw1() & 0xff) + " SW2:"
					+ Integer.toHexString(packet.getSw2() & 0xff));
		}
		// Masking with 0xff stops the signed bytes from sign-extending: SW1 0x90 and SW2 0x00 give
		// 144 * 256 + 0 = 36864, which is 0x9000 and the only value accepted; SW1 0x6A and SW2
		// 0x82 give 27266, which then becomes the error code.
		int result = ((packet.getSw1() & 0xff) * 256)
				+ (packet.getSw2() & 0xff);
		if (result != 0x9000) {
			processError(result);
			return;
		}
		if (isShowLog) {
			Log.e(DEBUG_TAG, "mCommandId=" + mCommandId);
		}
		// RESET and the other acknowledgement-only commands below carry no data to check, so a
		// 9000 status alone fires their success callback.
		if (mCommandId == RESET) {
			if (resetDeviceListener != null) {
				resetDeviceListener.onResetDeviceSucc();
			}

		} else if (mCommandId == GET_DEVICE_CAPABILITY) {
			processResult_onGetDeviceCapability(packet.getData());
		} else if (mCommandId == GET_DATE_TIME) {
			if (null != getDateTimeListener) {
				try {
					// The date and time are forwarded as the ASCII text of the whole data field,
					// not looked up as a TLV tag.
					String result2 = new String(packet.getData(), "US-ASCII");
					getDateTimeListener.onGetDateTimeSucc(result2);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// This failure path calls the listener directly rather than processError, so
					// the cancel check in processError is not applied to it.
					getDateTimeListener.onError(19, MPosResultCode.getDescription(19));
				}
			}
		} else if (mCommandId == SET_DATE_TIME) {
			if (null != setDateTimeListener) {
				setDateTimeListener.onSetDateTimeSucc();
			}
		} else if (mCommandId == GET_DEVICE_INFO) {
			if (null != getDeviceInfoListener) {
				MPosDeviceInfo deviceInfo = processResult_onGetDeviceInfo(packet
						.getData());

				// A reply without a usable FF1C skips the check and is accepted. Otherwise its
				// byte must equal the manufacturerCode passed to getDeviceInfo: expecting 0x01 and
				// receiving 0x02 gives onError(2, ...) instead of the device info.
				if (deviceInfo.manufacturerCode == null) {
					getDeviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
				} else if (deviceInfo.manufacturerCode != null
						&& deviceInfo.manufacturerCode.byteValue() == manufacturerCode) {
					getDeviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
				} else {
					getDeviceInfoListener.onError(2, "厂商代码错");
				}

			}
		} else if (mCommandId == SET_TERMINAL_INFO) {
			if (setTerminalInfoListener != null) {
				setTerminalInfoListener.onSetTerminalInfoSucc();
			}
		} else if (mCommandId == TEST_COMM_LINK) {
			if (null != testCommunicationLinkListener) {
				testCommunicationLinkListener.onTestCommunicationLinkSucc();
			}
		} else if (mCommandId == CHECK_ICCARD_ON) {
			if (null != checkICCardOnListener) {
				// A 9000 status is reported as true; processError turns every failure for this
				// command into onCheckICCardOnSucc(false) rather than onError.
				checkICCardOnListener.onCheckICCardOnSucc(true);
			}

		} else if (mCommandId == WAITING_CARD) {
			if (waitingCardListener == null) {
				return;
			}
			// Missing data goes through processError, while a missing or wrongly sized FF4E goes
			// straight to waitingCardListener.onError; both paths end with code 19 at the same
			// listener.
			if (packet.getData() != null) {
				Hashtable<String, BERTLV> cardTypeTLV = TlvUtils
						.parseTLV(packet.getData());
				BERTLV data = cardTypeTLV.get("FF4E");
				if (data != null) {
					// FF4E must be exactly one byte long, checked through getLength before the
					// value is read.
					if (data.getLength() != 1) {
						waitingCardListener.onError(19, MPosResultCode.getDescription(19));
						return;
					}
					byte cardType = data.getValueBytes()[0];
					// 0x02 maps to IC_CARD, 0x01 to MAGNETIC_CARD and 0x04 to RF_CARD; any other
					// byte is error 19, reported directly to the listener.
					if (cardType == (byte) 0x02) {
						waitingCardListener
								.onWaitingCardSucc(BasicReaderListeners.CardType.IC_CARD);
					} else if (cardType == (byte) 0x01) {
						waitingCardListener
								.onWaitingCardSucc(BasicReaderListeners.CardType.MAGNETIC_CARD);
					} else if (cardType == (byte) 0x04) {
						waitingCardListener
								.onWaitingCardSucc(BasicReaderListeners.CardType.RF_CARD);
					} else {
						waitingCardListener.onError(19, MPosResultCode.getDescription(19));
					    return;
					}
				} else {
					waitingCardListener.onError(19, MPosResultCode.getDescription(19));
				}
			} else
				processError(19);

		} else if (mCommandId == WAITING_CARD_UNPLUG) {
			if (null != waitingCardUnplugListener) {
				waitingCardUnplugListener.onWaitingCardUnplugSucc();
			}
		} else if (mCommandId == POWER_UP_ICCARD) {
			if (null != powerUpICCardListener) {
				// Null data is accepted and yields an empty ATR string, but data present without
				// FF4F is error 19. A found ATR is delivered as hex through byte2hex.
				BERTLV atrTlv = (packet.getData() != null) ? TlvUtils.parseTLV(packet.getData()).get("FF4F") : null;
				if (packet.getData() != null && atrTlv == null) {
					processError(19);
					return;
				}
				String replyData = (atrTlv != null) ? ByteUtils.byte2hex(atrTlv.getValueBytes()) : "";
				powerUpICCardListener.onPowerUpICCardSucc(replyData);
			}
		} else if (mCommandId == POWER_DOWN_ICCARD) {
			if (null != powerDownICCardListener) {
				powerDownICCardListener.onPowerDownICCardSucc();
			}
		} else if (mCommandId == SEND_APDU) {
			if (sendAPDUListener != null) {
				// The card's APDU reply is taken from FF4D and passed through as raw bytes; no
				// data or no FF4D is error 19.
				if (packet.getData() == null) {
					processError(19);
					return;
				}
				Hashtable<String, BERTLV> tlvHashtable = TlvUtils
						.parseTLV(packet.getData());
				BERTLV data = tlvHashtable.get("FF4D");
				if (data == null) {
					processError(19);
					return;
				}
				sendAPDUListener.onSendAPDUSucc(data.getValueBytes());
			}
		} else if (mCommandId == CLEAR_SCREEN_BACKLIGHT_OFF) {
			if (null != clearScreenAndBackLightOffListener) {
				clearScreenAndBackLightOffListener
						.onClearScreenAndBackLightOffSucc();
			}
		} else if (mCommandId == SET_BACKLIGHT_LEVEL) {
			if (null != setBackLightLevelListener) {
				setBackLightLevelListener.onSetBackLightLevelSucc();
			}
		} else if (mCommandId == BACKLIGHT_OFF) {
			if (null != backLightOffListener) {
				backLightOffListener.onBackLightOffSucc();
			}
		} else if (mCommandId == BACKLIGHT_ON) {
			if (null != backLightOnListener) {
				backLightOnListener.onBackLightOnSucc();
			}
		} else if (mCommandId == CLEAR_SCREEN) {
			if (null != clearScreenListener) {
				clearScreenListener.onClearScreenSucc();
			}
		} else if (mCommandId == DISPLAY_LINE) {
			if (null != displayLinesListener) {
				displayLinesListener.onDisplayLinesSucc();
			}

		} else if (mCommandId == DISPLAY_FORMAT) {
			// DISPLAY_FORMAT shares displayLinesListener with DISPLAY_LINE, so displayLines and
			// displayFormattedLines both report through onDisplayLinesSucc.
			if (null != displayLinesListener) {
				displayLinesListener.onDisplayLinesSucc();
			}

		} else if (mCommandId == BEEP) {
			if (null != beepListener) {
				beepListener.onBeepSucc();
			}

		} else if (mCommandId == GET_KEYBOARD_KEY) {
			if (keyBoardInputListener != null) {
				byte[] data = packet.getData();
				MPosKeyBoardData mPosKeyBoardData = new MPosKeyBoardData();
				// The MPosKeyBoardData object is created before the checks but is delivered only
				// once FF31 holds at least one byte.
				if (data == null) {
					processError(19);
					return;
				}
				Hashtable<String, BERTLV> aidHashtable = TlvUtils
						.parseTLV(packet.getData());
				BERTLV datas = aidHashtable.get("FF31");
				if (datas == null || datas.getValueBytes() == null || datas.getValueBytes().length == 0) {
					processError(19);
					return;
				}
				// Only the first byte of FF31 matters: 0x0D sets confirm, 0x1B sets cancel, and
				// every other value is reported as a timeout.
				if (datas.getValueBytes()[0] == 0x0D) {
					mPosKeyBoardData.setInputConfirm(true);
				} else if (datas.getValueBytes()[0] == 0x1B) {
					mPosKeyBoardData.setInputCancle(true);
				} else {
					mPosKeyBoardData.setTimeOut(true);
				}
				keyBoardInputListener.onGetDeviceKeyBoardSucc(mPosKeyBoardData);
			}
		} else if (mCommandId == SET_MPOS_BASICPARAM) {
			if (null != setTraceNOListener) {
				setTraceNOListener.onSetUserDataSucc();
			}

		} else if (mCommandId == GET_MPOS_BASICPARAM) {
			// Serves both getTraceNO and getTaximeterData, which share this command code. Neither
			// method clears the other's listener field, so a listener left by an earlier call of
			// the other method is fed as well.
			byte[] data = packet.getData();
			String result2 = "";
			try {
				if (data == null) {
					processError(19);
					return;
				}

				Hashtable<String, BERTLV> traceNoTLVs = TlvUtils
						.parseTLV(packet.getData());
				BERTLV data2 = traceNoTLVs.get("FF02");
				BERTLV batchData = traceNoTLVs.get("FF2D");
				BERTLV merchantNameData = traceNoTLVs.get("FF52");
				BERTLV merchantNoData = traceNoTLVs.get("FF51");
				BERTLV terminalData = traceNoTLVs.get("FF53");
				BERTLV taximeterData = traceNoTLVs.get("DF01");
				// Every string defaults to "" and the taximeter bytes to null, so absent tags
				// appear in UserData as empty values rather than as an error.
				String traceNo = "";
				String batchNo = "";
				String merchantName = "";
				String merchantNo = "";
				String terminalNo = "";
				byte[] taximeterData1 = null;
				// result2 is the trace number alone, or batch followed by trace when FF2D is
				// present: batch "000001" and trace "000123" give "000001000123", and FF2D without
				// FF02 gives just the batch number.
				if (data2 != null) {
					traceNo = new String(data2.getValueBytes(), "US-ASCII");
					result2 = traceNo;
				}
				if (batchData != null) {
					batchNo = new String(batchData.getValueBytes(), "US-ASCII");
					result2 = batchNo + traceNo;
				}
				if (merchantNameData != null) {
					merchantName = new String(merchantNameData.getValueBytes(),
							"US-ASCII");
				}

				if (merchantNoData != null) {
					merchantNo = new String(merchantNoData.getValueBytes(),
							"US-ASCII");
				}

				if (terminalData != null) {
					terminalNo = new String(terminalData.getValueBytes(),
							"US-ASCII");
				}

				if (taximeterData != null) {
					taximeterData1 = taximeterData.getValueBytes();
				}

				UserData userData = new UserData();
				userData.setBatchNo(batchNo);
				userData.setTraceNo(traceNo);
				userData.setMerchantNo(merchantNo);
				userData.setMerchantName(merchantName);
				userData.setTaximeterData(taximeterData1);
				userData.setTerminalNo(terminalNo);
				// The taximeter listener is fed before getTraceNOListener, so it receives UserData
				// even when no trace listener is registered.
				if (getTaximeterDataListener != null) {
					getTaximeterDataListener.onGetTaximeterDataSucc(userData);
				}
				getTraceNOListener.onGetUserDataSucc(result2);
			} catch (Exception e) {
				// getTaximeterData 不设置 getTraceNOListener，此处的异常被忽略
			}

		} else if (mCommandId == LIGHT_ON) {
			if (null != lightOnListener) {
				lightOnListener.onLightOnSucc();
			}
		} else if (mCommandId == LIGHT_OFF) {
			if (null != lightOffListener) {
				lightOffListener.onLightOffSucc();
			}
		} else if (mCommandId == GET_DEVICE_ELECTRICITY) {
			byte[] data = packet.getData();
			// BAD_BATTERY is the starting value, so a one-byte FF54 outside 0 to 5, say 7, is
			// still reported as BAD_BATTERY rather than as an error.
			BasicReaderListeners.DeviceElectricity deviceElectricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
			if (data == null) {
				processError(19);
				return;
			} else {
				BERTLV data1 = TlvUtils.parseTLV(packet.getData()).get("FF54");
				// FF54 must be exactly one byte; any other length, like missing data, is error 19.
				if (data1 != null && data1.getValueBytes() != null
						&& data1.getValueBytes().length == 1) {
					byte electric = data1.getValueBytes()[0];

					if (electric == 0) {
						deviceElectricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
					} else if (electric == 1) {
						deviceElectricity = BasicReaderListeners.DeviceElectricity.NEED_CHARGE;
					} else if (electric == 2) {
						deviceElectricity = BasicReaderListeners.DeviceElectricity.LOW_BATTERY;
					} else if (electric == 3) {
						deviceElectricity = BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY;
					} else if (electric == 4) {
						deviceElectricity = BasicReaderListeners.DeviceElectricity.HIGH_BATTERY;
					} else if (electric == 5) {
						deviceElectricity = BasicReaderListeners.DeviceElectricity.FULL_BATTERY;
					}
				} else {
					processError(19);
					return;
				}
			}
			if (getDeviceElectricityListener != null) {
				getDeviceElectricityListener
						.onGetDeviceElectricitySucc(deviceElectricity);
			}
		} else if (mCommandId == RESET_PRINTER || mCommandId == SET_PRINTER_FORMAT
				|| mCommandId == PRINT_BITMAP) {
			// 这些指令的应答不做处理
		} else if (mCommandId == LOAD_X509_CERT) {
			if (null != loadX509CrtListener) {
				loadX509CrtListener.onLoadX509CrtSucc();
			}
		} else if (mCommandId == GET_RSA_PIN) {
			// The RSA result is read from FF48 and handed on as raw bytes.
			BERTLV rsaPin = TlvUtils.parseTLV(packet.getData()).get("FF48");
			if (requestRSAPinListener != null) {
				requestRSAPinListener.onRequestRSAPinSucc(rsaPin.getValueBytes());
			}
		} else if (mCommandId == GET_PRINTER_STATE) {
			byte[] data = packet.getData();
			// PRINT_NORMAL is the starting value, so a one-byte FF37 outside 0 to 6 still reads as
			// normal; an FF37 of another length, or no data at all, is error 19.
			BasicReaderListeners.PrintState printState = BasicReaderListeners.PrintState.PRINT_NORMAL;
			if (data != null) {
				BERTLV stateTlv = TlvUtils.parseTLV(packet.getData()).get("FF37");
				if (stateTlv != null && stateTlv.getValueBytes() != null
						&& stateTlv.getValueBytes().length == 1) {
					byte state = stateTlv.getValueBytes()[0];
					if (state == 0) {
						printState = BasicReaderListeners.PrintState.PRINT_NORMAL;
					} else if (state == 1) {
						printState = BasicReaderListeners.PrintState.OUT_OF_PAPER;
					} else if (state == 2) {
						printState = BasicReaderListeners.PrintState.PRINT_BUSY;
					} else if (state == 3) {
						printState = BasicReaderListeners.PrintState.NOT_RESPONSE;
					} else if (state == 4) {
						printState = BasicReaderListeners.PrintState.PRINT_ERROR;
					} else if (state == 5) {
						printState = BasicReaderListeners.PrintState.LOW_BATTERY;
					} else if (state == 6) {
						printState = BasicReaderListeners.PrintState.NO_BATTERY;
					}
				} else {
					processError(19);
					return;
				}
			} else {
				processError(19);
				return;
			}
			if (getPrintStateListener != null) {
				getPrintStateListener.onGetPrintStateSucc(printState);
			}
		} else if (mCommandId == PRINT_DATA) {
			if (null != printListener) {
				printListener.onPrintSucc();
			}

		} else if (mCommandId == WRITE_REVERSAL) {
			if (writeReversalListener != null){
				writeReversalListener.onWriteReversalSucc();
			}
		} else if (mCommandId == READ_REVERSAL) {
			processResult_onReadReversal(packet.getData());

		} else if (mCommandId == CLEAR_REVERSAL) {
			if (clearReversalListener != null){
				clearReversalListener.onClearReversalSucc();
			}
		} else if (mCommandId == UPDATE_MASTER_KEY128) {
			// UPDATE_MASTER_KEY128 and UPDATE_MASTERKEY both report to updateMasterKeyListener, so
			// updateMasterKey128 and updateMasterKey share one callback field.
			if (null != updateMasterKeyListener) {
				updateMasterKeyListener.onUpdateMasterKeySucc();
			}

		} else if (mCommandId == ADD_AID) {
			if (addAidListener != null) {
				addAidListener.onAddAidSucc();
			}
		} else if (mCommandId == CLEAR_AIDS) {
			if (clearAidsListener != null) {
				clearAidsListener.onClearAidsSucc();
			}

		} else if (mCommandId == DELETE_AID) {
			if (deleteAidListener != null) {
				deleteAidListener.onDeleteAidSucc();
			}

		} else if (mCommandId == ADD_PUBLIC_KEY) {
			// addPubKeyListener takes precedence. The cipher overload of addPubKey nulls it, which
			// is what lets this reply reach addPubKeyCipherListener with the FF36 bytes, or with
			// null when FF36 is absent.
			if (addPubKeyListener != null) {
				addPubKeyListener.onAddPubKeySucc();
			} else if (addPubKeyCipherListener != null) {
				Hashtable<String, BERTLV> pubKeyCipherData = TlvUtils
						.parseTLV(packet.getData());
				BERTLV data = pubKeyCipherData.get("FF36");
				addPubKeyCipherListener
						.onAddPubKeyCipherSucc((data != null) ? data
								.getValueBytes() : null);
			}
		} else if (mCommandId == DELETE_PUBLIC_KEY) {
			if (deletePubKeyListener != null) {
				deletePubKeyListener.onDeletePubKeySucc();
			}

		} else if (mCommandId == CLEAR_PUBLIC_KEY) {
			if (clearPubKeysListener != null) {
				clearPubKeysListener.onClearPubKeysSucc();
			}

		} else if (mCommandId == SET_TLV) {
			if (setTLVListener != null) {
				setTLVListener.onSetTLVSucc();
			}

		} else if (mCommandId == CONFIG_DOL) {
			if (configDolListener != null) {
				configDolListener.onConfigDolSucc();
			}
		} else if (mCommandId == GET_DOL_DATA) {
			if (getDolDataListener != null) {
				// The DOL reply is forwarded whole, possibly null, without TLV parsing.
				getDolDataListener.onGetDolDataSucc(packet.getData());
			}
		} else if (mCommandId == EMV_START) {
			if (startEmvTradeListener == null) {
				return;
			}
			// FF71 must be one byte. 0xA0 means selection finished: with FF71 as the only tag the
			// result is SELECT_COMPLETE, while any other tag present makes it SELECT_MANUAL, so
			// FF71 plus one other tag gives two keys and SELECT_MANUAL. 0xFE reports
			// IC_CARD_FALLBACK, 0xFF becomes error 21 and any other byte error 19. The AID list is
			// always left null.
			MPosSelectApplicationResult selectApplicationResult = new MPosSelectApplicationResult();
			if (packet.getData() == null) {
				processError(19);
			} else {
				Hashtable<String, BERTLV> tlv_1 = TlvUtils.parseTLV(packet
						.getData());
				BERTLV data = tlv_1.get("FF71");
				if (data != null && data.getValueBytes() != null
						&& data.getValueBytes().length == 1) {

					if (data.getValueBytes()[0] == (byte) 0xA0) {
						if (tlv_1.keySet().size() == 1) {
							selectApplicationResult
									.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
							selectApplicationResult.setAids(null);
						} else {
							selectApplicationResult
									.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
							selectApplicationResult.setAids(null);
						}

						startEmvTradeListener
								.onStartEmvTradeSucc(selectApplicationResult);

					} else if (data.getValueBytes()[0] == (byte) 0xFE) {
						selectApplicationResult
								.setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
						selectApplicationResult.setAids(null);
						startEmvTradeListener
								.onStartEmvTradeSucc(selectApplicationResult);
					} else if (data.getValueBytes()[0] == (byte) 0xFF) {
						processError(21);
					} else {
						processError(19);
					}

				} else {
					processError(19);
				}
			}

		} else if (mCommandId == EMV_FINAL_SELECT_APPLICATION) {
			if (finalSelectListener == null) {
				return;
			}
			// Same decoding as the EMV_START branch, but results go to
			// finalSelectListener.onFinalSelectSucc.
			MPosSelectApplicationResult selectApplicationResult = new MPosSelectApplicationResult();
			if (packet.getData() == null) {
				processError(19);
			} else {
				Hashtable<String, BERTLV> tlv_1 = TlvUtils.parseTLV(packet
						.getData());
				BERTLV data = tlv_1.get("FF71");
				if (data != null && data.getValueBytes() != null
						&& data.getValueBytes().length == 1) {

					if (data.getValueBytes()[0] == (byte) 0xA0) {
						if (tlv_1.keySet().size() == 1) {
							selectApplicationResult
									.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
							selectApplicationResult.setAids(null);
						} else {
							selectApplicationResult
									.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
							selectApplicationResult.setAids(null);
						}

						finalSelectListener
								.onFinalSelectSucc(selectApplicationResult);

					} else if (data.getValueBytes()[0] == (byte) 0xFE) {
						selectApplicationResult
								.setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
						selectApplicationResult.setAids(null);
						finalSelectListener
								.onFinalSelectSucc(selectApplicationResult);
					} else if (data.getValueBytes()[0] == (byte) 0xFF) {
						processError(21);
					} else {
						processError(19);
					}

				} else {
					processError(19);
				}
			}

		} else if (mCommandId == EMV_PROCESS) {
			if (eMVProcessListener == null) {
				return;
			}
			// FF71 chooses the outcome: 0xA0 carries cardholder data and needs the tags checked
			// below, 0xFE reports only IC_FALL_BACK, 0xFF becomes error 21 and any other byte
			// error 19.
			MPosEMVProcessResult result1 = new MPosEMVProcessResult();
			if (packet.getData() == null) {
				processError(19);
			} else {
				Hashtable<String, BERTLV> mposEMVResult = TlvUtils
						.parseTLV(packet.getData());
				BERTLV data2 = mposEMVResult.get("FF71");
				if (data2 != null && data2.getValueBytes() != null
						&& data2.getValueBytes().length == 1) {

					if (data2.getValueBytes()[0] == (byte) 0xA0) {
						if (packet.getData() != null) {
							MPosEMVProcessResult.CardHolderAuthentication cardHolderAuthentication = null;

							BERTLV data = mposEMVResult.get("FF6C");
							// FF6C must be one byte. Values 0, 1, 2 and 5 map to the four
							// authentication methods below. Any other value, or a missing or
							// wrongly sized FF6C, reports error 19.
							if (data != null && data.getValueBytes() != null
									&& data.getValueBytes().length == 1) {
								if (data.getValueBytes()[0] == (byte) 0x0) {
									cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.WITHOUT_ONLINE_PIN;
								} else if (data.getValueBytes()[0] == (byte) 0x1) {
									cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
								} else if (data.getValueBytes()[0] == (byte) 0x2) {
									cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
								} else if (data.getValueBytes()[0] == (byte) 0x5) {
									cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
								} else {
									processError(19);
									return;
								}
							} else {
								processError(19);
								return;
							}

							BERTLV pan = mposEMVResult.get("FF03");
							// Tag 57, the holder name 5F20, the expiry 5F24 and the sequence
							// number 5F34 are optional. Each is decoded as GBK text, and a
							// decoding failure is swallowed, leaving that field unset.
							BERTLV track2 = mposEMVResult.get("57");
							if (track2 != null && track2.getValueBytes() != null) {
								try {
									result1.setTrack2(new String(track2
											.getValueBytes(), "gbk"));
								} catch (Exception e) {
								}

							}
							BERTLV cardHolder = mposEMVResult.get("5F20");
							if (cardHolder != null
									&& cardHolder.getValueBytes() != null) {
								try {
									result1.setCardHolderName(new String(
											cardHolder.getValueBytes(), "gbk"));
								} catch (Exception e) {

								}
							}
							BERTLV expire = mposEMVResult.get("5F24");
							if (expire != null && expire.getValueBytes() != null) {
								try {
									// Only the first four characters of 5F24 are kept, so "251231"
									// becomes "2512"; a value shorter than four characters makes
									// substring throw, the exception is swallowed and the expiry
									// stays unset.
									result1.setExpireData(new String(expire
											.getValueBytes(), "gbk")
											.substring(0, 4));
								} catch (Exception e) {
								}
							}
							BERTLV panSerial = mposEMVResult.get("5F34");
							if (panSerial != null
									&& panSerial.getValueBytes() != null) {
								try {
									result1.setPanSerial(new String(panSerial
											.getValueBytes(), "gbk"));
								} catch (Exception e) {

								}
							}
							// FF03 is required as well as FF6C. Without it nothing is
							// delivered and the listener gets error 19.
							if (pan == null) {
								processError(19);
								return;
							}
							String pans = null;
							try {
								// The PAN is decoded as US-ASCII, unlike the GBK fields above.
								pans = new String(pan.getValueBytes(),
										"US-ASCII");
							} catch (UnsupportedEncodingException e) {

								e.printStackTrace();
								processError(19);
							}

							// Authentication and PAN are set last, after FF6C and FF03 have both
							// been checked.
							result1.setAuthentication(cardHolderAuthentication);
							result1.setPan(pans);

							eMVProcessListener.onEMVProcessSucc(result1);
						} else {
							processError(19);
						}

					} else if (data2.getValueBytes()[0] == (byte) 0xFE) {
						// The fallback result carries only the authentication value; PAN, track
						// and the other fields stay unset.
						result1
								.setAuthentication(MPosEMVProcessResult.CardHolderAuthentication.IC_FALL_BACK);

						eMVProcessListener.onEMVProcessSucc(result1);
					} else if (data2.getValueBytes()[0] == (byte) 0xFF) {
						processError(21);
					} else {
						processError(19);
					}

				} else {
					processError(19);
				}
			}

		} else if (mCommandId == EMV_CONTINUE_PROCESS) {
			if (eMVContinueTradeListener == null) {
				return;
			}
			// FF71 values: 0x00 APPROVE and 0x02 ONLINE_REQUEST both need FF56, 0x01 DENIAL
			// carries no DOL, 0xA0 and unknown bytes become error 19, and 0xFF becomes error 21.
			MPosEMVContinueTradeResult eMVContinueTradeResult = new MPosEMVContinueTradeResult();
			if (packet.getData() == null) {
				processError(19);
			} else {
				Hashtable<String, BERTLV> emvContinueTradeResult = TlvUtils
						.parseTLV(packet.getData());

				BERTLV datas = emvContinueTradeResult.get("FF71");
				if (datas != null && datas.getValueBytes() != null
						&& datas.getValueBytes().length == 1) {

					if (datas.getValueBytes()[0] == (byte) 0x00) {
						MPosEMVContinueTradeResult.EMVContinueTradeOption eMVContinueTradeOption = MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE;
						BERTLV data = emvContinueTradeResult.get("FF56");
						if (data != null && data.getValueBytes() != null) {
							// dol drops the first byte of the FF56 value while dolWithTag keeps it
							// whole: a value of 01 AA BB gives dol AA BB and dolWithTag 01 AA BB.
							byte[] dol = new byte[data.getValueBytes().length - 1];
							System.arraycopy(data.getValueBytes(), 1, dol, 0,
									data.getValueBytes().length - 1);
							eMVContinueTradeResult
									.setOption(eMVContinueTradeOption);
							eMVContinueTradeResult.setDolWithTag(data
									.getValueBytes());
							eMVContinueTradeResult.setDol(dol);
							eMVContinueTradeListener
									.onEMVContinueTradeSucc(eMVContinueTradeResult);
						} else {
							processError(19);
						}

					} else if (datas.getValueBytes()[0] == (byte) 0x01) {
						// A denial is delivered as a success callback with only the option set; no
						// FF56 is read.
						eMVContinueTradeResult
								.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL);
						eMVContinueTradeListener
								.onEMVContinueTradeSucc(eMVContinueTradeResult);
					} else if (datas.getValueBytes()[0] == (byte) 0x02) {
						MPosEMVContinueTradeResult.EMVContinueTradeOption eMVContinueTradeOption = MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST;
						BERTLV data = emvContinueTradeResult.get("FF56");
						if (data != null && data.getValueBytes() != null) {
							byte[] dol = new byte[data.getValueBytes().length - 1];
							System.arraycopy(data.getValueBytes(), 1, dol, 0,
									data.getValueBytes().length - 1);
							eMVContinueTradeResult.setOption(eMVContinueTradeOption);
							eMVContinueTradeResult.setDol(dol);
							eMVContinueTradeResult.setDolWithTag(data
									.getValueBytes());
							eMVContinueTradeListener
									.onEMVContinueTradeSucc(eMVContinueTradeResult);
						} else {
							processError(19);
						}

					} else if (datas.getValueBytes()[0] == (byte) 0xA0) {
						processError(19);
					} else if (datas.getValueBytes()[0] == (byte) 0xFF) {
						processError(21);
					} else {
						processError(19);
					}
				} else {
					processError(19);
				}
			}

		} else if (mCommandId == EMV_COMPLETE) {
			if (eMVCompleteListener == null) {
				return;
			}
			// 0x00 gives AC_APPROVE and 0x01 AC_DENIAL, both with the FF56 response DOL split as
			// in the continue step. Any other one-byte FF71, 0xFF included, is delivered as a
			// successful IC_TRADE_FAILED result rather than an error.
			MPosEMVCompleteResult eMVCompleteResult = new MPosEMVCompleteResult();
			if (packet.getData() == null) {
				processError(19);
			} else {
				Hashtable<String, BERTLV> mpeCompleteResult = TlvUtils
						.parseTLV(packet.getData());
				BERTLV data = mpeCompleteResult.get("FF71");
				if (data != null && data.getValueBytes() != null
						&& data.getValueBytes().length == 1) {

					if (data.getValueBytes()[0] == 0x00) {
						MPosEMVCompleteResult.AC complete_01 = MPosEMVCompleteResult.AC.AC_APPROVE;
						BERTLV data1 = mpeCompleteResult.get("FF56");
						if (data1 != null && data1.getValueBytes() != null) {
							// Same first-byte split as the continue step: responDOL omits byte 0
							// and responDOLWithTag keeps the full FF56 value.
							byte[] dol = new byte[data1.getValueBytes().length - 1];
							System.arraycopy(data1.getValueBytes(), 1, dol, 0,
									data1.getValueBytes().length - 1);
							eMVCompleteResult.setAc(complete_01);
							eMVCompleteResult.setResponDOL(dol);
							eMVCompleteResult.setResponDOLWithTag(data1
									.getValueBytes());
							eMVCompleteListener.onEMVCompleteSucc(eMVCompleteResult);
						} else {
							processError(19);
						}
					} else if (data.getValueBytes()[0] == 0x01) {
						MPosEMVCompleteResult.AC complete_02 = MPosEMVCompleteResult.AC.AC_DENIAL;
						BERTLV data1 = mpeCompleteResult.get("FF56");
						if (data1 != null && data1.getValueBytes() != null) {
							byte[] dol = new byte[data1.getValueBytes().length - 1];
							System.arraycopy(data1.getValueBytes(), 1, dol, 0,
									data1.getValueBytes().length - 1);
							eMVCompleteResult.setAc(complete_02);
							eMVCompleteResult.setResponDOL(dol);
							eMVCompleteResult.setResponDOLWithTag(data1
									.getValueBytes());
							eMVCompleteListener.onEMVCompleteSucc(eMVCompleteResult);
						} else {
							processError(19);
						}
					} else {
						// Only this fallback result skips FF56; no DOL is set on it.
						eMVCompleteResult.setAc(MPosEMVCompleteResult.AC.IC_TRADE_FAILED);
						eMVCompleteListener.onEMVCompleteSucc(eMVCompleteResult);
					}

				} else {
					processError(19);
				}
			}

		} else if (mCommandId == EMV_STOP) {
			if (eMVStopListener != null) {
				eMVStopListener.onEMVStopSucc();
			}

		} else if (mCommandId == LOAD_TRACK_KEY) {
			if (loadTrackKeyListener != null) {
				loadTrackKeyListener.onLoadTrackKeySucc();
			}

		} else if (mCommandId == LOAD_PIN_KEY) {
			if (loadPinKeyListener != null) {
				loadPinKeyListener.onLoadPinKeySucc();
			}

		} else if (mCommandId == LOAD_MAC_KEY) {
			if (loadMacKeyListener != null) {
				loadMacKeyListener.onLoadMacKeySucc();
			}
		} else if (mCommandId == LOAD_SESSION_KEY) {
			if (loadSessionKeyListener != null) {
				loadSessionKeyListener.onLoadSessionKeySucc();
			}
		} else if (mCommandId == CAL_MAC) {
			if (calcMacListener == null) {
				return;
			}
			if (packet.getData() != null) {
				// The MAC comes back in FF0E as raw bytes; no data or no FF0E is error 19.
				BERTLV mac = TlvUtils.parseTLV(packet.getData()).get("FF0E");
				if (mac != null) {
					calcMacListener.onCalcMacSucc(mac.getValueBytes());
				} else {
					processError(19);
				}
			} else {
				processError(19);
			}
		} else if (mCommandId == INPUT_PIN) {
			if (inputPinListener == null) {
				return;
			}
			if (packet.getData() != null) {
				// The PIN result comes back in FF07 as raw bytes; no data or no FF07 is error 19.
				BERTLV pin = TlvUtils.parseTLV(packet.getData()).get("FF07");
				if (pin != null) {
					inputPinListener.onInputPinSucc(pin.getValueBytes());
				} else {
					processError(19);
				}
			} else {
				processError(19);
			}
		} else if (mCommandId == GET_TRACKDATA_CIPHER) {
			// Both cipher-track commands share one parser and one listener; processError likewise
			// maps either code to getTrackDataCipherListener.
			processResult_onGetTrackCipher(packet.getData());
		} else if (mCommandId == GET_TRACKDATA_CIPHER_PUBKEY) {
			processResult_onGetTrackCipher(packet.getData());
		} else if (mCommandId == GET_TRACKDATA_PLAIN) {
			processResult_onGetTrackPlain(packet.getData());
		} else if (mCommandId == GET_PAN_CIPHER) {
			processResult_onGetPANCipher(packet.getData());
		} else if (mCommandId == GET_PAN_PLAIN) {
			processResult_onGetPanPlain(packet.getData());
		} else if (mCommandId == QUERRY_KEY_INFO) {
			if (querryKeyInfoListener == null) {
				return;
			}
			// Only the first data byte is used: 0xFF gives NO_MASTERKEY with null, any other byte
			// gives HAS_MATERKEY with that byte, so 0x03 yields HAS_MATERKEY and 3. Empty data is
			// error 19.
			if (packet.getData().length > 0) {
				if ((byte) 0xFF != packet.getData()[0]) {
					querryKeyInfoListener
							.onQuerryKeyInfoSucc(
									BasicReaderListeners.QuerryMasterKeyResult.HAS_MATERKEY,
									packet.getData()[0]);
				} else {
					querryKeyInfoListener.onQuerryKeyInfoSucc(
							BasicReaderListeners.QuerryMasterKeyResult.NO_MASTERKEY, null);
				}
			} else {
				processError(19);
			}

		} else if (mCommandId == ACQUIRE_TERMINAL_AUTHENTICATION_DATA) {
			if (null != acquireTerminalAuthenDataListener) {
				// Authentication data is forwarded raw without TLV parsing; the
				// ACQUIRE_KEY_LOAD_REQUEST_DATA branch below does the same.
				acquireTerminalAuthenDataListener
						.onAcquireTerminalAuthenDataSucc(packet.getData());
			}
		} else if (mCommandId == DISPATCH_SERVER_AUTHENTICATION_DATA) {
			if (dispatchServerAuthenDataListener != null) {
				dispatchServerAuthenDataListener
						.onDispatchServerAuthenDataSucc();
			}
		} else if (mCommandId == ACQUIRE_KEY_LOAD_REQUEST_DATA) {
			if (null != acquireKeyLoadRequestDataListener) {
				acquireKeyLoadRequestDataListener
						.onAcquireKeyLoadRequestDataSucc(packet.getData());
			}
		} else if (mCommandId == UPDATE_MASTERKEY) {
			if (null != updateMasterKeyListener) {
				updateMasterKeyListener.onUpdateMasterKeySucc();
			}

		} else if (mCommandId == LOAD_MASTERTKEY) {
			// With no listener or no data the reply is dropped silently, so the caller hears
			// neither success nor error. The parse result is discarded and success follows
			// whenever data is present.
			if (loadMasterKeyListener == null || packet.getData() == null) {
				return;
			}
			TlvUtils.parseTLV(packet.getData());
			loadMasterKeyListener.onLoadMasterKeySucc();
		} else if (mCommandId == ENTERFIRMWAREUPDATEMODE) {
			if (null != enterFirmwareUpdateModeListener) {
				enterFirmwareUpdateModeListener.onEnterFirmwareUpdateModeSucc();
			}

		} else if (mCommandId == CREATE_KEYPAIR_CODE) {
			if (packet.getData() != null) {
				// The new key pair's KSN is read from FF78 and delivered as hex text.
				BERTLV ksn = TlvUtils.parseTLV(packet.getData()).get("FF78");
				createKeyPairListtener.onCreateKeyPairListtener(ByteUtils
						.byte2hex(ksn.getValueBytes()));

			}
		} else if (mCommandId == CIPHER_DATA_COMMAND) {
			if (packet.getData() != null) {
				// The ciphertext is read from FF73; if the data or FF73 is missing, no callback is
				// made for this command.
				BERTLV cipher = TlvUtils.parseTLV(packet.getData()).get("FF73");
				if (cipher != null) {
					getCipherDataListener.onGetCipherData(cipher.getValueBytes());
				}
			}
		} else if (mCommandId == PACK_AND_ECN_DATA) {
			if (packet.getData() != null) {
				// Same FF73 extraction as the data-encryption branch, delivered to
				// packAndEncDataListener; again no callback when the tag is absent.
				BERTLV cipher = TlvUtils.parseTLV(packet.getData()).get("FF73");
				if (cipher != null) {
					packAndEncDataListener.onPackAndEncData(cipher.getValueBytes());
				}
			}
		} else if (mCommandId == WAIT_INPUT_DATA) {
			if (packet.getData() != null) {
				// FF31 is decoded as US-ASCII; a missing tag or a decoding failure yields ""
				// rather than an error, and a reply with no data fires no callback.
				BERTLV input = TlvUtils.parseTLV(packet.getData()).get("FF31");
				String inputData;
				if (input != null) {
					try {
						inputData = new String(input.getValueBytes(), "US-ASCII");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						inputData = "";
					}
				} else {
					inputData = "";
				}
				waitForInputDataListener.onWaitForInputDataSucc(inputData);
			}
		} else if (mCommandId == READ_QPBOC_OFFLINEFLOW) {
			// Fields come from two levels: FF74 holds a nested TLV record and is also kept whole
			// as flowData, while PAN, amount, expiry, sequence number and user data are read from
			// the outer level.
			if (packet.getData() == null) {
				processError(19);
			} else {
				Hashtable<String, BERTLV> hashtable = TlvUtils
						.parseTLV(packet.getData());
				if (hashtable != null) {
					BERTLV tlv = hashtable.get("FF74");
					BERTLV panTlv = hashtable.get("FF03");
					BERTLV expireTLv = hashtable.get("5F24");
					BERTLV amountTLv = hashtable.get("9F02");
					BERTLV serialNoTLv = hashtable.get("5F34");
					BERTLV userDataTLv = hashtable.get("DF03");
					MPosQpbocReadFlowResult result2 = new MPosQpbocReadFlowResult();
					if (tlv != null && tlv.getValueBytes() != null) {
						// The whole reply is parsed a second time to reach FF74, and that tag's
						// value is then parsed again as TLV of its own.
						Hashtable<String, BERTLV> hashtable2 = TlvUtils
								.parseTLV(packet.getData());
						result2.setFlowData(tlv.getValueBytes());
						Hashtable<String, BERTLV> flowhashtable = TlvUtils
								.parseTLV(hashtable2.get("FF74").getValueBytes());
						String postDateStr = "";
						String postTimeStr = "";
						String moneyCodeStr = "";
						// Date (9A), time (9F21) and currency code (5F2A) from the nested record
						// are kept as hex; each stays "" when its tag is absent.
						if (flowhashtable.containsKey("9A")
								&& flowhashtable.get("9A") != null
								&& flowhashtable.get("9A").getValueBytes() != null) {
							postDateStr = ByteUtils.byte2hex(flowhashtable.get(
									"9A").getValueBytes());
						}
						if (flowhashtable.containsKey("9F21")
								&& flowhashtable.get("9F21") != null
								&& flowhashtable.get("9F21").getValueBytes() != null) {
							postTimeStr = ByteUtils.byte2hex(flowhashtable.get(
									"9F21").getValueBytes());
						}
						if (flowhashtable.containsKey("5F24")
								&& flowhashtable.get("5F24").getValueBytes() != null) {
							ByteUtils.byte2hex(flowhashtable.get("5F24").getValueBytes());
						}
						if (flowhashtable.containsKey("5F2A")
								&& flowhashtable.get("5F2A").getValueBytes() != null) {
							moneyCodeStr = ByteUtils.byte2hex(flowhashtable
									.get("5F2A").getValueBytes());
						}
						result2.setPostDate(postDateStr);
						result2.setPostTime(postTimeStr);
						result2.setMoneyCode(moneyCodeStr);
					}
					// PAN and sequence number use new String without a charset, so the platform
					// default charset decodes them; amount, expiry and user data are kept as hex
					// or raw bytes.
					if (panTlv != null && panTlv.getValueBytes() != null) {
						result2.setPan(new String(panTlv.getValueBytes()));
					}
					if (amountTLv != null && amountTLv.getValueBytes() != null) {
						result2.setAmount(ByteUtils.byte2hex(amountTLv
								.getValueBytes()));
					}
					if (expireTLv != null && expireTLv.getValueBytes() != null) {
						result2.setCardExpireDate(ByteUtils.byte2hex(expireTLv
								.getValueBytes()));
					}
					if (serialNoTLv != null
							&& serialNoTLv.getValueBytes() != null) {
						result2.setPanSerial(new String(serialNoTLv
								.getValueBytes()));
					}
					if (userDataTLv != null
							&& userDataTLv.getValueBytes() != null) {
						result2.setUserData(userDataTLv.getValueBytes());
					}
					readOfflineFlowListener.onReadOfflineFlowSucc(result2);
				} else {
					processError(19);
				}
			}
		} else if (mCommandId == DELETE_QPBOC_OFFLINEFLOW) {
			// The single and full offline-flow delete replies carry nothing to parse and go
			// straight to their listeners.
			deleteOfflineFlowListener.onDeleteOfflineFlow();
		} else if (mCommandId == DELETE_ALLQPBOC_OFFLINEFLOW) {
			deleteAllOfflineFlow.onDeleteAllOfflineFlow();
		} else if (mCommandId == COUNT_QPBOC_OFFLINEFLOW) {
			if (packet.getData() == null) {
				processError(19);
			} else {
				Hashtable<String, BERTLV> havedHashtable = TlvUtils
						.parseTLV(packet.getData());
				// The FF77 hex text is parsed as a decimal number, so count bytes 00 12 give 12,
				// not 18; a nibble above 9 puts a letter in the text and parseInt throws.
				if (havedHashtable != null
						&& havedHashtable.get("FF77") != null) {
					String haved = ByteUtils.byte2hex(havedHashtable.get(
							"FF77").getValueBytes());
					getOfflineFlowNum.onGetOfflineFlowNum(Integer.parseInt(haved));
				} else {
					processError(19);
				}
			}
		} else if (mCommandId == QPBOC_START) {
			if (qpbocStartListener == null) {
				return;
			}
			// FF71 must be one byte; 0x00, 0x01, 0x02, 0xFD and 0xFF each map to a QpbocStartTrade
			// value delivered as success, FAILURE included for 0xFF, and any other byte is error
			// 19.
			if (packet.getData() == null) {
				processError(19);
			} else {
				BERTLV qpbocStartResult = TlvUtils.parseTLV(packet.getData())
						.get("FF71");
				if (qpbocStartResult != null
						&& qpbocStartResult.getValueBytes() != null
						&& qpbocStartResult.getValueBytes().length == 1) {
					if (qpbocStartResult.getValueBytes()[0] == 0x00) {
						qpbocStartListener
								.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.OFFLINE_APPROVE);
					} else if (qpbocStartResult.getValueBytes()[0] == 0x01) {
						qpbocStartListener
								.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.OFFLINE_REFUSE);
					} else if (qpbocStartResult.getValueBytes()[0] == 0x02) {
						qpbocStartListener
								.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.TURN_ONLINE);
					} else if (qpbocStartResult.getValueBytes()[0] == (byte) 0xFD) {
						qpbocStartListener.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.TURN_PAYOFF);
					} else if (qpbocStartResult.getValueBytes()[0] == (byte) 0xFF) {
						qpbocStartListener.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.FAILURE);
					} else if (qpbocStartResult.getValueBytes()[0] == (byte) 0xFF) {
						processError(21);
					} else {
						processError(19);
					}
				} else {
					processError(19);
				}
			}
		} else if (mCommandId == SEND_COMMAND) {
			if (packet.getData() != null) {
				// The full response data is returned as hex without TLV parsing; a reply with no
				// data fires no callback.
				sendCommandListnener.onSendCommandSucc(ByteUtils.byte2hex(packet.getData()));
			}

		} else if(mCommandId == LOAD_QRCODE_PUBKEY){
			if(loadQrCodePublicKeyListener!=null){
				loadQrCodePublicKeyListener.onLoadQrCodePublicKeySucc();
			}
		}else if(mCommandId == CREATE_QRCODE_IMAGE){
			if(createQrCodeImageListener!=null){
				createQrCodeImageListener.onCreateQrCodeImageSucc();
			}
		}else if(mCommandId == GET_SIGN_DATA){
			if (packet.getData() != null) {
				BERTLV signData = TlvUtils.parseTLV(packet.getData()).get(
						"FF35");
				// GET_SIGN_DATA returns the FF35 bytes raw, whereas GET_SIGNATURE_DATA returns the
				// same tag as hex text through processResult_onGetSignatureData.
				getSignImageListener.onGetSignImageSucc(signData.getValueBytes());
			}
		} else if (mCommandId == GET_SIGNATURE_DATA) {
			processResult_onGetSignatureData(packet.getData());
		} else if (mCommandId == GET_RANDOM_CODE) {
            if (getRandomCodeListener != null) {
            	if(packet.getData() != null){
            		Hashtable<String,BERTLV> tlvs = TlvUtils.parseTLV(packet.getData());
            		String random="";
            		// FF40 is optional: without it the listener still succeeds with an empty
            		// string. Null data goes to onError directly, skipping processError.
            		if(tlvs!=null&&tlvs.containsKey("FF40")){
    					random = ByteUtils.byte2hex(tlvs.get("FF40").getValueBytes());
    				}
    				getRandomCodeListener.onGetRandomCodeSucc(random);
            	}else{
            		getRandomCodeListener.onError(19, "tlv解析错误");
            	}
            }
        } else if (mCommandId == ENCRYPT_PIN) {
            if (encryptPinDataListener != null) {
            	if(packet.getData() != null){
            		Hashtable<String,BERTLV> tlvs = TlvUtils.parseTLV(packet.getData());
            		String pinCipher="";
            		// The PIN cipher is taken from FF07 as hex, or "" when the tag is absent; null
            		// data goes to onError directly.
            		if(tlvs!=null&&tlvs.containsKey("FF07")){
    					pinCipher = ByteUtils.byte2hex(tlvs.get("FF07").getValueBytes());
    				}
    				encryptPinDataListener.onEncryptPinSucc(pinCipher);
            	}else{
    				encryptPinDataListener.onError(19, "tlv解析错误");
    			}
            }
        } else if (mCommandId == ACTIVE_M1CARD_CODE) {
            if (activeM1CardListener != null) {
            	// ID, ATQA and SAK come from DF30, DF31 and DF32 as hex; each stays "" when
            	// absent, and even a reply without data reports success with three empty strings.
            	String iD = "";
            	String atqa = "";
            	String sak = "";
            	if(packet.getData() != null){
            		Hashtable<String,BERTLV> tlvs = TlvUtils.parseTLV(packet.getData());
            		if(tlvs!=null&&tlvs.containsKey("DF30")){
    					iD = ByteUtils.byte2hex(tlvs.get("DF30").getValueBytes());
    				}
            		if(tlvs!=null&&tlvs.containsKey("DF31")){
            			atqa = ByteUtils.byte2hex(tlvs.get("DF31").getValueBytes());
    				}
            		if(tlvs!=null&&tlvs.containsKey("DF32")){
            			sak = ByteUtils.byte2hex(tlvs.get("DF32").getValueBytes());
    				}
            	}
				activeM1CardListener.onActiveM1CardSucc(iD,atqa,sak);
            }
        } else if (mCommandId == AUTH_M1CARD_CODE) {
            if (authM1CardListener != null) {
            	authM1CardListener.onAuthM1CardSucc();
            }
        } else if (mCommandId == READ_M1CARD_CODE) {
            if (readM1CardDataListener != null) {
            	String readData = "";
            	// Block contents come from FF38 as hex, or "" when the tag or the data is missing;
            	// success is reported either way.
            	if(packet.getData() != null){
            		Hashtable<String,BERTLV> tlvs = TlvUtils.parseTLV(packet.getData());
            		if(tlvs!=null&&tlvs.containsKey("FF38")){
            			readData = ByteUtils.byte2hex(tlvs.get("FF38").getValueBytes());
    				}
            	}
            	readM1CardDataListener.onReadM1CardDataSucc(readData);
            }
        } else if (mCommandId == WRITE_M1CARD_CODE) {
            if (writeM1CardDataListener != null) {
            	writeM1CardDataListener.onWriteM1CardDataSucc();
            }
        } else if (mCommandId == ADD_M1CARD_CODE) {
            if (addDataToM1CardListener != null) {
            	addDataToM1CardListener.onAddDataToM1CardSucc();
            }
        } else if (mCommandId == SUB_M1CARD_CODE) {
            if (subDataFromM1CardListener != null) {
            	subDataFromM1CardListener.onSubDataFromM1CardSucc();
            }
        } else if (mCommandId == COPY_M1CARD_CODE) {
            if (copyDataFromM1CardListener != null) {
            	copyDataFromM1CardListener.onCopyDataFromM1CardSucc();
            }
        } else if (mCommandId == POWER_DOWN_M1CARD_CODE) {
            if (powerOffW1CardListener != null) {
            	powerOffW1CardListener.onPowerOffW1CardSucc();
            }
        }
	}


	/**
	 * Progress frames are interpreted only while waiting for a card. The bytes are turned into
	 * upper-case hex and looked up in a fixed table of prompts, so bytes CE 01 select the key
	 * "CE01"; a code not in the table gives a null message, which is still passed to
	 * onProgressMsg.
	 */
	@Override
	public void processResultOnProgress(byte[] message) {
		if (mCommandId == WAITING_CARD) {
			// The prompt table is rebuilt on every progress frame.
			Dictionary<String,String> table = new Hashtable<String,String>();
			table.put("CE01", "请刷卡");
			table.put("CE02", "请确认卡号");
			table.put("CE03", "请输入密码");
			table.put("CE04", "不支持的指令");
			table.put("CE05", "非法参数");
			table.put("CE06", "Data域内容有误");
			table.put("CE07", "Le不为0");
			table.put("CE08", "用户操作超时");
			table.put("CE09", "用户取消操作");
			table.put("CE0A", "请重刷");
			table.put("CE10", "请插卡");
			table.put("CE11", "请刷卡或插入IC卡");
			table.put("CE12", "请插入IC卡");
			String msg = table.get(StringUtil.bytesToHexString(message,
					message.length).toUpperCase());
			waitingCardListener.onProgressMsg(msg);
		}
	}

	@Override
	public void processResultOnReceive(byte[] data) {
		// Frames under two bytes are rejected as error 19 before any unpacking is tried.
		if (data.length < 2) {
			processError(19);
			return;
		}

		// A null result from unpacketCmd is also error 19; any other packet goes on to
		// processRespPacket.
		BasicResponsePacket packet = mInstructionPacker.unpacketCmd(data);
		if (packet == null) {
			processError(19);
			return;
		}
		processRespPacket(packet);
	}

	/**
	 * A timeout becomes error code 3, routed to whichever command is current.
	 */
	@Override
	public void processResultOnTimeout() {
		processError(3);
	}

	/**
	 * The transport's message text is dropped; processError looks up its own description for the
	 * code.
	 */
	@Override
	public void processResultOnError(int errorCode, String message) {
		processError(errorCode);
	}

	@Override
	public void processResultOnSendOK() {
		if (isShowLog) {
			Log.d(DEBUG_TAG, "Send ok");
		}
	}

	/**
	 * Routes an error code to the listener of the current command, paired with the text from
	 * MPosResultCode.getDescription. It is reached from non-9000 status words, malformed replies
	 * (19), timeouts (3), transport errors and print send failures (4095). A command with no
	 * branch here, or a null listener, gets nothing.
	 */
	public void processError(int errorCode) {
		if (isShowLog) {
			Log.e(DEBUG_TAG, "error mCommandId=" + mCommandId);
		}
		String desp = MPosResultCode.getDescription(errorCode);
		// The cancel check runs before the command dispatch: with cancelListener set, code 36369,
		// which a status word of 8E11 becomes in processRespPacket, is reported as a successful
		// cancel whatever command is current, and that command's own listener hears nothing.
		if (cancelListener != null
				&& errorCode == 36369) {
			cancelListener.onCancelTradeSucc();
		} else if (mCommandId == RESET) {
			if (resetDeviceListener != null) {
				resetDeviceListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_DEVICE_CAPABILITY) {
			if (getDeviceCapabilityListener != null) {
				getDeviceCapabilityListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_DATE_TIME) {
			if (getDateTimeListener != null) {
				getDateTimeListener.onError(errorCode, desp);
			}
		} else if (mCommandId == SET_DATE_TIME) {
			if (setDateTimeListener != null) {
				setDateTimeListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_DEVICE_INFO) {
			if (getDeviceInfoListener != null) {
				getDeviceInfoListener.onError(errorCode, desp);
			}
		} else if (mCommandId == SET_TERMINAL_INFO) {
			if (setTerminalInfoListener != null) {
				setTerminalInfoListener.onError(errorCode, desp);
			}
		} else if (mCommandId == TEST_COMM_LINK) {
			if (testCommunicationLinkListener != null) {
				testCommunicationLinkListener.onError(errorCode, desp);
			}
		} else if (mCommandId == CHECK_ICCARD_ON) {
			if (null != checkICCardOnListener) {
				// Every error for this command, a timeout included, becomes
				// onCheckICCardOnSucc(false), so callers cannot tell a missing card from a failed
				// exchange.
				checkICCardOnListener.onCheckICCardOnSucc(false);
			}

		} else if (mCommandId == WAITING_CARD) {
			if (waitingCardListener != null) {
				waitingCardListener.onError(errorCode, desp);
			}

		} else if (mCommandId == WAITING_CARD_UNPLUG) {
			if (null != waitingCardUnplugListener) {
				waitingCardUnplugListener.onError(errorCode, desp);
			}
		} else if (mCommandId == POWER_UP_ICCARD) {
			if (powerUpICCardListener != null) {
				powerUpICCardListener.onError(errorCode, desp);
			}
		} else if (mCommandId == POWER_DOWN_ICCARD) {
			if (powerDownICCardListener != null) {
				powerDownICCardListener.onError(errorCode, desp);
			}
		} else if (mCommandId == SEND_APDU) {
			if (sendAPDUListener != null) {
				sendAPDUListener.onError(errorCode, desp);
			}
		} else if (mCommandId == CLEAR_SCREEN_BACKLIGHT_OFF) {
			if (clearScreenAndBackLightOffListener != null) {
				clearScreenAndBackLightOffListener.onError(errorCode, desp);
			}

		} else if (mCommandId == SET_BACKLIGHT_LEVEL) {
			if (null != setBackLightLevelListener) {
				setBackLightLevelListener.onError(errorCode, desp);
			}

		} else if (mCommandId == BACKLIGHT_OFF) {
			if (null != backLightOffListener) {
				backLightOffListener.onError(errorCode, desp);
			}
		} else if (mCommandId == BACKLIGHT_ON) {
			if (null != backLightOnListener) {
				backLightOnListener.onError(errorCode, desp);
			}
		} else if (mCommandId == CLEAR_SCREEN) {
			if (null != clearScreenListener) {
				clearScreenListener.onError(errorCode, desp);
			}
		} else if (mCommandId == DISPLAY_LINE) {
			if (null != displayLinesListener) {
				displayLinesListener.onError(errorCode, desp);
			}

		} else if (mCommandId == DISPLAY_FORMAT) {
			if (null != displayLinesListener) {
				displayLinesListener.onError(errorCode, desp);
			}

		} else if (mCommandId == BEEP) {
			if (null != beepListener) {
				beepListener.onError(errorCode, desp);
			}

		} else if (mCommandId == LIGHT_ON) {
			if (null != lightOnListener) {
				lightOnListener.onError(errorCode, desp);
			}
		} else if (mCommandId == LIGHT_OFF) {
			if (null != lightOffListener) {
				lightOffListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_DEVICE_ELECTRICITY) {
			if (getDeviceElectricityListener != null) {
				getDeviceElectricityListener.onError(errorCode, desp);
			}
		} else if (mCommandId == RESET_PRINTER || mCommandId == SET_PRINTER_FORMAT
				|| mCommandId == PRINT_BITMAP) {
			// 这些指令的错误不做处理
		} else if (mCommandId == LOAD_X509_CERT) {
			if (null != loadX509CrtListener) {
				loadX509CrtListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_RSA_PIN) {
			if (null != requestRSAPinListener) {
				requestRSAPinListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_PRINTER_STATE) {
			if (null != getPrintStateListener) {
				getPrintStateListener.onError(errorCode, desp);
			}
		} else if (mCommandId == PRINT_DATA) {
			if (null != printListener) {
				printListener.onError(errorCode, desp);
			}

		} else if (mCommandId == WRITE_REVERSAL) {
			if (writeReversalListener != null) {
				writeReversalListener.onError(errorCode, desp);
			}
		} else if (mCommandId == READ_REVERSAL) {
			if (readReversalListener != null) {
				readReversalListener.onError(errorCode, desp);
			}

		} else if (mCommandId == CLEAR_REVERSAL) {
			if (clearReversalListener != null) {
				clearReversalListener.onError(errorCode, desp);
			}
		} else if (mCommandId == UPDATE_MASTER_KEY128) {
			if (null != updateMasterKeyListener) {
				updateMasterKeyListener.onError(errorCode, desp);
			}

		} else if (mCommandId == ADD_AID) {
			if (addAidListener != null) {
				addAidListener.onError(errorCode, desp);
			}
		} else if (mCommandId == CLEAR_AIDS) {
			if (clearAidsListener != null) {
				clearAidsListener.onError(errorCode, desp);
			}
		} else if (mCommandId == DELETE_AID) {
			if (deleteAidListener != null) {
				deleteAidListener.onError(errorCode, desp);
			}
		} else if (mCommandId == ADD_PUBLIC_KEY) {
			// Mirrors the success branch: addPubKeyListener is tried first, the cipher listener
			// only when it is null.
			if (addPubKeyListener != null) {
				addPubKeyListener.onError(errorCode, desp);
			} else if (addPubKeyCipherListener != null) {
				addPubKeyCipherListener.onError(errorCode, desp);
			}
		} else if (mCommandId == DELETE_PUBLIC_KEY) {
			if (deletePubKeyListener != null) {
				deletePubKeyListener.onError(errorCode, desp);
			}
		} else if (mCommandId == CLEAR_PUBLIC_KEY) {
			if (clearPubKeysListener != null) {
				clearPubKeysListener.onError(errorCode, desp);
			}
		} else if (mCommandId == SET_TLV) {
			if (setTLVListener != null) {
				setTLVListener.onError(errorCode, desp);
			}
		} else if (mCommandId == CONFIG_DOL) {
			if (configDolListener != null) {
				configDolListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_DOL_DATA) {
			if (getDolDataListener != null) {
				getDolDataListener.onError(errorCode, desp);
			}
		} else if (mCommandId == EMV_START) {
			if (startEmvTradeListener != null) {
				startEmvTradeListener.onError(errorCode, desp);
			}
		} else if (mCommandId == EMV_FINAL_SELECT_APPLICATION) {
			if (finalSelectListener != null) {
				finalSelectListener.onError(errorCode, desp);
			}

		} else if (mCommandId == EMV_PROCESS) {
			if (eMVProcessListener != null) {
				eMVProcessListener.onError(errorCode, desp);
			}
		} else if (mCommandId == EMV_CONTINUE_PROCESS) {
			if (eMVContinueTradeListener != null) {
				eMVContinueTradeListener.onError(errorCode, desp);
			}
		} else if (mCommandId == EMV_COMPLETE) {
			if (eMVCompleteListener != null) {
				eMVCompleteListener.onError(errorCode, desp);
			}

		} else if (mCommandId == EMV_STOP) {
			if (eMVStopListener != null) {
				eMVStopListener.onError(errorCode, desp);
			}

		} else if (mCommandId == LOAD_TRACK_KEY) {
			if (loadTrackKeyListener != null) {
				loadTrackKeyListener.onError(errorCode, desp);
			}

		} else if (mCommandId == LOAD_PIN_KEY) {
			if (loadPinKeyListener != null) {
				loadPinKeyListener.onError(errorCode, desp);
			}

		} else if (mCommandId == LOAD_MAC_KEY) {
			if (loadMacKeyListener != null) {
				loadMacKeyListener.onError(errorCode, desp);
			}
		} else if (mCommandId == LOAD_SESSION_KEY) {
			if (loadSessionKeyListener != null) {
				loadSessionKeyListener.onError(errorCode, desp);
			}
		} else if (mCommandId == CAL_MAC) {
			if (calcMacListener != null) {
				calcMacListener.onError(errorCode, desp);
			}
		} else if (mCommandId == INPUT_PIN) {
			if (inputPinListener != null) {
				inputPinListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_TRACKDATA_CIPHER || mCommandId == GET_TRACKDATA_CIPHER_PUBKEY) {
			if (getTrackDataCipherListener != null) {
				getTrackDataCipherListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_TRACKDATA_PLAIN) {
			if (getTrackDataPlainListener != null) {
				getTrackDataPlainListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_PAN_CIPHER) {
			if (getPANCipherListener != null) {
				getPANCipherListener.onError(errorCode, desp);
			}
		} else if (mCommandId == GET_PAN_PLAIN) {
			if (getPANListener != null) {
				getPANListener.onError(errorCode, desp);
			}
		} else if (mCommandId == QUERRY_KEY_INFO) {
			if (querryKeyInfoListener != null) {
				querryKeyInfoListener.onError(errorCode, desp);
			}
		} else if (mCommandId == ACQUIRE_TERMINAL_AUTHENTICATION_DATA) {
			if (null != acquireTerminalAuthenDataListener) {
				acquireTerminalAuthenDataListener.onError(errorCode, desp);
			}
		} else if (mCommandId == DISPATCH_SERVER_AUTHENTICATION_DATA) {
			if (null != dispatchServerAuthenDataListener) {
				dispatchServerAuthenDataListener.onError(errorCode, desp);
			}
		} else if (mCommandId == ACQUIRE_KEY_LOAD_REQUEST_DATA) {
			if (null != acquireKeyLoadRequestDataListener) {
				acquireKeyLoadRequestDataListener.onError(errorCode, desp);
			}
		} else if (mCommandId == UPDATE_MASTERKEY) {
			if (null != updateMasterKeyListener) {
				updateMasterKeyListener.onError(errorCode, desp);
			}
		} else if (mCommandId == LOAD_MASTERTKEY) {
			if (loadMasterKeyListener != null) {
				loadMasterKeyListener.onError(errorCode, desp);
			}
		} else if (mCommandId == ENTERFIRMWAREUPDATEMODE) {
			if (null != enterFirmwareUpdateModeListener) {
				enterFirmwareUpdateModeListener.onError(errorCode, desp);
			}
		}else if(mCommandId == GET_KEYBOARD_KEY){
			if(keyBoardInputListener!=null){
				keyBoardInputListener.onError(errorCode, desp);
    		}
		} else if (mCommandId == GET_MPOS_BASICPARAM) {
			// getTraceNOListener wins when set; getTaximeterDataListener hears the error only when
			// the trace listener is null.
			if (null != getTraceNOListener) {
				getTraceNOListener.onError(errorCode, desp);
			}else
			{
				if(getTaximeterDataListener!=null){
					getTaximeterDataListener.onError(errorCode, desp);
				}
			}

		} else if (mCommandId == SET_MPOS_BASICPARAM) {
			if (null != setTraceNOListener) {
				setTraceNOListener.onError(errorCode, desp);
			}

		} else if(mCommandId == QPBOC_START){
			if(qpbocStartListener!=null){
				qpbocStartListener.onError(errorCode,desp);
			}
		}else if(mCommandId == READ_QPBOC_OFFLINEFLOW){
			if(readOfflineFlowListener!=null){
				readOfflineFlowListener.onError(errorCode,desp);
			}
		}else if(mCommandId == DELETE_QPBOC_OFFLINEFLOW){
			if(deleteOfflineFlowListener!=null){
				deleteOfflineFlowListener.onError(errorCode,desp);
			}
		}else if(mCommandId == DELETE_ALLQPBOC_OFFLINEFLOW){
			if(deleteAllOfflineFlow!=null){
				deleteAllOfflineFlow.onError(errorCode,desp);
			}
		}else if(mCommandId == COUNT_QPBOC_OFFLINEFLOW){
			if(getOfflineFlowNum!=null){
				getOfflineFlowNum.onError(errorCode,desp);
			}
		}else if (mCommandId == CREATE_KEYPAIR_CODE) {
			if(createKeyPairListtener!=null){
				createKeyPairListtener.onError(errorCode,desp);
			}

		} else if (mCommandId == CIPHER_DATA_COMMAND) {
			if (getCipherDataListener != null) {
				getCipherDataListener.onError(errorCode, desp);
			}
		} else if (mCommandId == PACK_AND_ECN_DATA) {
			if (packAndEncDataListener != null) {
				packAndEncDataListener.onError(errorCode, desp);
			}
		}
		else if (mCommandId == WAIT_INPUT_DATA){
			if(waitForInputDataListener!=null){
				waitForInputDataListener.onError(errorCode,desp);
			}
		}
		else if (mCommandId == SEND_COMMAND) {
			if (sendCommandListnener != null) {
				sendCommandListnener.onError(errorCode, desp);
			}
		}
		else if (mCommandId == LOAD_QRCODE_PUBKEY) {
			if (loadQrCodePublicKeyListener != null) {
				loadQrCodePublicKeyListener.onError(errorCode, desp);
			}
		}
		else if (mCommandId == CREATE_QRCODE_IMAGE) {
			if (createQrCodeImageListener != null) {
				createQrCodeImageListener.onError(errorCode, desp);
			}
		}
		else if (mCommandId == GET_SIGN_DATA) {
			if (getSignImageListener != null) {
				getSignImageListener.onError(errorCode, desp);
			}
		}
		else if (mCommandId == GET_SIGNATURE_DATA){
			if(getSignatureDataListener!=null){
				getSignatureDataListener.onError(errorCode,desp);
			}
		}
		else if (mCommandId == GET_RANDOM_CODE){
			if(getRandomCodeListener!=null){
				getRandomCodeListener.onError(errorCode,desp);
			}
		}
		else if(mCommandId == ENCRYPT_PIN){
			if(encryptPinDataListener!=null){
				encryptPinDataListener.onError(errorCode,desp);
			}
		}
		else if (mCommandId == ACTIVE_M1CARD_CODE){
			if(activeM1CardListener!=null){
				activeM1CardListener.onError(errorCode,desp);
			}
		}else if (mCommandId == AUTH_M1CARD_CODE){
			if(authM1CardListener!=null){
				authM1CardListener.onError(errorCode,desp);
			}
		}else if (mCommandId == READ_M1CARD_CODE){
			if(readM1CardDataListener!=null){
				readM1CardDataListener.onError(errorCode,desp);
			}
		}else if (mCommandId == WRITE_M1CARD_CODE){
			if(writeM1CardDataListener!=null){
				writeM1CardDataListener.onError(errorCode,desp);
			}
		}else if (mCommandId == ADD_M1CARD_CODE){
			if(addDataToM1CardListener!=null){
				addDataToM1CardListener.onError(errorCode,desp);
			}
		}else if (mCommandId == SUB_M1CARD_CODE){
			if(subDataFromM1CardListener!=null){
				subDataFromM1CardListener.onError(errorCode,desp);
			}
		}else if (mCommandId == COPY_M1CARD_CODE){
			if(copyDataFromM1CardListener!=null){
				copyDataFromM1CardListener.onError(errorCode,desp);
			}
		}else if (mCommandId == POWER_DOWN_M1CARD_CODE){
			if(powerOffW1CardListener!=null){
				powerOffW1CardListener.onError(errorCode,desp);
			}
		}


	}

	/**
	 * 重启设备
	 *
	 * @param resetDeviceListener
	 *            操作反馈
	 */
	public synchronized void resetDevice(
			BasicReaderListeners.ResetDeviceListener resetDeviceListener) {
		// Each command method follows this shape: store the listener, set mCommandId, then pack
		// and send. Both assignments must happen before request, because the reply is dispatched
		// on these fields; an exception from packing or sending is only printed, and the listener
		// is not told.
		this.resetDeviceListener = resetDeviceListener;
		mCommandId = RESET;
		try {
			request(mInstructionPacker.packetResetDeviceCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备功能
	 *
	 * @param getDeviceCapabilityListener
	 *            操作反馈接口
	 */
	public synchronized void getDeviceCapability(
			BasicReaderListeners.GetDeviceCapabilityListener getDeviceCapabilityListener) {
		// Here the code is set before the listener; either order works as long as both precede
		// request.
		mCommandId = GET_DEVICE_CAPABILITY;
		this.getDeviceCapabilityListener = getDeviceCapabilityListener;
		try {
			request(mInstructionPacker.packetGetDeviceCapabilityCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取系统时间
	 *
	 * @param getDateTimeListener
	 *            操作反馈
	 */
	public synchronized void getDateTime(
			BasicReaderListeners.GetDateTimeListener getDateTimeListener) {
		mCommandId = GET_DATE_TIME;
		this.getDateTimeListener = getDateTimeListener;
		try {
			request(mInstructionPacker.packetGetDateTimeCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置系统时间
	 *
	 * @param dateTime
	 *            时间字符串
	 * @param setDateTimeListener
	 *            操作反馈接口
	 */
	public synchronized void setDateTime(String dateTime,
			BasicReaderListeners.SetDateTimeListener setDateTimeListener) {
		mCommandId = SET_DATE_TIME;
		this.setDateTimeListener = setDateTimeListener;
		try {
			request(mInstructionPacker.packetSetDateTimeCmd(dateTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备信息
	 *
	 * @param getDeviceInfoListener
	 *            操作反馈接口
	 * @param manufacturerCode
	 *            期望的厂商代码
	 */
	public synchronized void getDeviceInfo(
			BasicReaderListeners.GetDeviceInfoListener getDeviceInfoListener,
			byte manufacturerCode) {
		this.getDeviceInfoListener = getDeviceInfoListener;
		// Written to the static field checked in the GET_DEVICE_INFO reply branch; passing the
		// wrong byte turns an otherwise good reply into onError(2, ...).
		BasicReader.manufacturerCode = manufacturerCode;
		mCommandId = GET_DEVICE_INFO;
		try {
			request(mInstructionPacker.packetGetDeviceInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备的电量
	 *
	 * @param getDeviceElectricityListener
	 *            操作反馈
	 */
	public synchronized void getDeviceElectricity(
			BasicReaderListeners.GetDeviceElectricityListener getDeviceElectricityListener) {
		this.getDeviceElectricityListener = getDeviceElectricityListener;
		mCommandId = GET_DEVICE_ELECTRICITY;
		try {
			request(mInstructionPacker.packetGetDeviceElectricity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置终端信息
	 *
	 * @param info
	 *            设备信息
	 * @param setTerminalInfoListener
	 *            操作反馈接口
	 */
	public synchronized void setTerminalInfo(MPosTerminalInfo info,
			BasicReaderListeners.SetTerminalInfoListener setTerminalInfoListener) {
		this.setTerminalInfoListener = setTerminalInfoListener;
		mCommandId = SET_TERMINAL_INFO;
		try {
			request(mInstructionPacker.packetSetTerminalInfo(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通讯链路测试
	 *
	 * @param testCommunicationLinkListener
	 *            操作反馈接口
	 */
	public synchronized void testCommunicationLink(
			BasicReaderListeners.TestCommunicationLinkListener testCommunicationLinkListener) {
		this.testCommunicationLinkListener = testCommunicationLinkListener;
		mCommandId = TEST_COMM_LINK;
		try {
			request(mInstructionPacker.packetTestCommLink());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查插卡（IC卡）
	 *
	 * @param checkICCardOnListener
	 *            操作反馈接口
	 */
	public synchronized void checkICCardOn(
			BasicReaderListeners.CheckICCardOnListener checkICCardOnListener) {
		this.checkICCardOnListener = checkICCardOnListener;
		mCommandId = CHECK_ICCARD_ON;
		try {
			request(mInstructionPacker.packetCheckICCardOn());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 等待刷卡
	 *
	 * @param supportCardType
	 *            支持的卡类型
	 * @param prompt
	 *            提示信息
	 * @param caption
	 *            标题
	 * @param timeoutInSeconds
	 *            指允许操作响应的时间，如果超过该时间设备没有得到操作反馈就返回超时
	 * @param waitingCardListener
	 *            操作反馈接口
	 */
	public synchronized void waitingCard(BasicReaderListeners.WaitCardType supportCardType,
			String prompt, String caption, int timeoutInSeconds,
			BasicReaderListeners.WaitingCardListener waitingCardListener) {
		this.waitingCardListener = waitingCardListener;
		mCommandId = WAITING_CARD;
		try {
			// The packer receives timeoutInSeconds, while request gets a fixed 60000 whatever the
			// caller asks for. Progress prompts for this command arrive through
			// processResultOnProgress.
			request(mInstructionPacker.packetWaitingCard(supportCardType,
					prompt, caption, timeoutInSeconds), 60000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 等待拔卡（IC卡）
	 *
	 * @param timeoutInSeconds
	 *            指允许操作响应的时间，如果超过该时间设备没有得到操作反馈就返回超时
	 * @param waitingCardUnplugListener
	 *            操作反馈接口
	 */
	public synchronized void waitingCardUnplug(int timeoutInSeconds,
			BasicReaderListeners.WaitingCardUnplugListener waitingCardUnplugListener) {
		this.waitingCardUnplugListener = waitingCardUnplugListener;
		mCommandId = WAITING_CARD_UNPLUG;
		try {
			// timeoutInSeconds goes only into the frame; request is called without a second
			// argument.
			request(mInstructionPacker
					.packetWaitingCardUnplug(timeoutInSeconds));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * IC卡上电（IC卡）
	 *
	 * @param slot
	 *            卡槽
	 * @param powerUpICCardListener
	 *            操作反馈接口
	 */
	public synchronized void powerUpICCard(byte slot,
			BasicReaderListeners.PowerUpICCardListener powerUpICCardListener) {
		this.powerUpICCardListener = powerUpICCardListener;
		mCommandId = POWER_UP_ICCARD;
		try {
			// slot goes to the packer unchanged; the reply's ATR comes back as hex through
			// onPowerUpICCardSucc.
			request(mInstructionPacker.packetPowerUpICCard(slot));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * IC卡掉电（IC卡）
	 *
	 * @param slot
	 *            卡槽
	 * @param powerDownICCardListener
	 *            操作反馈接口
	 */
	public synchronized void powerDownICCard(byte slot,
			BasicReaderListeners.PowerDownICCardListener powerDownICCardListener) {
		this.powerDownICCardListener = powerDownICCardListener;
		mCommandId = POWER_DOWN_ICCARD;
		try {
			request(mInstructionPacker.packetPowerDownICCard(slot));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行命令（IC卡）
	 *
	 * @param slot
	 *            卡槽
	 * @param apdu
	 *            apdu指令
	 * @param sendAPDUListener
	 *            操作反馈接口
	 */
	public synchronized void sendAPDU(byte slot, byte[] apdu,
			BasicReaderListeners.SendAPDUListener sendAPDUListener) {
		this.sendAPDUListener = sendAPDUListener;
		mCommandId = SEND_APDU;
		try {
			// The APDU bytes are handed to the packer unchanged; the card's reply arrives raw
			// through onSendAPDUSucc.
			request(mInstructionPacker.packetSendAPDU(slot, apdu));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭背光并清除屏幕像素
	 *
	 * @param clearScreenAndBackLightOffListener
	 *            操作反馈接口
	 */
	public synchronized void clearScreenAndBackLightOff(
			BasicReaderListeners.ClearScreenAndBackLightOffListener clearScreenAndBackLightOffListener) {
		this.clearScreenAndBackLightOffListener = clearScreenAndBackLightOffListener;
		mCommandId = CLEAR_SCREEN_BACKLIGHT_OFF;
		try {
			request(mInstructionPacker.packetClearScreenAndBackLightOff());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置背光级别
	 *
	 * @param backlightLevel
	 *            背光级别
	 * @param setBackLightLevelListener
	 *            操作反馈接口
	 */
	public synchronized void setBackLightLevel(byte backlightLevel,
			BasicReaderListeners.SetBackLightLevelListener setBackLightLevelListener) {
		this.setBackLightLevelListener = setBackLightLevelListener;
		mCommandId = SET_BACKLIGHT_LEVEL;
		try {
			request(mInstructionPacker.packetSetBackLightLevel(backlightLevel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭背光
	 *
	 * @param backLightOffListener
	 *            操作反馈接口
	 */
	public synchronized void BackLightOff(
			BasicReaderListeners.BackLightOffListener backLightOffListener) {
		this.backLightOffListener = backLightOffListener;
		mCommandId = BACKLIGHT_OFF;
		try {
			request(mInstructionPacker.packetBackLightOffCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开背光
	 *
	 * @param backLightOnListener
	 *            操作反馈接口
	 */
	public synchronized void BackLightOn(
			BasicReaderListeners.BackLightOnListener backLightOnListener) {
		this.backLightOnListener = backLightOnListener;
		mCommandId = BACKLIGHT_ON;
		try {
			request(mInstructionPacker.packetBackLightOnCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开设备指示灯
	 *
	 * @param lightOnListener
	 *            操作反馈接口
	 */
	public synchronized void LightOn(
			BasicReaderListeners.LightOnListener lightOnListener) {
		this.lightOnListener = lightOnListener;
		mCommandId = LIGHT_ON;
		try {
			// LightOn and LightOff differ only in the argument to packetControlLightCmd, 1 here
			// and 0 in LightOff, and in their command codes and listener fields.
			request(mInstructionPacker.packetControlLightCmd(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭设备指示灯
	 *
	 * @param lightOffListener
	 *            操作反馈接口
	 */
	public synchronized void LightOff(
			BasicReaderListeners.LightOffListener lightOffListener) {
		this.lightOffListener = lightOffListener;
		mCommandId = LIGHT_OFF;
		try {
			request(mInstructionPacker.packetControlLightCmd(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除屏幕像素
	 *
	 * @param clearScreenListener
	 *            操作反馈接口
	 */
	public synchronized void clearScreen(
			BasicReaderListeners.ClearScreenListener clearScreenListener) {
		this.clearScreenListener = clearScreenListener;
		mCommandId = CLEAR_SCREEN;
		try {
			request(mInstructionPacker.packetClsCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示行内容
	 *
	 * @param type
	 *            显示类型
	 * @param lineIndex
	 *            显示到第几行
	 * @param contentStr
	 *            显示内容
	 * @param clearScreen
	 *            是否清屏
	 * @param timeoutInSeconds
	 *            指允许操作响应的时间，如果超过该时间设备没有得到操作反馈就返回超时
	 * @param displayLinesListener
	 *            操作反馈接口
	 */
	public synchronized void displayLines(int type, int lineIndex,
			String contentStr, boolean clearScreen, int timeoutInSeconds,
			BasicReaderListeners.DisplayLinesListener displayLinesListener) {
		this.displayLinesListener = displayLinesListener;
		mCommandId = DISPLAY_LINE;
		try {
			// timeoutInSeconds goes only into the display frame; request is called without a
			// second argument here, unlike displayFormattedLines.
			request(mInstructionPacker.packetDisplayCmd(type, lineIndex,
					contentStr, clearScreen, timeoutInSeconds));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示ScreenLines
	 *
	 * @param displayLines
	 *            显示内容
	 * @param clearScreen
	 *            是否清屏
	 * @param timeoutInSeconds
	 *            设置超时时间
	 * @param displayLinesListener
	 *            操作反馈接口
	 */
	public synchronized void displayFormattedLines(ArrayList<MPosScreenLine> displayLines,
			boolean clearScreen, int timeoutInSeconds, BasicReaderListeners.DisplayLinesListener displayLinesListener){
		this.displayLinesListener = displayLinesListener;
		mCommandId = DISPLAY_FORMAT;
		try {
			// timeoutInSeconds is given both to the packer and as the second argument of request.
			request(mInstructionPacker.packetDisplayFormattedLines(displayLines,
					clearScreen, timeoutInSeconds),timeoutInSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 蜂鸣声，让设备响
	 *
	 * @param lengthInMillisecond
	 *            蜂鸣的时间长度
	 * @param beepListener
	 *            操作反馈接口
	 */
	public synchronized void beep(int lengthInMillisecond,
			BasicReaderListeners.BeepListener beepListener) {
		this.beepListener = beepListener;
		mCommandId = BEEP;
		try {
			request(mInstructionPacker.packetBeepCmd(lengthInMillisecond));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备按键数据
	 *
	 * @param keyCode
	 *            键码
	 * @param inputList
	 *            按键数据
	 * @param keyBoardInputListener
	 *            操作反馈接口
	 * @param timeoutInSeconds
	 *            指允许操作响应的时间，如果超过该时间设备没有得到操作反馈就返回超时
	 */
	public synchronized void waitingDeviceKeyBoard(String keyCode,List<String> inputList,
			BasicReaderListeners.GetDeviceKeyBoardListener keyBoardInputListener, int timeoutInSeconds) {
		this.keyBoardInputListener = keyBoardInputListener;
		mCommandId = GET_KEYBOARD_KEY;
		try {
			// The same timeoutInSeconds goes into the frame and into request; the reply's FF31
			// first byte decides confirm, cancel or timeout.
			request(mInstructionPacker.packetWaitingKeyboard(keyCode,inputList, timeoutInSeconds),timeoutInSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备单个按键数据
	 *
	 * @param maxInputDataLength
	 *            最大可输入数据长度
	 * @param datas
	 *            按键数据
	 * @param keyBoardInputListener
	 *            操作反馈接口
	 * @param timeoutInSeconds
	 *            指允许操作响应的时间，如果超过该时间设备没有得到操作反馈就返回超时
	 */
	public synchronized void waitingDeviceSingleKeyBoard(String maxInputDataLength, List<String> datas,
			BasicReaderListeners.GetDeviceKeyBoardListener keyBoardInputListener, int timeoutInSeconds) {
		// Shares GET_KEYBOARD_KEY and keyBoardInputListener with waitingDeviceKeyBoard, so the
		// reply is decoded identically; only the request frame differs.
		this.keyBoardInputListener = keyBoardInputListener;
		mCommandId = GET_KEYBOARD_KEY;
		try {
			request(mInstructionPacker.packetWaitingSingleKeyboard(maxInputDataLength,datas,timeoutInSeconds),timeoutInSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取计价器数据
	 *
	 * @param getTaximeterDataListener
	 *            用户自定义数据获取 反馈接口
	 * @param timeoutInSeconds
	 *            超时时间
	 */
	public synchronized void getTaximeterData(BasicReaderListeners.GetTaximeterDataListener getTaximeterDataListener,int timeoutInSeconds ){
		this.getTaximeterDataListener = getTaximeterDataListener;
		mCommandId = GET_MPOS_BASICPARAM;
		try {
			// Uses the GET_MPOS_BASICPARAM code with the fixed type 99 and sets only
			// getTaximeterDataListener; a getTraceNOListener left by an earlier getTraceNO call is
			// still invoked on success.
			request(mInstructionPacker.packetGetTraceNO(99, timeoutInSeconds),timeoutInSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户数据
	 *
	 * @param type
	 *            类型
	 * @param getTraceNOListener
	 *            获取用户数据反馈接口
	 * @param timeoutInSeconds
	 *            超时时间
	 */
	public synchronized void getTraceNO(int type, BasicReaderListeners.GetUserDataListener getTraceNOListener,int timeoutInSeconds ){
		this.getTraceNOListener = getTraceNOListener;
		mCommandId = GET_MPOS_BASICPARAM;
		try {
			// type goes to the packer unchanged; the reply branch reads the same tags whatever
			// type was requested.
			request(mInstructionPacker.packetGetTraceNO(type, timeoutInSeconds),timeoutInSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置终端信息到设备用于打印
	 *
	 * @param data
	 *            UserData 数据
	 * @param setTraceNOListener
	 *            设置用户数据反馈接口
	 * @param timeoutInSeconds
	 *            超时时间
	 */
	public synchronized void setTraceNO(UserData data, BasicReaderListeners.SetUserDataListener setTraceNOListener,int timeoutInSeconds ){
		this.setTraceNOListener = setTraceNOListener;
		mCommandId = SET_MPOS_BASICPARAM;
		try {
			// The SET_MPOS_BASICPARAM reply carries no data; a 9000 status just fires
			// onSetUserDataSucc.
			request(mInstructionPacker.packetSetTraceNO(data, timeoutInSeconds),timeoutInSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取打印机状态
	 *
	 * @param getPrintStateListener
	 *            操作反馈接口
	 */
	public synchronized void getPrintState(
			BasicReaderListeners.GetPrintStateListener getPrintStateListener) {
		this.getPrintStateListener = getPrintStateListener;
		mCommandId = GET_PRINTER_STATE;
		try {
			request(mInstructionPacker.packetGetPrintStateCmd());
		} catch (Exception e) {
			// Unlike most command methods, a failure to pack or send is reported as error 4095
			// through processError, reaching getPrintStateListener.onError.
			processError(4095);
			e.printStackTrace();
		}
	}

	/**
	 * 按行打印，数据中一个元素对应打印机的一行数据。
	 *
	 * @param fontSize
	 *            字体
	 * @param textLines
	 *            要打印的数据
	 * @param timeoutInSeconds
	 *            超时时间
	 * @param printListener
	 *            操作反馈接口
	 */
	public synchronized void print(int fontSize, ArrayList<MPosPrintLine> textLines,
			int timeoutInSeconds, BasicReaderListeners.PrintListener printListener) {
		this.printListener = printListener;
		mCommandId = PRINT_DATA;
		try {
			// Same 4095 reporting as getPrintState; the caller's timeout becomes the second
			// argument of request.
			request(mInstructionPacker.packetPrintCmd(fontSize, textLines),
					timeoutInSeconds);
		} catch (Exception e) {
			processError(4095);
			e.printStackTrace();
		}
	}

	/**
	 * 打印位图
	 *
	 * @param imageMode
	 *            保留
	 * @param monoBitmap
	 *            要打印的数据
	 * @param timeoutInSeconds
	 *            超时时间
	 * @param printListener
	 *            操作反馈接口
	 */
	public synchronized void printBitMap(int imageMode, ArrayList<MPosPrintLine> monoBitmap,
			int timeoutInSeconds, BasicReaderListeners.PrintListener printListener) {
		this.printListener = printListener;
		mCommandId = PRINT_DATA;
		// Uses the PRINT_DATA code and packetPrintCmd just like print, passing imageMode where
		// print passes fontSize, so success arrives through onPrintSucc; the PRINT_BITMAP code is
		// not set here.
		try {
			request(mInstructionPacker.packetPrintCmd(imageMode, monoBitmap),
					timeoutInSeconds);
		} catch (Exception e) {
			processError(4095);
			e.printStackTrace();
		}
	}

	/*-------------------------------------------冲正处理-------------------------------------------*/
	/**
	 * 保存冲正数据
	 *
	 * @param tlv
	 *            冲正数据
	 * @param writeReversalListener
	 *            操作反馈接口
	 */
	public synchronized void writeReversal(byte[] tlv,BasicReaderListeners.WriteReversalListener writeReversalListener) {
		this.writeReversalListener = writeReversalListener;
		mCommandId = WRITE_REVERSAL;
		try {
			// The reversal bytes go to the packer as given; readReversal later reads stored
			// reversal data back through tag FF5E.
			request(mInstructionPacker.packetWriteReversalCmd(tlv));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取冲正数据
	 *
	 * @param readReversalListener
	 *            操作反馈接口
	 */
	public synchronized void readReversal(BasicReaderListeners.ReadReversalListener readReversalListener){
		this.readReversalListener = readReversalListener;
		mCommandId = READ_REVERSAL;
		try {
			request(mInstructionPacker.packetReadReversalCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除冲正数据
	 *
	 * @param clearReversalListener
	 *            操作反馈接口
	 */
	public synchronized void clearReversal(BasicReaderListeners.ClearReversalListener clearReversalListener){
		this.clearReversalListener = clearReversalListener;
		mCommandId = CLEAR_REVERSAL;
		try {
			request(mInstructionPacker.packetClearReversalCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加AID
	 *
	 * @param mPosAID
	 *            AID信息
	 * @param addAidListener
	 *            操作反馈接口
	 */
	public synchronized void AddAid(MPosAID mPosAID, BasicReaderListeners.AddAidListener addAidListener) {
		this.addAidListener = addAidListener;
		mCommandId = ADD_AID;
		try {
			// Packs an MPosAID object; the byte-array overload below sends ready-made AID bytes,
			// and both report through addAidListener.
			request(mInstructionPacker.packetAddAIDCmd(mPosAID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加AID
	 *
	 * @param aidData
	 *            AID数据
	 * @param addAidListener
	 *            操作反馈接口
	 */
	public synchronized void AddAid(byte[] aidData, BasicReaderListeners.AddAidListener addAidListener) {
		this.addAidListener = addAidListener;
		mCommandId = ADD_AID;
		try {
			// Ready-made AID bytes go to the packer unchanged, under the same ADD_AID code as the
			// object overload.
			request(mInstructionPacker.packetAddAIDCmd(aidData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除所有AID
	 *
	 * @param clearAidsListener
	 *            操作反馈接口
	 */
	public synchronized void clearAids(BasicReaderListeners.ClearAidsListener clearAidsListener) {
		this.clearAidsListener = clearAidsListener;
		mCommandId = CLEAR_AIDS;
		try {
			request(mInstructionPacker.packetClearAidCmd());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除AID
	 *
	 * @param parameter
	 *            删除AID参数
	 * @param deleteAidListener
	 *            操作反馈接口
	 */
	public synchronized void deleteAid(MPosDeleteAIDParameter parameter,
			BasicReaderListeners.DeleteAidListener deleteAidListener) {
		this.deleteAidListener = deleteAidListener;
		mCommandId = DELETE_AID;
		try {
			request(mInstructionPacker.packetDeleteAid(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加公钥
	 *
	 * @param publickey
	 *            MPOS公钥对象
	 * @param addPubKeyListener
	 *            操作反馈接口
	 */
	public synchronized void addPubKey( MPosAddPublicKeyParameter publickey,
			BasicReaderListeners.AddPubKeyListener addPubKeyListener) {
		this.addPubKeyListener = addPubKeyListener;
		mCommandId = ADD_PUBLIC_KEY;
		try {
			// Leaves any addPubKeyCipherListener in place, but the reply branch prefers
			// addPubKeyListener, so this call's listener is the one notified.
			request(mInstructionPacker.packetADDPublicKeyCmd(publickey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加公钥
	 *
	 * @param publickey
	 *            公钥数据
	 * @param addPubKeyListener
	 *            操作反馈接口
	 */
	public synchronized void addPubKey(byte[] publickey,
			BasicReaderListeners.AddPubKeyListener addPubKeyListener) {
		this.addPubKeyListener = addPubKeyListener;
		mCommandId = ADD_PUBLIC_KEY;
		try {
			// Same as the object overload but with ready-made key bytes; the shared ADD_PUBLIC_KEY
			// code means the reply is handled identically.
			request(mInstructionPacker.packetADDPublicKeyCmd(publickey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除公钥
	 *
	 * @param parameter
	 *            删除公钥参数
	 * @param deletePubKeyListener
	 *            操作反馈接口
	 */
	public synchronized void deletePubKey(
			MPosDeletePublicKeyParameter parameter,
			BasicReaderListeners.DeletePubKeyListener deletePubKeyListener) {
		this.deletePubKeyListener = deletePubKeyListener;
		mCommandId = DELETE_PUBLIC_KEY;
		try {
			request(mInstructionPacker.packetDeletePubKeyCmd(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除所有公钥
	 *
	 * @param keylevel
	 *            公钥级别
	 * @param clearPubKeysListener
	 *            操作反馈接口
	 */
	public synchronized void clearPubKey(byte keylevel,
			BasicReaderListeners.ClearPubKeysListener clearPubKeysListener) {
		this.clearPubKeysListener = clearPubKeysListener;
		mCommandId = CLEAR_PUBLIC_KEY;
		try {
			request(mInstructionPacker.packetClearPubKeyCmd(keylevel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置TLV
	 *
	 * @param tlvs
	 *            BERTLV对象list
	 * @param setTLVListener
	 *            操作反馈接口
	 */
	public synchronized void setTLVCmd(List<BERTLV> tlvs,
			BasicReaderListeners.SetTLVListener setTLVListener) {
		this.setTLVListener = setTLVListener;
		mCommandId = SET_TLV;
		try {
			request(mInstructionPacker.packetSetTLVCmd(tlvs));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读卡控制器dol配置
	 *
	 * @param type
	 *            dol类型
	 * @param tlvList
	 *            tlv list
	 * @param configDolListener
	 *            操作反馈接口
	 */
	public synchronized void configDOL(DOLType type, List<String> tlvList,
			BasicReaderListeners.ConfigDolListener configDolListener) {
		this.configDolListener = configDolListener;
		mCommandId = CONFIG_DOL;
		try {
			// The DOL type and tag list go to the packer; the reply is a plain acknowledgement.
			request(mInstructionPacker.packetConfigDOL(type, tlvList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取dol返回配置数据
	 *
	 * @param type
	 *            dol类型
	 * @param getDolDataListener
	 *            操作反馈接口
	 */
	public synchronized void getDOLData(DOLType type,
			BasicReaderListeners.GetDolDataListener getDolDataListener) {
		this.getDolDataListener = getDolDataListener;
		mCommandId = GET_DOL_DATA;
		try {
			// The reply data is passed back whole through onGetDolDataSucc.
			request(mInstructionPacker.packetGetDOLPacket(type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EMV主动选择应用
	 *
	 * @param emvParameter
	 *            emv参数对象
	 * @param startEmvTradeListener
	 *            操作反馈接口
	 */
	public synchronized void startEMVTrade(MPosEMVStartParameter emvParameter,
			BasicReaderListeners.StartEmvTradeListener startEmvTradeListener) {
		this.startEmvTradeListener = startEmvTradeListener;
		mCommandId = EMV_START;
		try {
			// Application selection sends with a fixed 60000 as the second request argument.
			request(mInstructionPacker.packetStartEMVTradeCmd(emvParameter),60000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EMV最终选择应用
	 *
	 * @param candidList
	 *            应用候选列表
	 * @param finalSelectListener
	 *            操作反馈接口
	 */
	public synchronized void finalSelectCmd(MPosCandidateAID candidList,
			BasicReaderListeners.FinalSelectListener finalSelectListener) {
		this.finalSelectListener = finalSelectListener;
		mCommandId = EMV_FINAL_SELECT_APPLICATION;
		try {
			// The reply is decoded exactly like the startEMVTrade reply, but reaches
			// finalSelectListener.
			request(mInstructionPacker.packetFinalSelectCmd(candidList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EMV交易流程
	 *
	 * @param data
	 *            ICCDatas TLV集合
	 * @param eMVProcessListener
	 *            操作反馈接口
	 */
	public synchronized void EMVProcess(List<BERTLV> data,
			BasicReaderListeners.EMVProcessListener eMVProcessListener) {
		this.eMVProcessListener = eMVProcessListener;
		mCommandId = EMV_PROCESS;
		try {
			// A successful reply must carry FF6C and FF03; see the EMV_PROCESS branch of
			// processRespPacket.
			request(mInstructionPacker.packetEMVProcessCmd(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EMV继续交易
	 *
	 * @param mpospins
	 *            持卡人验证结果
	 * @param eMVContinueTradeListener
	 *            操作反馈接口
	 */
	public synchronized void EMVContinueTrade(
			MPosCardHolderValidResult mpospins,
			BasicReaderListeners.EMVContinueTradeListener eMVContinueTradeListener) {
		this.eMVContinueTradeListener = eMVContinueTradeListener;
		mCommandId = EMV_CONTINUE_PROCESS;
		try {
			// The cardholder verification result is packed as given; an approve or online-request
			// reply must bring a DOL in FF56.
			request(mInstructionPacker.packetEMVContinueTradeCmd(mpospins));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EMV交易完成处理
	 *
	 * @param data
	 *            mPosPBOCOnlineData
	 * @param eMVCompleteListener
	 *            操作反馈接口
	 */
	public synchronized void EMVComplete(MPosPBOCOnlineData data,
			BasicReaderListeners.EMVCompleteListener eMVCompleteListener) {
		this.eMVCompleteListener = eMVCompleteListener;
		mCommandId = EMV_COMPLETE;
		try {
			// The online data is packed as given; the reply's FF71 chooses approve, denial or a
			// failed IC trade.
			request(mInstructionPacker.packetEMVComplete(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EMV流程结束
	 *
	 * @param eMVStopListener
	 *            操作反馈接口
	 */
	public synchronized void EMVStop(BasicReaderListeners.EMVStopListener eMVStopListener) {
		this.eMVStopListener = eMVStopListener;
		mCommandId = EMV_STOP;
		try {
			// The EMV_STOP reply carries no data; a 9000 status just fires onEMVStopSucc.
			request(mInstructionPacker.packetEMVStop());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * qpboc交易开启
	 *
	 * @param parameter
	 *            交易参数
	 * @param qpbocStartListener
	 *            操作反馈接口
	 */
	public synchronized void qpbocStartTrade(MPosQPBOCStartTradeParameter parameter,
			BasicReaderListeners.QpbocStartListener qpbocStartListener) {
		this.qpbocStartListener = qpbocStartListener;
		mCommandId = QPBOC_START;
		try {
			// The reply is a single FF71 byte mapped to a QpbocStartTrade value.
			request(mInstructionPacker.packetQpbocStart(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取一条离线流水
	 *
	 * @param index
	 *            流水序号
	 * @param readOfflineFlowListener
	 *            操作反馈接口
	 */
	public synchronized void readAOfflineFlow(int index,
			BasicReaderListeners.ReadOfflineFlowListener readOfflineFlowListener) {
		this.readOfflineFlowListener = readOfflineFlowListener;
		mCommandId = READ_QPBOC_OFFLINEFLOW;
		try {
			// The offline-flow commands share packetOfflineFlow and differ by its first argument:
			// 0x21 reads one record, 0x22 deletes one, 0x23 counts and 0x24 deletes all; the count
			// and delete-all calls pass index 0.
			request(mInstructionPacker.packetOfflineFlow((byte) 0x21, index));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除一条离线流水
	 *
	 * @param index
	 *            流水序号
	 * @param deleteOfflineFlowListener
	 *            操作反馈接口
	 */
	public synchronized void deleteAOfflineFlow(int index,
			BasicReaderListeners.DeleteOfflineFlowListener deleteOfflineFlowListener) {
		this.deleteOfflineFlowListener = deleteOfflineFlowListener;
		mCommandId = DELETE_QPBOC_OFFLINEFLOW;
		try {
			// index picks the record to delete; the reply is only acknowledged.
			request(mInstructionPacker.packetOfflineFlow((byte) 0x22, index));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读离线交易流水条数
	 *
	 * @param getOfflineFlowNum
	 *            操作反馈接口
	 */
	public synchronized void getOfflineFlowNum(BasicReaderListeners.GetOfflineFlowNumListener getOfflineFlowNum) {
		this.getOfflineFlowNum = getOfflineFlowNum;
		mCommandId = COUNT_QPBOC_OFFLINEFLOW;
		try {
			// index is 0 because counting needs none; the count comes back in FF77.
			request(mInstructionPacker.packetOfflineFlow((byte) 0x23, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有离线流水
	 *
	 * @param deleteAllOfflineFlow
	 *            操作反馈接口
	 */
	public synchronized void deleteAllOffilineFlow(BasicReaderListeners.DeleteAllOfflineFlowListener deleteAllOfflineFlow) {
		this.deleteAllOfflineFlow = deleteAllOfflineFlow;
		mCommandId = DELETE_ALLQPBOC_OFFLINEFLOW;
		try {
			// index is 0 because every record is removed; the reply is only acknowledged.
			request(mInstructionPacker.packetOfflineFlow((byte) 0x24, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 二维码加解密时装载二维码公钥
	 *
	 * @param pubkey
	 *            公钥数据
	 * @param loadQrCodePublicKeyListener
	 *            操作反馈接口
	 */
	public synchronized void loadQrcodePubKey(byte[] pubkey,
			BasicReaderListeners.LoadQrCodePublicKeyListener loadQrCodePublicKeyListener) {
		this.loadQrCodePublicKeyListener = loadQrCodePublicKeyListener;
		mCommandId = LOAD_QRCODE_PUBKEY;
		try {
			// The key bytes go to the packer unchanged; the reply is only acknowledged.
			request(mInstructionPacker.LoadQrCodePublicKeyListenerCMD(pubkey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建二维码图片
	 *
	 * @param qrCode
	 *            二维码内容
	 * @param ver
	 *            二维码版本
	 * @param createQrCodeImageListener
	 *            操作反馈接口
	 */
	public synchronized void craeteQrcodImage(String qrCode,byte ver,
			BasicReaderListeners.CreateQrCodeImageListener createQrCodeImageListener) {
		this.createQrCodeImageListener = createQrCodeImageListener;
		mCommandId = CREATE_QRCODE_IMAGE;
		try {
			// qrCode and ver go to the packer unchanged; success carries no data.
			request(mInstructionPacker.CreateQrCodeImageListenerCMD(qrCode,ver));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取签名图片数据
	 *
	 * @param imageWidth
	 *            签名图片长度
	 * @param imageHeigh
	 *            签名图片宽度
	 * @param getSignImageListener
	 *            操作反馈接口
	 */
	public synchronized void getSignImage(byte[] imageWidth,byte imageHeigh,
			BasicReaderListeners.GetSignImageListener getSignImageListener) {
		this.getSignImageListener = getSignImageListener;
		mCommandId = GET_SIGN_DATA;
		try {
			// The reply's FF35 bytes are delivered raw through onGetSignImageSucc.
			request(mInstructionPacker.packetSignImageCMD(imageWidth,imageHeigh));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设备接收数据
	 *
	 * @param waitInfo
	 *            提示等待信息
	 * @param minLen
	 *            输入长度范围最小值
	 * @param maxLen
	 *            输入长度范围最大值
	 * @param min7874
	 *            是否可输入7874
	 * @param timeoutInSeconds
	 *            指允许操作响应的时间，如果超过该时间设备没有得到操作反馈就返回超时
	 * @param waitForInputDataListener
	 *            操作反馈接口
	 */
	public synchronized void waitForInputData(String waitInfo, byte minLen,
			byte maxLen, byte min7874, int timeoutInSeconds,
			BasicReaderListeners.WaitForInputDataListener waitForInputDataListener) {
		this.waitForInputDataListener = waitForInputDataListener;
		mCommandId = WAIT_INPUT_DATA;
		try {
			// All input limits go to the packer unchanged; the entered text comes back from FF31
			// as US-ASCII.
			request(mInstructionPacker.packetWaitForInputCMD(waitInfo, minLen,
					maxLen, min7874, timeoutInSeconds));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得签字数据
	 *
	 * @param maxLen
	 *            允许签字的最大长度
	 * @param prompt
	 *            提示信息
	 * @param getSignatureDataListener
	 *            操作反馈接口
	 */
	public synchronized void getSignatureData(int maxLen, byte[] prompt,
			BasicReaderListeners.GetSignatureDataListener getSignatureDataListener) {
		mCommandId = GET_SIGNATURE_DATA;
		this.getSignatureDataListener = getSignatureDataListener;
		try {
			// The second request argument grows with maxLen: maxLen 30 gives 30000. The product is
			// an int, so a maxLen above 2147483 wraps it negative.
			request(mInstructionPacker.packetGetSignatureDataCMD(maxLen,prompt), maxLen*1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打包并加密数据
	 *
	 * @param validDataLen_HighByte
	 *            加密数据的高字节
	 * @param validDataLen_LowByte
	 *            加密数据的低字节
	 * @param packAndEncData
	 *            待加密数据
	 * @param packAndEncDataOut
	 *            输出数据
	 * @param packAndEncDataIn
	 *            输入数据
	 * @param packAndEncDataKsn
	 *            KSN
	 * @param packAndEncDataListener
	 *            操作反馈接口
	 */
	public synchronized void packAndEncData(byte validDataLen_HighByte,
			byte[] validDataLen_LowByte, byte[] packAndEncData,
			byte[] packAndEncDataOut, byte[] packAndEncDataIn,
			byte[] packAndEncDataKsn,
			BasicReaderListeners.PackAndEncDataListener packAndEncDataListener){
		this.packAndEncDataListener = packAndEncDataListener;
		mCommandId = PACK_AND_ECN_DATA;
		try {
			// All six byte arguments go to the packer in this order; the reply's FF73 value is
			// delivered raw.
			request(mInstructionPacker.packetPackAndEncDataCMD(validDataLen_HighByte,
					 validDataLen_LowByte, packAndEncData,packAndEncDataOut,packAndEncDataIn,packAndEncDataKsn));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据加密
	 *
	 * @param mode
	 *            加密方式
	 * @param data
	 *            待加密数据
	 * @param keyIndex
	 *            密钥索引
	 * @param getCipherDataListener
	 *            操作反馈接口
	 */
	public synchronized void cipherData(byte mode, byte[] data, byte keyIndex,
			BasicReaderListeners.GetCipherDataListener getCipherDataListener) {
		this.getCipherDataListener = getCipherDataListener;
		mCommandId = CIPHER_DATA_COMMAND;
		try {
			// The packer takes keyIndex before data, the reverse of this method's parameter order.
			request(mInstructionPacker.packetGetDataCipherCMD(mode, keyIndex, data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*-------------------------------------------x509证书管理-------------------------------------------*/
	/**
	 * 读取rsa秘钥对
	 *
	 * @param type
	 *            类型
	 * @param x509CertReservedTag
	 *            保留域
	 * @param requestRSAPinListener
	 *            操作反馈接口
	 */
	public synchronized void requestRSAPin(byte type,String x509CertReservedTag,
			BasicReaderListeners.RequestRSAPinListener requestRSAPinListener) {
		this.requestRSAPinListener = requestRSAPinListener;
		mCommandId = GET_RSA_PIN;
		try {
			// The reply's FF48 value is delivered raw through onRequestRSAPinSucc.
			request(mInstructionPacker.packReadX509PinCmd(type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 写入证书
	 *
	 * @param type
	 *            证书类型
	 * @param content
	 *            文件内容
	 * @param loadX509CrtListener
	 *            操作反馈接口
	 */
	public synchronized void loadX509Crt(byte type, byte[] content,
										 BasicReaderListeners.LoadX509CrtListener loadX509CrtListener) {
		this.loadX509CrtListener = loadX509CrtListener;
		mCommandId = LOAD_X509_CERT;
		try {
			// type and content go to the packer unchanged; success carries no data.
			request(mInstructionPacker.packLoadX509CertCmd(type,content));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*--------------------------------------------读写器公钥管理-------------------------------------------*/
	/**
	 * 增加公钥密文
	 *
	 * @param pubKeyCipher
	 *            加密的公钥数据
	 * @param addPubKeyCipherListener
	 *            操作反馈接口
	 */
	public synchronized void addPubKey(byte[] pubKeyCipher,
			BasicReaderListeners.AddPubKeyCipherListener addPubKeyCipherListener) {
		this.addPubKeyCipherListener = addPubKeyCipherListener;
		// Clearing addPubKeyListener is required: the reply branch checks it first, so a listener
		// left by an earlier addPubKey call would otherwise take this reply and the FF36 data
		// would never reach addPubKeyCipherListener.
		this.addPubKeyListener = null;
		mCommandId = ADD_PUBLIC_KEY;
		try {
			request(mInstructionPacker.packetADDPublicKeyCmd(pubKeyCipher));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置设备为固件升级模式
	 *
	 * @param enterFirmwareUpdateModeListener
	 *            操作反馈接口
	 */
	public void enterFirmwareUpdateMode(
			BasicReaderListeners.EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener) {
		// Not synchronized, and it bypasses the packer: a fixed frame is built here and sent
		// through exchangeData, and the reply is dispatched under ENTERFIRMWAREUPDATEMODE like any
		// other.
		this.enterFirmwareUpdateModeListener = enterFirmwareUpdateModeListener;
		mCommandId = ENTERFIRMWAREUPDATEMODE;
		byte[] cmd = { (byte) 0xf6, 0, 7, 'S', 'D', (byte) 0xdd, 'Z',
		(byte) 0xa5, 0x00, (byte) 0xFF, (byte) 0xca, 0x03 };
		// 20000 is given to exchangeData as its second argument.
		exchangeData(cmd, 20000);
	}

	/**
	 * 更新固件
	 *
	 * @param path
	 *            固件文件完整路径
	 * @param downloadCallback
	 *            下载反馈接口
	 */
	public void updateFirmwareInner(String path,
			DownloadCallback downloadCallback) {
		// Delegates to the inherited updateFirmware; no command code or listener field is set
		// here.
		super.updateFirmware(path, downloadCallback);
	}

	public static String getLibVersion() {
		return VERSION;
	}

	public void sendData(byte[] data,int timeoutInSeconds,BasicReaderListeners.SendCommandListnener listnener) {
		// Sends caller-built bytes unchanged through exchangeData rather than request; the reply
		// data comes back as hex under SEND_COMMAND.
		mCommandId = SEND_COMMAND;
		this.sendCommandListnener = listnener;
		super.exchangeData(data,timeoutInSeconds);
	}

	public synchronized void createKeyPair(BasicReaderListeners.CreateKeyPairListtener createKeyPairListtener) {
		this.createKeyPairListtener = createKeyPairListtener;
		mCommandId = CREATE_KEYPAIR_CODE;
		try {
			// The reply's FF78 value is delivered as hex through onCreateKeyPairListtener.
			request(mInstructionPacker.packetCreateKeyPairCMD());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*-------------------------------------------下载TMK-------------------------------------------*/
	/**
	 *
	 * @param keyIndex
	 *            密钥索引
	 * @param key
	 *            密钥
	 * @param keyKillVector
	 *            校验值
	 * @param updateMasterKeyListener
	 *            下载tmk反馈接口
	 */
	public synchronized void updateMasterKey128(Byte keyIndex, String key ,String keyKillVector,
											 BasicReaderListeners.UpdateMasterKeyListener updateMasterKeyListener) {
		this.updateMasterKeyListener = updateMasterKeyListener;
		mCommandId = UPDATE_MASTER_KEY128;
		try {
			// The boxed key index and the key and check strings go to the packer unchanged;
			// success and failure share updateMasterKeyListener with updateMasterKey.
			request(mInstructionPacker.packetUpdateMasterKey128CMD(keyIndex,key,keyKillVector));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*-------------------------------------------密钥操作-------------------------------------------*/

	/**
	 * 下载主密钥
	 *
	 * @param keyIndex
	 *            密钥索引
	 * @param keyData
	 *            主密钥数据
	 * @param loadMasterKeyListener
	 *            下载反馈信息
	 */
	public synchronized void loadMasterKey(Byte keyIndex, byte[] keyData,
			BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener) {
		this.loadMasterKeyListener = loadMasterKeyListener;
		mCommandId = LOAD_MASTERTKEY;
		try {
			// The reply must carry data for onLoadMasterKeySucc to fire; a reply without data
			// produces no callback at all.
			request(mInstructionPacker.packetLoadMasterKeyCMD(keyIndex, keyData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载PinKey
	 *
	 * @param loadKeyParameter
	 *            LoadKeyParameter
	 * @param loadPinKeyListener
	 *            下载反馈信息
	 */
	public synchronized void loadPinKey(LoadKeyParameter loadKeyParameter,
			BasicReaderListeners.LoadPinKeyListener loadPinKeyListener) {
		this.loadPinKeyListener = loadPinKeyListener;
		mCommandId = LOAD_PIN_KEY;
		try {
			// The pin, track, session and MAC key loads each take a LoadKeyParameter and differ
			// only in packer call, command code and listener field.
			request(mInstructionPacker.packetLoadPinKeyCmd(loadKeyParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载Trake Key
	 *
	 * @param loadKeyParameter
	 *            LoadKeyParameter
	 * @param loadTrackKeyListener
	 *            下载反馈信息
	 */
	public synchronized void loadTrackKey(
			LoadKeyParameter loadKeyParameter,
			BasicReaderListeners.LoadTrackKeyListener loadTrackKeyListener) {
		this.loadTrackKeyListener = loadTrackKeyListener;
		mCommandId = LOAD_TRACK_KEY;
		try {
			// Same shape as loadPinKey; success carries no data.
			request(mInstructionPacker.packetLoadTrackKeyCmd(loadKeyParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载Session Key
	 *
	 * @param loadKeyParameter
	 *            LoadKeyParameter
	 * @param loadSessionKeyListener
	 *            下载反馈信息
	 */
	public synchronized void loadSessionKey(
			LoadKeyParameter loadKeyParameter,
			BasicReaderListeners.LoadSessionKeyListener loadSessionKeyListener) {
		this.loadSessionKeyListener = loadSessionKeyListener;
		mCommandId = LOAD_SESSION_KEY;
		try {
			// Same shape as loadPinKey; success carries no data.
			request(mInstructionPacker.packetLoadSessionKeyCmd(loadKeyParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载Mac Key
	 *
	 * @param loadKeyParameter
	 *            LoadKeyParameter
	 * @param loadMacKeyListener
	 *            下载反馈信息
	 */
	public synchronized void loadMacKey(LoadKeyParameter loadKeyParameter,
			BasicReaderListeners.LoadMacKeyListener loadMacKeyListener) {
		this.loadMacKeyListener = loadMacKeyListener;
		mCommandId = LOAD_MAC_KEY;
		try {
			// Same shape as loadPinKey; success carries no data.
			request(mInstructionPacker.packetLoadMacKeyCmd(loadKeyParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算MAC
	 *
	 * @param macDataIn
	 *            MAC计算数据
	 * @param calcMacListener
	 *            操作反馈接口
	 */
	public synchronized void calculateMac(MPocCalculateMacDataIn macDataIn,
			BasicReaderListeners.CalcMacListener calcMacListener) {
		this.calcMacListener = calcMacListener;
		mCommandId = CAL_MAC;
		try {
			// The MAC comes back in FF0E as raw bytes.
			request(mInstructionPacker.pakcetCalculateMacCmd(macDataIn));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输入PIN
	 *
	 * @param pinDataIn
	 *            输入PIN参数
	 * @param inputPinListener
	 *            操作反馈接口
	 */
	public synchronized void inputPin(MPosInputPinDataIn pinDataIn,
			BasicReaderListeners.InputPinListener inputPinListener) {
		this.inputPinListener = inputPinListener;
		mCommandId = INPUT_PIN;
		try {
			// PIN entry sends with 90000 as the second request argument, the largest value used in
			// this class.
			request(mInstructionPacker.packetInputPinCmd(pinDataIn), 90000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取PIN密文
	 *
	 * @param encryptPinData
	 *            PIN数据
	 * @param encryptPinDataListener
	 *            操作反馈接口
	 */
	public void encryptPin(EncryptPinData encryptPinData,
			BasicReaderListeners.EncryptPinDataListener encryptPinDataListener) {
		// Not synchronized, unlike its neighbours, and sends with 6000 as the second request
		// argument; the reply's FF07 comes back as hex.
		mCommandId = ENCRYPT_PIN;
		this.encryptPinDataListener = encryptPinDataListener;
		try {
			request(mInstructionPacker.packetEnctyptPinCMD(encryptPinData), 6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取随机数
	 *
	 * @param getRandomCodeListener
	 *            操作反馈接口
	 */
	public synchronized void getRandomCode(BasicReaderListeners.GetRandomCodeListener getRandomCodeListener) {
		mCommandId = GET_RANDOM_CODE;
		this.getRandomCodeListener = getRandomCodeListener;
		try {
			// Sends with 6000 as the second request argument; the reply's optional FF40 comes back
			// as hex.
			request(mInstructionPacker.packetGetRandomCodeCMD(), 6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取加密的TrackData
	 *
	 * @param trackParameter
	 *            磁道参数
	 * @param getTrackDataCipherListener
	 *            操作反馈接口
	 */
	public synchronized void getTrackDataCipher(MPosTrackParameter trackParameter,
			BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener) {
		this.getTrackDataCipherListener = getTrackDataCipherListener;
		mCommandId = GET_TRACKDATA_CIPHER;
		try {
			// The reply may carry FF24 and FF25 or FF08 for the tracks; see
			// processResult_onGetTrackCipher.
			request(mInstructionPacker.packetTrackDataCipherCmd(trackParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取公钥加密的TrackData
	 *
	 * @param keyInfo
	 *            公钥数据
	 * @param extraInfo
	 *            附加数据
	 * @param getTrackDataCipherListener
	 *            操作反馈接口
	 */
	public synchronized void getTrackDataCipherPubKey(String keyInfo, String extraInfo,
			BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener) {
		this.getTrackDataCipherListener = getTrackDataCipherListener;
		mCommandId = GET_TRACKDATA_CIPHER_PUBKEY;
		try {
			// Shares getTrackDataCipherListener and the reply parser with getTrackDataCipher but
			// uses its own command code and packer call.
			request(mInstructionPacker.packetTrackDataCipherForPubKeyCmd(keyInfo, extraInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取明文TrackData
	 *
	 * @param trackParameter
	 *            磁道参数
	 * @param getTrackDataPlainListener
	 *            操作反馈接口
	 */
	public synchronized void getTrackDataPlain(MPosTrackParameter trackParameter,
			BasicReaderListeners.GetTrackDataPlainListener getTrackDataPlainListener) {
		this.getTrackDataPlainListener = getTrackDataPlainListener;
		mCommandId = GET_TRACKDATA_PLAIN;
		try {
			// Plain-track replies must contain all three track tags or the listener gets error 19.
			request(mInstructionPacker.packetTrackDataPlainCmd(trackParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取加密PAN
	 *
	 * @param panParameter
	 *            PAN参数
	 * @param getPANCipherListener
	 *            操作反馈接口
	 */
	public synchronized void getPANCipher(PANParameter panParameter,
			BasicReaderListeners.GetPANCipherListener getPANCipherListener) {
		this.getPANCipherListener = getPANCipherListener;
		mCommandId = GET_PAN_CIPHER;
		try {
			// The encrypted PAN comes back from FF0F as hex.
			request(mInstructionPacker.packetGetPANCipherCmd(panParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取明文PAN
	 *
	 * @param panParameter
	 *            PAN参数
	 * @param getPANListener
	 *            操作反馈接口
	 */
	public synchronized void getPANPlain(PANParameter panParameter,
			BasicReaderListeners.GetPANListener getPANListener) {
		this.getPANListener = getPANListener;
		mCommandId = GET_PAN_PLAIN;
		try {
			// The plain PAN comes back from FF03 as US-ASCII text.
			request(mInstructionPacker.packetGetPANPlainCmd(panParameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询主密钥信息
	 *
	 * @param querryKeyInfoListener
	 *            操作反馈接口
	 */
	public synchronized void querryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener querryKeyInfoListener) {
		this.querryKeyInfoListener = querryKeyInfoListener;
		mCommandId = QUERRY_KEY_INFO;
		try {
			// The reply's first byte tells whether a master key is present.
			request(mInstructionPacker.packetQuerryKeyInfoCMD());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求终端认证数据计算
	 *
	 * @param acquireTerminalAuthenDataListener
	 *            操作反馈接口
	 */
	public synchronized void acquireTerminalAuthenticationData(
			BasicReaderListeners.AcquireTerminalAuthenDataListener acquireTerminalAuthenDataListener) {
		this.acquireTerminalAuthenDataListener = acquireTerminalAuthenDataListener;
		mCommandId = ACQUIRE_TERMINAL_AUTHENTICATION_DATA;
		try {
			// The raw reply data goes unparsed to onAcquireTerminalAuthenDataSucc.
			request(mInstructionPacker.packetAcquireTerminalAuthenticationDataCMD());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下发从服务器获取的认证数据
	 *
	 * @param authenData
	 *            认证数据
	 * @param dispatchServerAuthenDataListener
	 *            操作反馈接口
	 */
	public synchronized void dispatchServerAuthenticationData(byte[] authenData,
			BasicReaderListeners.DispatchServerAuthenDataListener dispatchServerAuthenDataListener) {
		this.dispatchServerAuthenDataListener = dispatchServerAuthenDataListener;
		mCommandId = DISPATCH_SERVER_AUTHENTICATION_DATA;
		try {
			// authenData goes to the packer as given; the reply is only acknowledged.
			request(mInstructionPacker.packetDispatchServerAuthenticationDataCMD(authenData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求下载密钥数据计算
	 *
	 * @param acquireKeyLoadRequestDataListener
	 *            操作反馈接口
	 */
	public synchronized void acquireKeyLoadRequestData(
			BasicReaderListeners.AcquireKeyLoadRequestDataListener acquireKeyLoadRequestDataListener) {
		this.acquireKeyLoadRequestDataListener = acquireKeyLoadRequestDataListener;
		mCommandId = ACQUIRE_KEY_LOAD_REQUEST_DATA;
		try {
			// The raw reply data goes unparsed to onAcquireKeyLoadRequestDataSucc.
			request(mInstructionPacker.packetAcquireKeyLoadRequestDataCMD());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新主密钥
	 *
	 * @param data
	 *            主密钥数据
	 * @param updateMasterKeyListener
	 *            下载主密钥反馈接口
	 */
	public synchronized void updateMasterKey(byte[] data,
			BasicReaderListeners.UpdateMasterKeyListener updateMasterKeyListener) {
		this.updateMasterKeyListener = updateMasterKeyListener;
		mCommandId = UPDATE_MASTERKEY;
		try {
			// Shares updateMasterKeyListener with updateMasterKey128, so a reply to either command
			// reaches whichever listener was set last.
			request(mInstructionPacker.packetUpdateMasterKeyCMD(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 激活M1卡
	 *
	 * @param activeM1CardListener
	 *            激活M1卡反馈接口
	 */
	public synchronized void activeM1Card(BasicReaderListeners.ActiveM1CardListener activeM1CardListener) {
		mCommandId = ACTIVE_M1CARD_CODE;
		this.activeM1CardListener = activeM1CardListener;
		try {
			// All M1 card commands send with 6000 as the second request argument and each has its
			// own listener field.
			request(mInstructionPacker.packetActiveM1CardCMD(),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向M1卡扇区中写入6字节的控制密钥信息
	 *
	 * @param m1CardAuthModel
	 *            控制密钥信息
	 * @param authM1CardListener
	 *            向M1卡扇区中写入6字节的控制密钥信息反馈接口
	 */
	public synchronized void authM1Card(M1CardAuthModel m1CardAuthModel, BasicReaderListeners.AuthM1CardListener authM1CardListener) {
		mCommandId = AUTH_M1CARD_CODE;
		this.authM1CardListener = authM1CardListener;
		try {
			// The auth model goes to the packer as given; success carries no data.
			request(mInstructionPacker.packetAuthM1CardCMD(m1CardAuthModel),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取M1卡扇区块内容
	 *
	 * @param block
	 *            块
	 * @param readM1CardDataListener
	 *            读取M1卡扇区块内容反馈接口
	 */
	public synchronized void readDataFormM1Card(int block, BasicReaderListeners.ReadM1CardDataListener readM1CardDataListener) {
		mCommandId = READ_M1CARD_CODE;
		this.readM1CardDataListener = readM1CardDataListener;
		try {
			// block goes to the packer; the contents come back from FF38 as hex.
			request(mInstructionPacker.packetReadM1CardCMD(block),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向M1卡扇区块中写入16字节内容
	 *
	 * @param block
	 *            块
	 * @param data
	 *            卡块中的数据
	 * @param writeM1CardDataListener
	 *            向M1卡扇区块中写入16字节内容反馈接口
	 */
	public synchronized void writeDataToM1Card(int block, byte[] data, BasicReaderListeners.WriteM1CardDataListener writeM1CardDataListener) {
		mCommandId = WRITE_M1CARD_CODE;
		this.writeM1CardDataListener = writeM1CardDataListener;
		try {
			// block and data go to the packer unchanged; success carries no data.
			request(mInstructionPacker.packetWriteW1CardCMD(block, data),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将M1卡中读取的值加密后存放到指定块
	 *
	 * @param block
	 *            块
	 * @param data
	 *            卡块中的数据
	 * @param addDataToM1CardListener
	 *            将M1卡中读取的值加密后存放到指定块反馈接口
	 */
	public synchronized void addDataToM1Card(int block, byte[] data, BasicReaderListeners.AddDataToM1CardListener addDataToM1CardListener) {
		mCommandId = ADD_M1CARD_CODE;
		this.addDataToM1CardListener = addDataToM1CardListener;
		try {
			// block and data go to the packer unchanged; success carries no data.
			request(mInstructionPacker.packetAddW1CardCMD(block, data),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将M1卡中块值减掉指定的值
	 *
	 * @param block
	 *            块
	 * @param data
	 *            卡块中的数据
	 * @param subDataFromM1CardListener
	 *            将M1卡中块值减掉指定的值反馈接口
	 */
	public synchronized void subDataFromM1Card(int block, byte[] data, BasicReaderListeners.SubDataFromM1CardListener subDataFromM1CardListener) {
		mCommandId = SUB_M1CARD_CODE;
		this.subDataFromM1CardListener = subDataFromM1CardListener;
		try {
			// block and data go to the packer unchanged; success carries no data.
			request(mInstructionPacker.packetSubW1CardCMD(block, data),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将M1卡块中读取的信息拷贝到指定的块中
	 *
	 * @param block
	 *            块
	 * @param toBlock
	 *            拷贝到的块
	 * @param copyDataFromM1CardListener
	 *            将M1卡块中读取的信息拷贝到指定的块中反馈接口
	 */
	public synchronized void copyDataFromM1Card(int block, int toBlock, BasicReaderListeners.CopyDataFromM1CardListener copyDataFromM1CardListener) {
		mCommandId = COPY_M1CARD_CODE;
		this.copyDataFromM1CardListener = copyDataFromM1CardListener;
		try {
			// block and toBlock are packed in this order; success carries no data.
			request(mInstructionPacker.packetCopyW1CardCMD(block, toBlock),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * M1卡下电
	 *
	 * @param powerOffW1CardListener
	 *         M1卡下电反馈接口
	 */
	public synchronized void powerDownM1Card( BasicReaderListeners.PowerOffW1CardListener powerOffW1CardListener) {
		mCommandId = POWER_DOWN_M1CARD_CODE;
		this.powerOffW1CardListener = powerOffW1CardListener;
		try {
			// The power-down reply carries no data; failures reach powerOffW1CardListener.onError.
			request(mInstructionPacker.packetPowerDownM1CardCMD(),6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
