/*
 * Hosts a speech recognizer behind an IPC binder. Each bind gets a new stub, but the recognizer is
 * static and the client listener is a service field, so all stubs share them. Init creates the SDK
 * utility and the recognizer, Start begins listening with mRecognizerListener, and that listener
 * relays each recognition event to the registered client. Events are dropped when no client is
 * registered, and any RemoteException is printed and swallowed.
 */
package com.dordano.speechutitly;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.renravio.ipcclient.IpcInterfaceListener;
import com.renravio.ipcservice.IpcInterface;

public class SpeechUtilService extends Service  {
	private static final String TAG = "SpeechUtilService";
	/**
	 * Set by setServiceListener; each registration replaces the previous one.
	 */
	private IpcInterfaceListener mClientListener;
	/**
	 * Static and null until Init runs or when creating it fails; the other stub methods then do
	 * nothing, and Start returns ERROR_ENGINE_INIT_FAIL.
	 */
	private static SpeechRecognizer mIat;


	private class IpcServiceImp extends IpcInterface.Stub {
		
		@Override
		public void Cancel() {
			if (mIat != null)
				mIat.cancel();
		}

		@Override
		public boolean CheckServiceInstalled() {
			return SpeechUtility.getUtility().checkServiceInstalled();
		}

		@Override
		public String GetServiceUrl() {
			return SpeechUtility.getUtility().getComponentUrl();
		}

		@Override
		public void Init(String appId) {
			Log.i(TAG, "Init: appid="+appId);
			// The SDK takes a parameter string, e.g. app id abc gives appid=abc. A null result is
			// only logged, and the recognizer is still created.
			if (SpeechUtility.createUtility(SpeechUtilService.this, "appid=" + appId) == null) {
				Log.e(TAG, "Init: SpeechUtility.createUtility return null!!");
			}
			mIat = SpeechRecognizer.createRecognizer(SpeechUtilService.this, null);
			if (mIat == null) {
				Log.e(TAG, "SpeechRecognizer.createRecognizer return null");
			}
		}

		@Override
		public void SetParameter(String key, String value) {
			if (mIat == null) {
				Log.e(TAG, "SetParameter: recognizer not created");
				return;
			}
			mIat.setParameter(key, value);
		}

		@Override
		public int Start() {
			if (mIat == null) {
				Log.e(TAG, "Start: recognizer not created");
				return ErrorCode.ERROR_ENGINE_INIT_FAIL;
			}
			// Returns the SDK's code from startListening; recognition events then go to
			// mRecognizerListener.
			return mIat.startListening(mRecognizerListener);
		}

		@Override
		public void Stop() {
			if (mIat != null)
				mIat.stopListening();
		}
		
		@Override
		public boolean isListening() {
			return mIat != null && mIat.isListening();
		}
		
		/**
		 * Forwards the text to the registered listener's onReceiveMessage and returns it unchanged
		 * to the caller.
		 */
		@Override
		public String sendMessage(String msg) throws RemoteException {
			Log.i(TAG, "sendMessage: "+msg);
			if (mClientListener != null)
				mClientListener.onReceiveMessage(msg);
			return msg;
		}
		
		@Override
		public void setServiceListener(IpcInterfaceListener mListener)
				throws RemoteException {
			mClientListener = mListener;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IpcServiceImp();
	}
	
	/**
	 * Each callback forwards to mClientListener only when one is set; onEvent is ignored.
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			if (mClientListener != null) {
				try {
					mClientListener.onBeginOfSpeech();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onEndOfSpeech() {
			if (mClientListener != null) {
				try {
					mClientListener.onEndOfSpeech();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			if (mClientListener != null) {
				try {
					// Only the plain description string crosses the binder, not the error object.
					mClientListener.onError(error.getPlainDescription(true));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			if (mClientListener != null) {
				try {
					mClientListener.onResult(results.getResultString(), isLast);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			if (mClientListener != null) {
				try {
					mClientListener.onVolumeChanged(volume);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	};
}
