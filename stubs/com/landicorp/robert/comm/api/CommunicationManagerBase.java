// Stand-in for the card reader's communication library (no registry serves it). The link does
// not reach a real reader: every frame goes to the simulated reader
// com.landicorp.robert.comm.sim.SimulatedReader, whose replies come back on a background thread,
// one onReceive call per frame, as a device's would.
package com.landicorp.robert.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.sim.SimulatedReader;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommunicationManagerBase {

	public enum CommunicationMode {
		MODE_MASTERSLAVE, MODE_DUPLEX
	}

	public enum DeviceCommunicationChannel {
		BLUETOOTH, AUDIOJACK
	}

	/** Handed to searchDevices by the caller; the stand-in knows only bonded readers. */
	public interface DeviceSearchListener {
	}

	/** The library's log control. */
	public static final class LogCtrl {
		private volatile int debugLevel;

		public void setDebugLevel(int level) {
			debugLevel = level;
		}
	}

	/** Error codes given to DownloadCallback.onDownloadError. */
	public static final int DOWNLOAD_ERROR_NOT_CONNECTED = 1;
	public static final int DOWNLOAD_ERROR_FILE = 2;
	public static final int DOWNLOAD_ERROR_REFUSED = 3;

	private static final LogCtrl LOG_CTRL = new LogCtrl();
	private static final Map<DeviceCommunicationChannel, CommunicationManagerBase> INSTANCES =
			new EnumMap<DeviceCommunicationChannel, CommunicationManagerBase>(DeviceCommunicationChannel.class);

	private final DeviceCommunicationChannel mChannel;
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SimulatedReaderLink");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean mConnected;
	private volatile CommunicationCallBack mDuplexCallback;

	private CommunicationManagerBase(DeviceCommunicationChannel channel) {
		mChannel = channel;
	}

	public static synchronized CommunicationManagerBase getInstance(DeviceCommunicationChannel channel,
			Context context) {
		DeviceCommunicationChannel key = channel == null ? DeviceCommunicationChannel.BLUETOOTH : channel;
		CommunicationManagerBase manager = INSTANCES.get(key);
		if (manager == null) {
			manager = new CommunicationManagerBase(key);
			INSTANCES.put(key, manager);
		}
		return manager;
	}

	public static String getLibVersion() {
		return "simulated-comm 1.0";
	}

	public static LogCtrl getLogCtrl() {
		return LOG_CTRL;
	}

	/** No radio to scan: nothing beyond the bonded readers (getBondedDevices) is found. */
	public static void searchDevices(DeviceSearchListener listener, boolean searchBonded, boolean searchNew,
			long timeout, Context context) {
	}

	public static void stopSearchDevices() {
	}

	/** Master-slave open: 0 when the simulated reader answers at that address. */
	public int openDevice(String identifier) {
		mConnected = SimulatedReader.get().knows(mChannel == DeviceCommunicationChannel.AUDIOJACK, identifier);
		return mConnected ? 0 : -1;
	}

	public int openDevice(String identifier, CommunicationCallBack callback, CommunicationMode mode) {
		int ret = openDevice(identifier);
		if (ret == 0 && mode == CommunicationMode.MODE_DUPLEX) {
			mDuplexCallback = callback;
			SimulatedReader.get().attach(this::deliverUnsolicited);
		}
		return ret;
	}

	private void deliverUnsolicited(byte[] frame) {
		CommunicationCallBack cb = mDuplexCallback;
		if (mConnected && cb != null) {
			cb.onReceive(frame);
		}
	}

	public void closeDevice() {
		mConnected = false;
		mDuplexCallback = null;
		SimulatedReader.get().attach(null);
	}

	public void breakOpenProcess() {
		// Opening completes at once, so there is nothing in progress to break.
	}

	public boolean isConnected() {
		return mConnected;
	}

	public ArrayList<DeviceInfo> getBondedDevices() {
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		for (String address : SimulatedReader.get().bondedAddresses()) {
			DeviceInfo info = new DeviceInfo();
			info.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
			info.setIdentifier(address);
			list.add(info);
		}
		return list;
	}

	/** Sends a frame; the reader's reply, or onTimeout when none comes in time, goes to callback. */
	public int exchangeData(List<Byte> data, int timeoutMs, final CommunicationCallBack callback) {
		if (!mConnected || data == null || callback == null) {
			return -1;
		}
		final byte[] frame = StringUtil.ByteList2byteArray(data);
		final long ticket = SimulatedReader.get().submit();
		mWorker.execute(() -> {
			callback.onSendOK();
			byte[] reply = SimulatedReader.get().process(ticket, frame, timeoutMs, callback::onProgress);
			if (BluetoothLog.isEnabled() || LOG_CTRL.debugLevel > 0) {
				Log.d("SimulatedLink", "sent " + frame.length + " bytes, reply "
						+ (reply == null ? "none" : reply.length + " bytes"));
			}
			if (reply == null) {
				callback.onTimeout();
			} else if (reply.length > 0 && mConnected) {
				callback.onReceive(reply);
			}
		});
		return 0;
	}

	/** Duplex send: any answer comes through the callback registered at open. */
	public int exchangeData(List<Byte> data, int timeoutMs) {
		final CommunicationCallBack cb = mDuplexCallback;
		if (!mConnected || cb == null || data == null) {
			return -1;
		}
		final byte[] frame = StringUtil.ByteList2byteArray(data);
		if (frame.length > 0 && frame[0] == 0x01) {
			// A POS (8583) frame is taken in at once and answered by nothing.
			SimulatedReader.get().process(0, frame, timeoutMs, null);
			return 0;
		}
		final long ticket = SimulatedReader.get().submit();
		mWorker.execute(() -> {
			byte[] reply = SimulatedReader.get().process(ticket, frame, timeoutMs, cb::onProgress);
			if (reply != null && reply.length > 0 && mConnected) {
				cb.onReceive(reply);
			}
		});
		return 0;
	}

	/** Stops a command that waits on the reader (card, keys); the reader answers it as cancelled. */
	public void cancelExchange() {
		SimulatedReader.get().cancel();
	}

	/** Writes a firmware file to the reader in blocks, reporting progress, then completion. */
	public void downLoad(final String filePath, final DownloadCallback callback) {
		mWorker.execute(() -> {
			if (!mConnected) {
				callback.onDownloadError(DOWNLOAD_ERROR_NOT_CONNECTED);
				return;
			}
			File file = filePath == null ? null : new File(filePath);
			if (file == null || !file.isFile()) {
				callback.onDownloadError(DOWNLOAD_ERROR_FILE);
				return;
			}
			int total = (int) file.length();
			int written = 0;
			byte[] block = new byte[1024];
			SimulatedReader reader = SimulatedReader.get();
			try (InputStream in = new FileInputStream(file)) {
				if (!reader.beginFirmware(total)) {
					callback.onDownloadError(DOWNLOAD_ERROR_REFUSED);
					return;
				}
				int n;
				while ((n = in.read(block)) > 0) {
					reader.writeFirmware(block, n);
					written += n;
					callback.onDownloadProgress(total, written);
				}
			} catch (IOException e) {
				callback.onDownloadError(DOWNLOAD_ERROR_FILE);
				return;
			}
			if (reader.endFirmware()) {
				callback.onDownloadComplete();
			} else {
				callback.onDownloadError(DOWNLOAD_ERROR_REFUSED);
			}
		});
	}
}
