/*
 * Wraps the system Wi-Fi service as one shared instance with one Wi-Fi lock. Scan results are
 * joined with saved configurations by SSID to build the WifiInfo values handed to callers. Saved
 * configurations hold the SSID in quotes, so every lookup quotes the bare SSID first, and the
 * connected network's SSID is unquoted before it is returned. Connecting either updates the saved
 * entry for that SSID or adds a new one, then enables it. The lock must be created with
 * createWifiLock before acquire or release have any effect.
 */
package com.renravio.androidutil.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared wrapper over the system Wi-Fi service and one Wi-Fi lock. Saved configurations keep
 * the SSID in quotes, as the platform stores it; the SSIDs handed out are bare.
 */
public class WifiUtil {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WifiUtil mInstance;
    private final android.net.wifi.WifiManager mWifiManager;
    private android.net.wifi.WifiManager.WifiLock mWifiLock;

    private WifiUtil(Context context) {
        // Only the application context is used, so the singleton does not keep hold of whatever
        // context was passed in.
        mWifiManager = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronized so that two first calls cannot build two instances; the context of any later
     * call is ignored.
     */
    public static synchronized WifiUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WifiUtil(context);
        }
        return mInstance;
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    public int getWifiState() {
        return mWifiManager.getWifiState();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * Each call replaces the lock field; acquireWifiLock and releaseWifiLock act on the most
     * recent lock.
     */
    public void createWifiLock(String tag) {
        mWifiLock = mWifiManager.createWifiLock(tag);
    }

    public void acquireWifiLock() {
        if (mWifiLock != null) {
            mWifiLock.acquire();
        }
    }

    public void releaseWifiLock() {
        // Release happens only while the lock is held, so calling this again, or calling it before
        // acquiring, does nothing.
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * The last scan's networks with a name, each joined with its saved configuration; null when
     * no scan results are available.
     */
    public List<WifiInfo> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        List<WifiInfo> list = new ArrayList<>();
        for (ScanResult result : results) {
            // Networks with no name, such as hidden ones, are left out of the list.
            if (result.SSID == null || result.SSID.isEmpty()) {
                continue;
            }
            // The configured networks are read again for every scan result. A result with no saved
            // entry gets everConnected false and networkId -1.
            WifiConfiguration config = findConfiguration(result.SSID);
            list.add(new WifiInfo(result.SSID, result.BSSID, result.level, result.capabilities,
                    config != null, config != null ? config.networkId : -1));
        }
        return list;
    }

    /**
     * The network currently connected, or null when there is none.
     */
    public WifiInfo getWifiInfo() {
        android.net.wifi.WifiInfo info = mWifiManager.getConnectionInfo();
        // A network id of -1 means there is no current connection.
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        String ssid = unquote(info.getSSID());
        String capabilities = "";
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The loop does not stop at the first match, so the last scan result with the
                // connected BSSID supplies the capabilities. With no match, capabilities stays "".
                if (result.BSSID != null && result.BSSID.equals(info.getBSSID())) {
                    capabilities = result.capabilities;
                }
            }
        }
        return new WifiInfo(ssid, info.getBSSID(), info.getRssi(), capabilities, true, info.getNetworkId());
    }

    /**
     * Saves the network and connects to it. secType is matched like a scan result's capabilities:
     * WEP, WPA/PSK, or anything else for an open network.
     */
    public boolean addWifiConnect(String ssid, String pwd, String secType) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        // A null secType is treated as an open network.
        String type = secType == null ? "" : secType.toUpperCase();
        // WEP is tested first. For example, "[WPA2-PSK-CCMP][ESS]" contains no "WEP" but does
        // contain "WPA", so the WPA branch sets preSharedKey.
        if (type.contains("WEP")) {
            config.wepKeys[0] = quote(pwd);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type.contains("WPA") || type.contains("PSK")) {
            config.preSharedKey = quote(pwd);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // Reusing the saved entry's networkId makes this an update, so connecting twice to one
        // SSID does not store two entries.
        WifiConfiguration saved = findConfiguration(ssid);
        int netId;
        if (saved != null) {
            config.networkId = saved.networkId;
            netId = mWifiManager.updateNetwork(config);
        } else {
            netId = mWifiManager.addNetwork(config);
        }
        // enableNetwork is skipped when add or update returned -1. Its true argument asks the
        // system to disable other networks while connecting to this one.
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    public void disconnectWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    public void enableNetwork(int netId) {
        mWifiManager.enableNetwork(netId, true);
    }

    /**
     * Forgets the saved network with this id, or, when no saved network has it, the one with this
     * SSID.
     */
    public void deleteNetworkConfiguration(String ssid, int id) {
        WifiConfiguration config = null;
        // The id match wins over the SSID fallback; if several entries match, the last one is
        // used.
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (c.networkId == id) {
                    config = c;
                }
            }
        }
        if (config == null) {
            config = findConfiguration(ssid);
        }
        if (config != null) {
            mWifiManager.removeNetwork(config.networkId);
            // Persists the removal of the saved network.
            mWifiManager.saveConfiguration();
        }
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are stored quoted, so "Home" matches a saved SSID of "\"Home\"".
                if (quote(ssid).equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    private static String unquote(String s) {
        // A lone quote character has length 1 and is returned unchanged, while "\"\"" becomes "".
        if (s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
