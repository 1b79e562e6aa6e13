package com.torrinia.freewifi.util.wifi;

import static com.torrinia.freewifi.util.wifi.WifiUtilTest.group;
import static org.junit.Assert.assertEquals;

import com.torrinia.freewifi.ServerJobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiGroupTest extends ServerJobs {

    static List<String> sorted(WifiGroup... groups) {
        List<WifiGroup> list = new ArrayList<>(Arrays.asList(groups));
        Collections.sort(list);
        List<String> ssids = new ArrayList<>();
        for (WifiGroup group : list) {
            ssids.add(group.getSsid());
        }
        return ssids;
    }

    @Test
    public void connectedAndTargetComeFirstThenTheStrongest() {
        WifiGroup strong = group("Strong", "a", "[ESS]", -40);
        WifiGroup middle = group("Middle", "b", "[ESS]", -60);
        WifiGroup weak = group("Weak", "c", "[ESS]", -90);
        assertEquals(Arrays.asList("Strong", "Middle", "Weak"), sorted(weak, strong, middle));
        weak.setConnected(true);
        assertEquals(Arrays.asList("Weak", "Strong", "Middle"), sorted(strong, middle, weak));
        weak.setConnected(false);
        middle.setTarget(true);
        assertEquals(Arrays.asList("Middle", "Strong", "Weak"), sorted(strong, weak, middle));
    }

    @Test
    public void appendKeepsTheStrongestFirstAndTheMaximum() {
        WifiGroup cafe = group("Cafe", "a", "[WPA]", -70);
        cafe.appendWifi(group("Cafe", "b", "[WPA]", -45).getWifiList().get(0));
        cafe.appendWifi(group("Cafe", "c", "[WPA]", -80).getWifiList().get(0));
        assertEquals(-45, cafe.getMaxRssi());
        assertEquals("b", cafe.getWifiList().get(0).getBssid());
        assertEquals("c", cafe.getWifiList().get(2).getBssid());
    }
}
