/*
 * Static entry points for Unity that forward each call to the SpeechUtilClient singleton, so
 * callers need no instance. Init must run first: until the binding completes, the other calls
 * return false, null or -1, or do nothing.
 */
package com.dordano.speechutitly;

public class SpeechUtitly {
	private static final String TAG = "SpeechUtitly";
	
	public static boolean CheckServiceInstalled() {
		return SpeechUtilClient.getInstance().CheckServiceInstalled();
	}
	public static String GetServiceUrl() {
		return SpeechUtilClient.getInstance().GetServiceUrl();
	}
	public static void Cancel() {
		SpeechUtilClient.getInstance().Cancel();
	}
	public static void Init(String appId, String goName) {
		SpeechUtilClient.getInstance().Init(appId, goName);
	}
	public static boolean isListening() {
		return SpeechUtilClient.getInstance().isListening();
	}
	public static void SetParameter(String key, String value) {
		SpeechUtilClient.getInstance().SetParameter(key, value);
	}
	public static int Start() {
		return SpeechUtilClient.getInstance().Start();
	}
	public static void Stop() {
		SpeechUtilClient.getInstance().Stop();
	}
}
