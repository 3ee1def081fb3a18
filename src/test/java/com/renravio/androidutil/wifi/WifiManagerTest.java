/*
 * Exercises the static WifiManager wrapper against Robolectric's shadow of the system WifiManager.
 * After init(app), the test turns Wi-Fi off and on, scans, saves a network, reads the scan list
 * and the connection as JSON, and forgets the network. The test uses the shadow both to plant scan
 * results and connection info and to read back the saved configurations. The network is saved
 * before the list is read, so the isEverConnected and networkId fields can be matched against it.
 */
package com.renravio.androidutil.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerTest {

    /**
     * Fills only the four fields that the JSON output is checked against.
     */
    private static ScanResult scan(String ssid, String bssid, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void openScanListAddInfoAndForgetThroughTheSystemWifiService() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiManager system = app.getSystemService(android.net.wifi.WifiManager.class);
        ShadowWifiManager shadow = shadowOf(system);
        // init is called before any other wrapper method; it hands the wrapper the context it
        // uses.
        WifiManager.init(app);

        WifiManager.CloseWifi();
        assertEquals(android.net.wifi.WifiManager.WIFI_STATE_DISABLED, WifiManager.GetWifiState());
        WifiManager.OpenWifi();
        assertEquals(android.net.wifi.WifiManager.WIFI_STATE_ENABLED, WifiManager.GetWifiState());

        WifiManager.StartScan();
        // The results are set after StartScan, and GetWiFiList reads them later, so this list is
        // what it sees.
        shadow.setScanResults(Arrays.asList(
                scan("Office", "00:11:22:33:44:55", -48, "[WPA2-PSK-CCMP][ESS]"),
                scan("Lobby", "66:77:88:99:aa:bb", -71, "[ESS]")));
        assertTrue(WifiManager.AddWifiConnect("Office", "s3cret-pass", "[WPA2-PSK-CCMP][ESS]"));
        List<WifiConfiguration> saved = system.getConfiguredNetworks();
        assertEquals(1, saved.size());
        // The passphrase is stored wrapped in double quotes, the form WifiConfiguration uses for
        // an ASCII pre-shared key.
        assertEquals("\"s3cret-pass\"", saved.get(0).preSharedKey);
        int officeId = saved.get(0).networkId;

        // The JSON array keeps the order of the scan results: Office at index 0, Lobby at index 1.
        JSONArray list = new JSONArray(WifiManager.GetWiFiList());
        JSONObject office = list.getJSONObject(0);
        assertEquals("Office", office.getString("SSID"));
        assertEquals(-48, office.getInt("level"));
        // Office matches the saved configuration, so it is marked as connected before and carries
        // the saved id. Lobby has no configuration, so it gets false and -1.
        assertTrue(office.getBoolean("isEverConnected"));
        assertEquals(officeId, office.getInt("networkId"));
        JSONObject lobby = list.getJSONObject(1);
        assertEquals("[ESS]", lobby.getString("capabilities"));
        assertFalse(lobby.getBoolean("isEverConnected"));
        assertEquals(-1, lobby.getInt("networkId"));

        assertEquals("{}", WifiManager.GetWifiInfo()); // not connected yet
        android.net.wifi.WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("Office");
        shadowOf(connection).setBSSID("00:11:22:33:44:55");
        shadowOf(connection).setRssi(-50);
        shadowOf(connection).setNetworkId(officeId);
        shadow.setConnectionInfo(connection);
        // Once connection info is set on the shadow, GetWifiInfo returns a populated object
        // instead of "{}".
        JSONObject info = new JSONObject(WifiManager.GetWifiInfo());
        assertEquals("Office", info.getString("SSID"));
        assertEquals(-50, info.getInt("level"));
        // capabilities is never set on the WifiInfo, so the wrapper must take it from the Office
        // entry it already holds.
        assertEquals("[WPA2-PSK-CCMP][ESS]", info.getString("capabilities"));
        assertEquals(officeId, info.getInt("networkId"));

        // Passing both the SSID and the id removes the saved entry, which leaves no configured
        // networks.
        WifiManager.ForgetWifiConfiguration("Office", officeId);
        assertTrue(system.getConfiguredNetworks().isEmpty());
    }
}
