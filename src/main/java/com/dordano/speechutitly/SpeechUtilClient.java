/*
 * Binds to a speech-recognition service in the app's own package and exposes it to Unity as a
 * singleton. Init stores the app id and the target game object, binds, then blocks its thread
 * until the connection callback has linked a death handler, registered the listener and sent the
 * app id. Later calls forward over IPC and return a fallback when unbound or when the call throws
 * RemoteException. Service events come back through the listener as UnitySendMessage calls to the
 * stored game object.
 */
package com.dordano.speechutitly;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renravio.ipcclient.IpcInterfaceListener;
import com.renravio.ipcservice.IpcInterface;
import com.unity3d.player.UnityPlayer;

public class SpeechUtilClient {
	private static final String TAG = "SpeechUtilClient";
	
	/**
	 * Null until the first connection; every forwarding method checks it through isServiceAlive.
	 */
	private IpcInterface mService;
	/**
	 * Set by Init before binding and cleared by onServiceConnected; volatile so the waiting loop
	 * in Init sees the write made on the callback's thread.
	 */
	private volatile boolean mServiceConnecting;
	private String mGameObject;
	/**
	 * Read by onServiceConnected, so Init stores it before binding.
	 */
	private String mAppId;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IpcInterface.Stub.asInterface(service);			
			try {
				mService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
					
					@Override
					public void binderDied() {
						// Rebind to the service in this application's package when it dies
						SpeechUtilClient.getInstance().bindService(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getApplication().getPackageName());
					}
				}, 0);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			// The listener is registered before Init, so the client receives events from the
			// recognizer that Init creates.
			try {
				mService.setServiceListener(mServiceListener);
				mService.Init(mAppId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Cleared even when the remote calls above failed, which ends Init's wait; such
			// failures show only as printed stack traces.
			mServiceConnecting = false;
		}

		// Only logs; mService keeps its old reference, and rebinding happens in the death handler
		// above.
		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG, "onServiceDisconnected");
		}
	};

	private static SpeechUtilClient mInstance;

	private SpeechUtilClient() {

	}

	/**
	 * Lazily creates the single instance; the death handler also goes through it to rebind.
	 */
	public static SpeechUtilClient getInstance() {
		if (mInstance == null) {
			mInstance = new SpeechUtilClient();
		}
		return mInstance;
	}

	/**
	 * Checks only that a binder reference exists; a binder that has since died shows up as a
	 * RemoteException in the caller.
	 */
	private boolean isServiceAlive() {
		if (mService == null) {
			Log.e(TAG, "Service is not Alive!");
		}
		return mService != null;
	}

	public void Cancel() {
		if (!isServiceAlive()) {
			return;
		}
		try {
			mService.Cancel();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean CheckServiceInstalled() {
		if (!isServiceAlive()) {
			return false;
		}
		try {
			return mService.CheckServiceInstalled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String GetServiceUrl() {
		if (!isServiceAlive()) {
			return null;
		}
		try {
			return mService.GetServiceUrl();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Must run before the forwarding methods do anything; calling it again while connected resends
	 * the app id and updates the target game object.
	 */
	public void Init(String appId, String goName) {
		Log.i(TAG, "Init: appid="+appId + " goName="+goName);
		mAppId = appId;
		mGameObject = goName;
		if (mService != null) {
			// Already connected: no new connection callback will arrive, so send the app id now.
			try {
				mService.Init(appId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}
		mServiceConnecting = true;
		String packageName = UnityPlayer.currentActivity.getApplication().getPackageName();
		Log.d("Unity", "Init:  packageName:" + packageName);
		SpeechUtilClient.getInstance().bindService(UnityPlayer.currentActivity, packageName);
		// Wait for the service connection, giving up after about 500 sleeps of 10 ms
		int waitCount = 0;
		// An interrupted sleep is swallowed and not counted, so the loop keeps waiting; after a
		// timeout Init returns with mService possibly still null.
		while (mServiceConnecting) {
			try {
				Thread.sleep(10);
				waitCount++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (waitCount > 500) {
				Log.e(TAG, "Init time out!!!");
				break;
			}
		}
	}

	public void SetParameter(String key, String value) {
		if (!isServiceAlive()) {
			return;
		}
		try {
			mService.SetParameter(key, value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the service's start code, or -1 when unbound or when the call fails.
	 */
	public int Start() {
		if (!isServiceAlive()) {
			return -1;
		}
		try {
			return mService.Start();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;

	}

	public void Stop() {
		if (!isServiceAlive()) {
			return;
		}
		try {
			mService.Stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names the service class as an explicit component in the given package; BIND_AUTO_CREATE
	 * starts it if it is not running, and the result arrives through mServiceConnection.
	 */
	public void bindService(Context context, String packageName) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, "com.dordano.speechutitly.SpeechUtilService"));
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public boolean isListening() {
		if (!isServiceAlive()) {
			return false;
		}
		try {
			return mService.isListening();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String sendMessage(String msg) {
		if (!isServiceAlive()) {
			return null;
		}
		try {
			return mService.sendMessage(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Relays service events to Unity by sending to the game object named in Init, one Unity method
	 * per event.
	 */
	private final IpcInterfaceListener.Stub mServiceListener = new IpcInterfaceListener.Stub() {
		
		@Override
		public void onVolumeChanged(int volume) {
			UnityPlayer.UnitySendMessage(mGameObject, "onVolumeChanged", String.valueOf(volume));
		}
		
		@Override
		public void onResult(String result, boolean isLast) {
			// A final result is marked with a suffix, e.g. hi with isLast true becomes
			// hi-SpeakEnd.
			if (isLast) result+="-SpeakEnd";
			UnityPlayer.UnitySendMessage(mGameObject, "OnResult", result);
		}
		
		@Override
		public void onError(String error) {
			UnityPlayer.UnitySendMessage(mGameObject, "OnError", error);
		}
		
		@Override
		public void onEndOfSpeech() {
			UnityPlayer.UnitySendMessage(mGameObject, "OnEnd", "");
		}
		
		@Override
		public void onBeginOfSpeech() {
			UnityPlayer.UnitySendMessage(mGameObject, "OnBegin", "");
		}

		// Called when sendMessage reaches the service; the content is ignored.
		@Override
		public void onReceiveMessage(String content) {
			
		}
	};
}
