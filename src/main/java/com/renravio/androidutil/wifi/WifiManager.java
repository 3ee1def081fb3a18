/*
 * Exposes Wi-Fi control as static methods that forward to a shared WifiUtil instance, and turns
 * scan results and the current connection into JSON strings. init must run first; otherwise mUtil
 * is null and the forwarding calls throw NullPointerException. Both JSON getters build their
 * objects with toJson, so every entry carries the same six keys.
 */
package com.renravio.androidutil.wifi;

import android.content.Context;

import com.renravio.androidutil.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiManager {

    private static final String TAG = "WifiManager";
    /**
     * Shared by all static methods; calling init again replaces it with whatever
     * WifiUtil.getInstance returns.
     */
    private static WifiUtil mUtil;

    class MyWifiInfos {
        public List<WifiInfo> wifiInfos = new ArrayList<>();
    }

    public static void init(Context context) {
        mUtil = WifiUtil.getInstance(context);
    }

    public static void AcquireWifiLock() {
        mUtil.acquireWifiLock();
    }

    public static boolean AddWifiConnect(String SSID, String Password, String SecType) {
        return mUtil.addWifiConnect(SSID, Password, SecType);
    }

    public static void CloseWifi() {
        mUtil.closeWifi();
    }

    public static void CreateWifiLock(String SSID) {
        mUtil.createWifiLock(SSID);
    }

    public static void DisconnectWifi(int i) {
        mUtil.disconnectWifi(i);
    }

    public static void EnableNetwork(int i) {
        mUtil.enableNetwork(i);
    }

    public static void ForgetWifiConfiguration(String ssid, int configurationId) {
        mUtil.deleteNetworkConfiguration(ssid, configurationId);
    }

    /**
     * A null list yields "[]"; otherwise each WifiInfo becomes one object, e.g. two scan results
     * give a two-element array, which is logged before it is returned.
     */
    public static String GetWiFiList() {
        List<WifiInfo> wifiList = mUtil.getWifiList();
        if (wifiList == null) {
            return "[]";
        }
        JSONArray jsonArray = new JSONArray();
        for (WifiInfo wifiInfo : wifiList) {
            jsonArray.put(toJson(wifiInfo));
        }
        Logger.debug(TAG, "getWifiList: " + jsonArray);
        return jsonArray.toString();
    }

    public static String GetWifiInfo() {
        WifiInfo wifiInfo = mUtil.getWifiInfo();
        // Not connected: an empty object, as GetWiFiList gives an empty array.
        if (wifiInfo == null) {
            return "{}";
        }
        return toJson(wifiInfo).toString();
    }

    /**
     * Passes WifiUtil's state code through unchanged.
     */
    public static int GetWifiState() {
        return mUtil.getWifiState();
    }

    public static void OpenWifi() {
        mUtil.openWifi();
    }

    public static void ReleaseWifiLock() {
        mUtil.releaseWifiLock();
    }

    public static void StartScan() {
        mUtil.startScan();
    }

    /**
     * A JSONException leaves the object partly filled and still returns it; null input returns
     * null.
     */
    private static JSONObject toJson(WifiInfo info) {
        if (info != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("SSID", info.getSSID());
                json.put("BSSID", info.getBSSID());
                json.put("level", info.getLevel());
                json.put("capabilities", info.getCapabilities());
                json.put("isEverConnected", info.isEverConnected());
                json.put("networkId", info.getNetworkId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        return null;
    }


}
