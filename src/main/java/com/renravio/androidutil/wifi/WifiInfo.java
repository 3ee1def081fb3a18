package com.renravio.androidutil.wifi;

/**
 * One Wi-Fi network as reported to Unity: a scan result joined with its saved configuration, if
 * any. networkId is -1 for a network that was never saved.
 */
public class WifiInfo {
    private final String SSID;
    private final String BSSID;
    private final int level;
    private final String capabilities;
    private final boolean everConnected;
    private final int networkId;

    public WifiInfo(String ssid, String bssid, int level, String capabilities, boolean everConnected, int networkId) {
        this.SSID = ssid;
        this.BSSID = bssid;
        this.level = level;
        this.capabilities = capabilities;
        this.everConnected = everConnected;
        this.networkId = networkId;
    }

    public String getSSID() {
        return SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public int getLevel() {
        return level;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public boolean isEverConnected() {
        return everConnected;
    }

    public int getNetworkId() {
        return networkId;
    }
}
