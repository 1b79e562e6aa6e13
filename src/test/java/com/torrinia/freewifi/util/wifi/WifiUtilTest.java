package com.torrinia.freewifi.util.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import com.torrinia.freewifi.ServerJobs;
import com.torrinia.freewifi.util.wifi.WifiGroup.CipherType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilTest extends ServerJobs {

    static WifiGroup group(String ssid, String bssid, String capabilities, int level) {
        return WifiUtil.transform(scan(ssid, bssid, capabilities, level));
    }

    static CipherType cipher(String capabilities) {
        return group("x", "b", capabilities, -50).getWifiList().get(0).getCipherType();
    }

    @Test
    public void transformReadsCipherFromCapabilities() {
        assertEquals(CipherType.WPA, cipher("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(CipherType.WPA, cipher("[wpa][WEP]"));
        assertEquals(CipherType.WEP, cipher("[WEP][ESS]"));
        assertEquals(CipherType.NONE, cipher("[ESS]"));
        assertNull(cipher(""));
        WifiGroup quoted = group("\"Home\"", "b", "[ESS]", -61);
        assertEquals("Home", quoted.getSsid());
        assertEquals(-61, quoted.getMaxRssi());
    }

    @Test
    public void parseSsidStripsQuotes() {
        assertEquals("", WifiUtil.parseSSID(null));
        assertEquals("", WifiUtil.parseSSID("0x"));
        assertEquals("Home", WifiUtil.parseSSID("\"\"Home\""));
        assertEquals("My \"Home\" net", WifiUtil.parseSSID("My \"Home\" net"));
    }

    @Test
    public void mergeKeepsTheFirstGroupWithTheStrongestFirst() {
        WifiGroup weak = group("Cafe", "a1", "[WPA]", -80);
        WifiGroup strong = group("Cafe", "a2", "[WPA]", -40);
        WifiGroup merged = WifiUtil.merge(weak, strong);
        assertSame(weak, merged);
        assertEquals(2, merged.getWifiList().size());
        assertEquals("a2", merged.getWifiList().get(0).getBssid());
        assertEquals(-40, merged.getMaxRssi());
        assertSame(strong, WifiUtil.merge(null, strong));
        assertSame(weak, WifiUtil.merge(weak, null));
    }

    static WifiConfiguration config(String capabilities, String password) {
        WifiGroup group = group("Net", "b", capabilities, -50);
        group.setPassword(password);
        return WifiUtil.assembleWifiConfiguration(group);
    }

    @Test
    public void configurationFollowsTheCipher() {
        String hex = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        WifiConfiguration open = config("[ESS]", null);
        assertEquals("\"Net\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(0, open.allowedAuthAlgorithms.cardinality());

        WifiConfiguration wep = config("[WEP]", "secret");
        assertEquals("\"secret\"", wep.wepKeys[0]);
        assertTrue(wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
        assertEquals(hex.substring(0, 26), config("[WEP]", hex.substring(0, 26)).wepKeys[0]);
        assertEquals("\"" + hex + "\"", config("[WEP]", hex).wepKeys[0]);

        WifiConfiguration wpa = config("[WPA2-PSK]", "secret");
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(hex, config("[WPA2-PSK]", hex).preSharedKey);

        assertNull(config("", "secret"));
        assertNull(WifiUtil.assembleWifiConfiguration(new WifiGroup("Empty")));
    }
}
