package com.torrinia.freewifi.util.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.torrinia.freewifi.ServerJobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest extends ServerJobs implements WifiStatusListener {

    private final List<String> statuses = new ArrayList<>();
    private final List<List<WifiGroup>> scans = new ArrayList<>();
    private Application app;
    private WifiManager wifiManager;
    private WifiHelper helper;

    @Override
    public void onWifiStatusChanged(WifiStatus oldStatus, WifiStatus newStatus) {
        statuses.add(newStatus.toString());
    }

    @Override
    public void onGetScanResult(List<WifiGroup> result) {
        scans.add(result);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        helper = new WifiHelper(app, this, false);
    }

    private boolean connect(String capabilities, String password) {
        WifiGroup group = WifiUtilTest.group("Net", "b", capabilities, -50);
        group.setPassword(password);
        return helper.connect(group);
    }

    @Test
    public void onlyRequestedScansAreDeliveredGroupedWithTheConnectedFlag() {
        ScanResult home = scan("Home", "h", "[ESS]", -50);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Other", "o", "[ESS]", -50), home, home));
        connectedTo("Home");
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(scans.isEmpty());

        helper.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scans.size());
        assertEquals(2, scans.get(0).size());
        assertEquals("Home", scans.get(0).get(0).getSsid());
        assertTrue(scans.get(0).get(0).isConnected());
    }

    @Test
    public void connectNeedsAPasswordOnlyWhenEncrypted() {
        assertFalse(connect("[WPA2-PSK]", null));
        assertTrue(statuses.isEmpty());
        assertTrue(connect("[ESS]", null));
        assertEquals(Arrays.asList("CONNECTING(Net)"), statuses);
    }

    @Test
    public void broadcastsDriveTheStatus() {
        connect("[WPA2-PSK]", "pw");
        supplicant(SupplicantState.FOUR_WAY_HANDSHAKE, 0);
        connectedTo("Net");
        supplicant(SupplicantState.COMPLETED, 0);
        assertEquals("Net", helper.getConnectedSsid());
        supplicant(SupplicantState.DISCONNECTED, 0);
        network(NetworkInfo.State.DISCONNECTED);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(Arrays.asList("CONNECTING(Net)", "CONNECTED(Net)", "DISCONNECTED(null)"), statuses);
    }

    @Test
    public void aDisconnectWhileConnectingIsAFailure() {
        connect("[WPA2-PSK]", "wrong");
        network(NetworkInfo.State.DISCONNECTED);
        supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        connect("[WPA2-PSK]", "pw");
        supplicant(SupplicantState.DISCONNECTED, 0);
        assertEquals(Arrays.asList("CONNECTING(Net)", "DISCONNECTED_AUTH_FAIL(Net)", "CONNECTING(Net)",
                "DISCONNECTED(Net)"), statuses);
    }
}
