/*
 * Base class for a card-reader client that runs every device operation on one background
 * HandlerThread and reports results on the Android main thread. init builds the worker thread, its
 * Handler, a library callback and a main-looper Handler. Open, close, exchange, send, cancel and
 * download requests become Messages whose what field picks a branch in the worker handler. Library
 * events reach the callback, which reposts them so the subclass's processResultOn* methods run on
 * the main thread. openDevice, closeDevice, request and send use the worker handler without a null
 * check, so init must run first, and again after uninit. Of the long run of listener fields, this
 * class assigns only openDeviceListener, closeDeviceListener, sendListener and cancelListener.
 */
package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners.*;
import com.landicorp.mpos.reader.model.MPosContext;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractReader {

	private static final String DEBUG_TAG = "AbstractReader";
	/**
	 * 无需等待终端返回的命令ID
	 */
	protected static final long COMMAND_NONE = 0;
	/**
	 * Used by request(packet) when no timeout is given; it travels in Message.arg1 to the
	 * library's exchangeData.
	 */
	private static int DEFAULT_TIMEOUT = 20000;
	/**
	 * 与终端的通信连接
	 */
	private CommunicationManagerBase mCommunicationManager;
	/**
	 * Set by init and cleared by uninit; openDevice and the device search pass it to the library.
	 */
	private Context mContext;
	/**
	 * Replaced on every init; uninit quits its looper but keeps the reference.
	 */
	private HandlerThread mCommunicationHandlerThread = null;
	/**
	 * 与终端通信，在线程中进行
	 */
	private Handler mCommunicationHandler = null;
	/**
	 * 回调到页面时使用
	 */
	private Handler mMainHandler = null;
	/**
	 * Passed to the library with each master-slave exchange and registered once for a duplex open;
	 * a new instance is made on each init.
	 */
	private CommunicationCallBackImp mCommunicationCallback;
	/**
	 * init resets this to COMMAND_NONE; subclasses read and write it through getmCommandId and
	 * setmCommandId.
	 */
	protected long mCommandId = COMMAND_NONE;
	/**
	 * Gates the hex dumps of sent and received bytes and the error-code log; setShowLog also
	 * forwards the flag to the Bluetooth layer.
	 */
	protected boolean isShowLog = false;

	/**
	 * Runs on whatever thread the library calls from and reposts each event to the main looper, so
	 * subclasses never handle results on the library's thread.
	 */
	private class CommunicationCallBackImp implements CommunicationCallBack {

		/**
		 * Copies mMainHandler to a local first, so that if uninit nulls the field between the
		 * check and the post no exception occurs; once uninit has run, events are simply dropped.
		 */
		private void postToMain(Runnable r) {
			Handler h = mMainHandler;
			if (h != null) {
				h.post(r);
			}
		}

		@Override
		public void onError(final int code, final String description) {
			if(isShowLog){
				Log.e("code==",code+"");
			}
			
			// Codes 0x0c and 0x0d stop here and never reach processResultOnError; every other code
			// is reposted together with its description.
			if (code != 0x0c && code != 0x0d) {
				postToMain(new Runnable() {

					@Override
					public void run() {
						processResultOnError(code, description);
					}
				});
			}
		}

		@Override
		public void onProgress(final byte[] data) {
			postToMain(new Runnable() {

				@Override
				public void run() {
					// The array is handed over as received, with no copy made before the repost.
					processResultOnProgress(data);
				}
			});
		}

		@Override
		public void onReceive(final byte[] data) {

			if (isShowLog) {
				// The hex dump runs on the library thread before the repost, so it is logged even
				// if the main handler has already been cleared.
				Log.d(DEBUG_TAG, "Recv Data from M35:" + StringUtil.bytesToHexString(data,
						data.length));
			}

			postToMain(new Runnable() {
				@Override
				public void run() {
					processResultOnReceive(data);
				}
			});
		}

		@Override
		public void onSendOK() {
			postToMain(new Runnable() {

				@Override
				public void run() {
					processResultOnSendOK();
				}
			});
		}

		@Override
		public void onTimeout() {
			postToMain(new Runnable() {

				@Override
				public void run() {
					processResultOnTimeout();
				}
			});
		}
	}

	/** 通信处理Handler */
	private class CommunicationWithDeviceHandler extends Handler {
		/**
		 * The numeric values do not follow the order of the branches; 5 and 6 are the duplex forms
		 * of open (0) and exchange (2).
		 */
		public static final int MESSAGE_TYPE_OPEN = 0;
		public static final int MESSAGE_TYPE_OPEN_DUPLEX = 5;
		public static final int MESSAGE_TYPE_CLOSE = 1;
		public static final int MESSAGE_TYPE_EXCHANGE = 2;
		public static final int MESSAGE_TYPE_EXCHANGE_DUPLEX = 6;
		public static final int MESSAGE_TYPE_DOWNLOAD = 3;
		public static final int MESSAGE_TYPE_CANCELTRADE = 4;

		/**
		 * Bound to the worker looper that init creates, so the blocking library calls below hold
		 * up only that thread.
		 */
		public CommunicationWithDeviceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// A what value that matches none of the cases is ignored without any reply.
			switch (msg.what) {
			case MESSAGE_TYPE_OPEN:
				// The manager is null until some openDevice call has been given a non-null device;
				// the listener then gets openFail and nothing is opened.
				if (mCommunicationManager == null) {
					if (openDeviceListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								openDeviceListener.openFail();
							}
						});
					}
					break;
				}
				// A master-slave open registers no callback; each exchange passes
				// mCommunicationCallback instead. A return of 0 counts as success and any other
				// value as failure.
				int ret = mCommunicationManager.openDevice((String) msg.obj);
				if (ret == 0) {
					if (openDeviceListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								openDeviceListener.openSucc();
							}
						});
					}
				} else {
					if (openDeviceListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								openDeviceListener.openFail();
							}
						});
					}
				}
				break;

			case MESSAGE_TYPE_OPEN_DUPLEX:

				if (mCommunicationManager == null) {
					if (openDeviceListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								openDeviceListener.openFail();
							}
						});
					}
					break;
				}
				// A duplex open registers the callback once with MODE_DUPLEX, so data the terminal
				// sends later still reaches processResultOnReceive.
				ret = mCommunicationManager.openDevice((String) msg.obj,
						mCommunicationCallback,
						CommunicationMode.MODE_DUPLEX);
				if (ret == 0) {
					if (openDeviceListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								openDeviceListener.openSucc();
							}
						});
					}
				} else {
					if (openDeviceListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								openDeviceListener.openFail();
							}
						});
					}
				}
				break;

			// closeSucc is posted even when no manager exists, and the closeDevice return value is
			// not examined.
			case MESSAGE_TYPE_CLOSE:
				if (mCommunicationManager != null) {
					mCommunicationManager.closeDevice();
				}
				if (closeDeviceListener != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							closeDeviceListener.closeSucc();
						}
					});
				}
				break;

			case MESSAGE_TYPE_EXCHANGE:

				// The array is built only for the debug dump; the library gets the original
				// List<Byte>.
				byte[] byteastest = com.landicorp.robert.comm.util.StringUtil
						.ByteList2byteArray((List<Byte>) msg.obj);
				if (isShowLog) {
					Log.d(DEBUG_TAG,
							"Send Data 2 M35:"
									+ StringUtil.bytesToHexString(byteastest,
											byteastest.length));
				}
				// With no manager, result code 16 goes to processResultOnError and the library is
				// never called.
				if (mCommunicationManager == null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							processResultOnError(16,
									MPosResultCode.getDescription(16));
						}
					});
					break;
				}
				// A non-zero return reports code 18 at once; on success nothing is posted here,
				// and the reply arrives later through the callback. msg.arg1 holds the timeout
				// from exchangeData.
				if (mCommunicationManager != null
						&& mCommunicationManager.exchangeData(
								(List<Byte>) msg.obj, msg.arg1,
								mCommunicationCallback) != 0) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							processResultOnError(18,
									MPosResultCode.getDescription(18));
						}
					});
				}
				break;

			case MESSAGE_TYPE_EXCHANGE_DUPLEX:
				byteastest = com.landicorp.robert.comm.util.StringUtil
						.ByteList2byteArray((List<Byte>) msg.obj);
				if (isShowLog) {
					Log.d(DEBUG_TAG,
							"Send Data 2 M35:"
									+ StringUtil.bytesToHexString(byteastest,
											byteastest.length));
				}
				// Duplex sends report failures only to sendListener, with 16 for no manager and 18
				// for a rejected send, and never to processResultOnError.
				if (mCommunicationManager == null) {
					if (sendListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								sendListener.sendFail(16);
							}
						});
					}
					break;
				}
				// This overload takes no callback, since replies come through the callback
				// registered at the duplex open; arg1 is the value 1 that send stores.
				if (mCommunicationManager.exchangeData((List<Byte>) msg.obj,
						msg.arg1) == 0) {
					if (sendListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								sendListener.sendSucc();
							}
						});
					}
				} else {
					if (sendListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								sendListener.sendFail(18);
							}
						});
					}
				}
				break;

			// Nothing is posted back here; cancelListener, stored by cancelTrade, is not called
			// anywhere in this class.
			case MESSAGE_TYPE_CANCELTRADE:
				if (mCommunicationManager != null) {
					mCommunicationManager.cancelExchange();
				}
				break;

			case MESSAGE_TYPE_DOWNLOAD:
				// The path travels in the Bundle because msg.obj already carries the
				// DownloadCallback; with no manager the request is dropped and the callback is
				// never called.
				String filepath = msg.getData().getString("filepath");
				if (mCommunicationManager != null) {
					mCommunicationManager.downLoad(filepath,
							(DownloadCallback) msg.obj);
				}
				break;
			}

		}
	}

	/**
	 * 中断打开连接的过程
	 */
	public void breakOpenProcess() {
		// Called directly on the caller's thread rather than queued, so it can interrupt an open
		// that is still blocking the worker thread.
		if (mCommunicationManager != null) {
			mCommunicationManager.breakOpenProcess();
		}
	}

	/**
	 * 请求取消当前数据交换
	 */
	public synchronized void cancelExchange() {
		Message message = Message.obtain();
		message.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_CANCELTRADE;
		// The message is dropped when there is no worker handler, that is before init or after
		// uninit.
		if (mCommunicationHandler != null) {
			mCommunicationHandler.sendMessage(message);
		}
	}

	/**
	 * Subclasses supply the packer; this class never calls it.
	 */
	protected abstract BasicPacker createInstructionPacker();

	public synchronized void cancelTrade(CancelTradeListener listener) {
		// Only stores the listener before queuing the cancel; this class never invokes it.
		this.cancelListener = listener;
		cancelExchange();
	}

	/**
	 * 关闭连接 异步方法，执行后会触发listener的closeSucc回调函数。
	 */
	public synchronized void closeDevice(CloseDeviceListener listener) {
		// The listener is stored before the message is queued, so the worker sees it when it posts
		// closeSucc.
		this.closeDeviceListener = listener;
		Message message = Message.obtain();
		message.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_CLOSE;
		mCommunicationHandler.sendMessage(message);
	}

	/**
	 * 与设备交换数据
	 * 
	 * @param sendData
	 * @param timeout
	 */
	protected void exchangeData(byte[] sendData, int timeout) {
		// Boxes each byte because both the worker handler and the library's exchangeData take
		// List<Byte>; for example {0x02, 0x00, 0x05} becomes a three-element list in the same
		// order.
		List<Byte> l = new ArrayList<Byte>();
		for (int i = 0; i < sendData.length; i++) {
			l.add(sendData[i]);
		}
		exchangeData(l, timeout);
	}

	private void exchangeData(List<Byte> data, final int timeout) {
		Message message = Message.obtain();
		message.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_EXCHANGE;
		message.obj = data;
		message.arg1 = timeout;

		// Returns as soon as the message is queued; the outcome comes back later through
		// processResultOn* on the main thread.
		mCommunicationHandler.sendMessage(message);
	}

	/**
	 * 处理错误结果<br/>
	 * 注意，该函数在主线程中调用<br/>
	 * 
	 * @param errorCode
	 * @param errorDescription
	 */
	protected abstract void processResultOnError(int errorCode,
			String errorDescription);

	/**
	 * Receives the data the callback's onProgress reposts, and so runs on the main thread.
	 */
	protected abstract void processResultOnProgress(byte[] packetBuffer);

	/**
	 * 终端有数据返回<br/>
	 * 注意，该函数在主线程中调用<br/>
	 */
	protected abstract void processResultOnReceive(byte[] rcvBuff);

	/**
	 * 数据发送成功<br/>
	 * 注意，该函数在主线程中调用<br/>
	 */
	protected abstract void processResultOnSendOK();

	/**
	 * 终端没有返回数据<br/>
	 * 注意，该函数在主线程中调用<br/>
	 */
	protected abstract void processResultOnTimeout();

	/**
	 * Catches only exceptions thrown while building the bytes or queuing the message, and reports
	 * them as code 22 at once on the caller's thread. Errors on the worker thread arrive later as
	 * 16 or 18.
	 */
	protected void request(AbstractPacket packet) {
		try {
			request(packet, DEFAULT_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			processResultOnError(22,
					MPosResultCode.getDescription(22));
		}
	}

	protected void request(AbstractPacket packet, int timeout) {
		// toBytes must produce the full frame, because no further framing is added before the
		// bytes reach exchangeData.
		byte[] sendData = packet.toBytes();
		exchangeData(sendData, timeout);
	}

	/** opendevice回调函数 */
	protected OpenDeviceListener openDeviceListener;
	/** closedevice回调函数 */
	protected CloseDeviceListener closeDeviceListener;

	/**
	 * 获取已配对的蓝牙设备
	 * 
	 * @return List<DeviceInfo>
	 */
	public ArrayList<DeviceInfo> getBondedDevices() {
		// Always asks for a Bluetooth manager, whatever channel is open, and leaves
		// mCommunicationManager unchanged.
		CommunicationManagerBase mCommunicationManagerBlue = CommunicationManagerBase
				.getInstance(DeviceCommunicationChannel.BLUETOOTH,
						getmContext());
		ArrayList<DeviceInfo> mList = mCommunicationManagerBlue
				.getBondedDevices();
		return mList;
	}

	/**
	 * These accessors give subclasses the shared state; the setters further down replace single
	 * fields without the rebuilding that init does.
	 */
	protected long getmCommandId() {
		return mCommandId;
	}

	protected CommunicationCallBackImp getmCommunicationCallback() {
		return mCommunicationCallback;
	}

	protected Handler getmCommunicationHandler() {
		return mCommunicationHandler;
	}

	protected HandlerThread getmCommunicationHandlerThread() {
		return mCommunicationHandlerThread;
	}

	protected CommunicationManagerBase getmCommunicationManager() {
		return mCommunicationManager;
	}

	public Context getmContext() {
		return mContext;
	}

	protected Handler getmMainHandler() {
		return mMainHandler;
	}

	public synchronized void init(Context context) {
		mContext = context;
		// The thread must be started before getLooper is called, because HandlerThread.getLooper
		// returns null for a thread that was never started. Each call to init builds a new thread,
		// callback and pair of handlers, and quits the previous thread once its queued messages
		// have run.
		if (mCommunicationHandlerThread != null) {
			mCommunicationHandlerThread.quitSafely();
		}
		mCommunicationHandlerThread = new HandlerThread(
				"CommunicationWithDeviceThread");
		mCommunicationHandlerThread.start();

		mCommunicationCallback = new CommunicationCallBackImp();
		mCommunicationHandler = new CommunicationWithDeviceHandler(
				mCommunicationHandlerThread.getLooper());

		// Bound to the main looper whatever thread calls init, which is why every processResultOn*
		// method runs on the main thread.
		mMainHandler = new Handler(Looper.getMainLooper());
		mCommandId = COMMAND_NONE;
		// Log记录
		Log.e("AbstractReader", CommunicationManagerBase.getLibVersion()); // 请在logcat中查看版本号
		// Sets the library's debug level to 0 on every init.
		CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
		MPosContext.setContext(context);
	}

	public boolean isConnected() {
		// Returns false until an openDevice call has been given a device; after that the library
		// reports the live state.
		if (mCommunicationManager == null) {
			return false;
		}
		return mCommunicationManager.isConnected();
	}

	/**
	 * The manager is chosen on the caller's thread from the device's channel before the message is
	 * queued. With a null device, msg.obj stays null and any earlier manager is reused.
	 */
	public synchronized void openDevice(DeviceInfo device,
			OpenDeviceListener listener) {

		// The posted runnables read this field when they run, so whichever listener is set at that
		// moment receives the result.
		this.openDeviceListener = listener;

		Message message = Message.obtain();
		message.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_OPEN;

		if (device != null) {
			mCommunicationManager = CommunicationManagerBase.getInstance(
					device.getDevChannel(), mContext);

			message.obj = device.getIdentifier();
		}
		mCommunicationHandler.sendMessage(message);
	}

	/**
	 * 打开设备连接
	 * 
	 * @param context
	 *            上下文
	 * @param device
	 *            设备信息，包含了设备ID、设备名称、设备类型和通道类型
	 * @param listener
	 *            回调函数
	 */
	public synchronized void openDevice(Context context, DeviceInfo device,
			OpenDeviceListener listener) {

		// init starts a fresh worker thread, and the old one finishes its queued messages before
		// quitting, so the open goes to the new thread.
		init(context);
		openDevice(device, listener);

	}

	/**
	 * 打开mpos连接（全双工方式）
	 * 
	 * @param mode
	 *            MODE_MASTERSLAVE 主从模式 MODE_DUPLEX 全双工模式
	 * @param device
	 * @param listener
	 */
	public synchronized void openDevice(CommunicationMode mode,
			DeviceInfo device, OpenDeviceListener listener) {
		this.openDeviceListener = listener;

		Message message = Message.obtain();
		// Any other mode, null included, leaves what at 0, the value an obtained Message starts
		// with. 0 equals MESSAGE_TYPE_OPEN, so such calls open in master-slave mode.
		if (CommunicationMode.MODE_MASTERSLAVE == mode) {
			message.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_OPEN;
		} else if (CommunicationMode.MODE_DUPLEX == mode) {
			message.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_OPEN_DUPLEX;
		}

		if (device != null) {
			// As in the two-argument form, the manager is replaced only when a device is given.
			mCommunicationManager = CommunicationManagerBase.getInstance(
					device.getDevChannel(), mContext);
			message.obj = device.getIdentifier();
		}
		mCommunicationHandler.sendMessage(message);
	}

	/**
	 * 全双工模式发送
	 * 
	 * @param sendData
	 */
	public void send(byte[] sendData, SendListener listener) {
		// Copies the bytes into a list in the same way as exchangeData, then routes them through
		// the duplex branch, which reports to sendListener.
		List<Byte> l = new ArrayList<Byte>();
		for (int i = 0; i < sendData.length; i++) {
			l.add(sendData[i]);
		}
		this.sendListener = listener;
		Message message = Message.obtain();
		message.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_EXCHANGE_DUPLEX;
		message.obj = l;
		// The fixed value 1 fills arg1, the slot the worker passes to the library's exchangeData
		// as its second argument.
		message.arg1 = 1;

		mCommunicationHandler.sendMessage(message);
	}
	/**
	 * Set by send before each queued message and read by the worker's posted runnables.
	 */
	protected SendListener sendListener;

	/**
	 * 是否打印Log
	 * 
	 * @param isShowLog
	 */
	public void setShowLog(boolean isShowLog) {
		this.isShowLog = isShowLog;
		// Also switches the Bluetooth layer's own logging on or off.
		BluetoothLog.setBluetoothLog(isShowLog);
	}

	protected void setmCommandId(long mCommandId) {
		this.mCommandId = mCommandId;
	}

	protected void setmCommunicationCallback(
			CommunicationCallBackImp mCommunicationCallback) {
		this.mCommunicationCallback = mCommunicationCallback;
	}

	protected void setmCommunicationHandler(Handler mCommunicationHandler) {
		this.mCommunicationHandler = mCommunicationHandler;
	}

	protected void setmCommunicationHandlerThread(
			HandlerThread mCommunicationHandlerThread) {
		this.mCommunicationHandlerThread = mCommunicationHandlerThread;
	}

	/**
	 * Setting the manager here skips getInstance; the worker reads the field when each message
	 * runs.
	 */
	protected void setmCommunicationManager(
			CommunicationManagerBase mCommunicationManager) {
		this.mCommunicationManager = mCommunicationManager;
	}

	protected void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	protected void setmMainHandler(Handler mMainHandler) {
		this.mMainHandler = mMainHandler;
	}

	/**
	 * 搜索连接
	 * 
	 * @param listener
	 *            回调函数
	 * @param searchBonded
	 *            是否搜索配对设备
	 * @param searchNew
	 *            是否搜索新设备
	 * @param timeout
	 *            搜索时间
	 */
	public synchronized void startSearchDev(DeviceSearchListener listener,
			boolean searchBonded, boolean searchNew, long timeout) {

		// A static library search that does not depend on an open device; it uses the context
		// saved by init.
		CommunicationManagerBase.searchDevices(listener, searchBonded,
				searchNew, timeout, mContext);
	}

	/**
	 * 手动停止搜索
	 */
	public synchronized void stopSearchDev() {
		// Static as well, so it works even when no device is open.
		CommunicationManagerBase.stopSearchDevices();
	}

	/**
	 * 卸载
	 */
	public synchronized void uninit() {
		// Quitting the looper discards messages still queued on the communication thread.
		// Afterwards cancelExchange and updateFirmware do nothing, while results from the
		// callback are dropped because mMainHandler is null.
		mCommunicationHandlerThread.getLooper().quit();
		// After this, init must run again before openDevice, closeDevice, request or send, which
		// use the handler directly. The manager and listener fields are left untouched, and the
		// device is not closed.
		mCommunicationHandler = null;
		mMainHandler = null;
		mContext = null;

	}

	/**
	 * 程序升级
	 * 
	 * @param filepath
	 * @param callback
	 */
	public void updateFirmware(String filepath, DownloadCallback callback) {
		Message msg = Message.obtain();
		msg.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_DOWNLOAD;
		msg.obj = callback;
		Bundle bundle = new Bundle();
		bundle.putString("filepath", filepath);
		msg.setData(bundle);

		// With no worker handler the request is dropped, and this class never calls the callback.
		if (mCommunicationHandler != null) {
			mCommunicationHandler.sendMessage(msg);
		}
	}

	/**
	 * 清屏<br/>
	 */
	protected ClearScreenListener clearScreenListener;
	/**
	 * 设置日期和时间<br/>
	 */
	protected SetDateTimeListener setDateTimeListener;
	/**
	 * 读取日期和时间<br/>
	 */
	protected GetDateTimeListener getDateTimeListener;
	/**
	 * This field and lightOffListener are declared with no comment; this class neither sets nor
	 * reads them.
	 */
	protected LightOnListener lightOnListener;
	protected LightOffListener lightOffListener;
	/**
	 * 打开背灯<br/>
	 */
	protected BackLightOnListener backLightOnListener;
	/**
	 * 关闭背灯<br/>
	 */
	protected BackLightOffListener backLightOffListener;
	/**
	 * 设置背灯级别<br/>
	 */
	protected SetBackLightLevelListener setBackLightLevelListener;
	/**
	 * 软件蜂鸣器<br/>
	 */
	protected BeepListener beepListener;

	/**
	 * 取设备信息<br/>
	 */
	protected GetDeviceInfoListener getDeviceInfoListener;
	/**
	 * 设置终端配置<br/>
	 */
	protected SetTerminalInfoListener setTerminalInfoListener;

	/**
	 * 打印数据<br/>
	 */
	protected PrintListener printListener;
	/**
	 * 获取打印机当前状态<br/>
	 */
	protected GetPrintStateListener getPrintStateListener;
	/**
	 * 读取M1卡预写数据<br/>
	 */
	protected ReadM1CardDataListener readM1CardDataListener;
	/**
	 * 向M1卡写预写数据<br/>
	 */
	protected WriteM1CardDataListener writeM1CardDataListener;
	/**
	 * 激活M1卡<br/>
	 */
	protected ActiveM1CardListener activeM1CardListener;
	/**
	 * 认证M1卡<br/>
	 */
	protected AuthM1CardListener authM1CardListener;
	/**
	 * 读取M1卡数据<br/>
	 */
	protected CopyDataFromM1CardListener copyDataFromM1CardListener;
	/**
	 * 写M1卡数据<br/>
	 */
	protected AddDataToM1CardListener addDataToM1CardListener;
	/**
	 * Like the other M1 card listeners, it is only declared here; any subclass that fires it must
	 * also set it.
	 */
	protected SubDataFromM1CardListener subDataFromM1CardListener;

	/**
	 * 设置用户数据<br/>
	 */
	protected SetUserDataListener setTraceNOListener;

	/**
	 * 获取用户数据<br/>
	 */
	protected GetUserDataListener getTraceNOListener;

	/**
	 * 输入PIN<br/>
	 */
	protected InputPinListener inputPinListener;
	/**
	 * 输入RSAPIN<br/>
	 */
	protected RequestRSAPinListener requestRSAPinListener;
	/**
	 * 获取卡号密文<br/>
	 */
	protected GetPANCipherListener getPANCipherListener;
	/**
	 * 获取卡号<br/>
	 */
	protected GetPANListener getPANListener;
	/**
	 * 计算MAC<br/>
	 */
	protected CalcMacListener calcMacListener;
	/**
	 * 下载主密钥<br/>
	 */
	protected LoadMasterKeyListener loadMasterKeyListener;

	/**
	 * 更新主密钥<br/>
	 */
	protected UpdateMasterKeyListener updateMasterKeyListener;

	/**
	 * 下载会话密钥<br/>
	 */
	protected LoadSessionKeyListener loadSessionKeyListener;
	/**
	 * 下载磁道密钥<br/>
	 */
	protected LoadTrackKeyListener loadTrackKeyListener;
	/**
	 * 下载二维码公钥<br/>
	 */
	protected LoadQrCodePublicKeyListener loadQrCodePublicKeyListener;
	/**
	 * 打包并加密数据<br/>
	 */
	protected PackAndEncDataListener packAndEncDataListener;
	/**
	 * 获取计价器数据<br/>
	 */
	protected GetTaximeterDataListener getTaximeterDataListener;
	
	/**
	 * 获取终端能力<br/>
	 */
	protected GetDeviceCapabilityListener getDeviceCapabilityListener;

	/**
	 * 创建二维码<br/>
	 */
	protected CreateQrCodeImageListener createQrCodeImageListener;
	/**
	 * 下载X509证书 <br/>
	 */
	protected LoadX509CrtListener loadX509CrtListener;
	/**
	 * 终端与服务端认证 <br/>
	 */
	protected AcquireTerminalAuthenDataListener acquireTerminalAuthenDataListener;
	/**
	 * Authentication, key-load and APDU listeners without comments; none of them is used within
	 * this class.
	 */
	protected DispatchServerAuthenDataListener dispatchServerAuthenDataListener;
	protected AcquireKeyLoadRequestDataListener acquireKeyLoadRequestDataListener;
	protected CreateKeyPairListtener createKeyPairListtener;
	protected GetRandomCodeListener getRandomCodeListener;
	protected GetCipherDataListener getCipherDataListener;
	protected SendAPDUListener sendAPDUListener;
	protected FinalSelectListener finalSelectListener;
	/**
	 * EMV交易流程<br/>
	 */
	protected EMVProcessListener eMVProcessListener;
	protected EMVCompleteListener eMVCompleteListener;
	protected EMVContinueTradeListener eMVContinueTradeListener;
	protected EMVStopListener eMVStopListener;
	protected GetSignatureDataListener getSignatureDataListener;

	protected ReadReversalListener readReversalListener;
	/**
	 * The only listener in this block that this class assigns, through cancelTrade.
	 */
	protected CancelTradeListener cancelListener;
	protected WaitingCardListener waitingCardListener;
	protected StartEmvTradeListener startEmvTradeListener;
	protected SetTLVListener setTLVListener;
	protected GetTrackDataPlainListener getTrackDataPlainListener;
	protected GetTrackDataCipherListener getTrackDataCipherListener;

	/** 加密PIN数据 */
	protected EncryptPinDataListener encryptPinDataListener;

	protected ClearAidsListener clearAidsListener;
	protected AddAidListener addAidListener;
	protected DeleteAidListener deleteAidListener;
	protected ClearPubKeysListener clearPubKeysListener;
	protected AddPubKeyListener addPubKeyListener;
	protected AddPubKeyCipherListener addPubKeyCipherListener;
	protected DeletePubKeyListener deletePubKeyListener;

	protected GetSignImageListener getSignImageListener;
	protected DisplayLinesListener displayLinesListener;

	protected ConfigDolListener configDolListener;
	protected GetDolDataListener getDolDataListener;
	protected ResetDeviceListener resetDeviceListener;
	protected GetDeviceElectricityListener getDeviceElectricityListener;
	protected WriteReversalListener writeReversalListener;
	protected ClearReversalListener clearReversalListener;

	protected TestCommunicationLinkListener testCommunicationLinkListener;
	protected QuerryKeyInfoListener querryKeyInfoListener;
	protected LoadMacKeyListener loadMacKeyListener;
	protected LoadPinKeyListener loadPinKeyListener;

	/** 得到按键 */
	protected GetDeviceKeyBoardListener keyBoardInputListener;

	protected PowerUpICCardListener powerUpICCardListener;
	protected PowerDownICCardListener powerDownICCardListener;
	protected PowerOffW1CardListener powerOffW1CardListener;
	protected CheckICCardOnListener checkICCardOnListener;
	protected SendCommandListnener sendCommandListnener;

	protected ClearScreenAndBackLightOffListener clearScreenAndBackLightOffListener;
	protected EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener;
	/**
	 * Unlike the fields around it, this field and getOfflineFlowNum have no Listener suffix in
	 * their names.
	 */
	protected DeleteAllOfflineFlowListener deleteAllOfflineFlow;
	protected GetOfflineFlowNumListener getOfflineFlowNum;
	protected ReadOfflineFlowListener readOfflineFlowListener;
	protected DeleteOfflineFlowListener deleteOfflineFlowListener;
	protected QpbocStartListener qpbocStartListener;
	protected WaitingCardUnplugListener waitingCardUnplugListener;
	/**
	 * The last of the per-operation listener fields; like most of them, it is only declared in
	 * this class.
	 */
	protected WaitForInputDataListener waitForInputDataListener;
}
