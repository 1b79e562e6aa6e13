package com.torrinia.freewifi.util.wifi;

import static com.torrinia.freewifi.util.wifi.WifiUtilTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.torrinia.freewifi.ServerJobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiListAdapterTest extends ServerJobs {

    private WifiListAdapter adapter;

    static List<WifiGroup> scan() {
        return new ArrayList<>(Arrays.asList(group("A", "a", "[ESS]", -40), group("B", "b", "[WPA]", -60),
                group("C", "c", "[ESS]", -80)));
    }

    @Before
    public void setUp() {
        adapter = new WifiListAdapter(RuntimeEnvironment.getApplication());
        adapter.setWifiGroup(scan());
    }

    private WifiGroup get(String ssid) {
        return adapter.getWifiGroupBySsid(ssid);
    }

    @Test
    public void connectingAndConnectedMarksMoveAndSort() {
        adapter.onConnecting("B");
        adapter.onConnecting("C");
        assertFalse(get("B").isTarget());
        assertTrue(get("C").isTarget());
        assertEquals("C", ((WifiGroup) adapter.getItem(0)).getSsid());

        adapter.onConnected("C");
        assertFalse(get("C").isTarget());
        assertTrue(get("C").isConnected());

        adapter.onConnected("B");
        assertFalse(get("C").isConnected());
        assertTrue(get("B").isConnected());
        assertEquals("B", ((WifiGroup) adapter.getItem(0)).getSsid());

        adapter.onDisconnected("B");
        assertFalse(get("B").isConnected());
        assertEquals("A", ((WifiGroup) adapter.getItem(0)).getSsid());
    }

    @Test
    public void failedConnectClearsTheTarget() {
        adapter.onConnected("A");
        adapter.onConnecting("C");
        adapter.onDisconnected("C");
        assertFalse(get("C").isTarget());
    }

    @Test
    public void newScanKeepsMarksAndPasswordsAndPadsTheList() {
        adapter.onConnected("B");
        adapter.refreshWifiPassword(Collections.singletonMap("B", "pw"));
        adapter.setWifiGroup(scan());
        assertTrue(get("B").isConnected());
        assertEquals("pw", get("B").getPassword());
        assertEquals(7, adapter.getCount());
        assertNull(adapter.getItem(3));
        assertEquals("B", ((WifiGroup) adapter.getItem(7)).getSsid());
        assertEquals("A", adapter.getNextWifiGroupBySsid("B").getSsid());
        assertNull(adapter.getNextWifiGroupBySsid("C"));
    }
}
