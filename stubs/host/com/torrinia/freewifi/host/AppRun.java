/*
 * The host's part of the start command, under Robolectric: the server replacement on 127.0.0.1,
 * the Wi-Fi radio's stand-in fed from stubs/data/scan-results.txt ("SSID<tab>BSSID<tab>
 * capabilities<tab>level" a line), then App and the manifest's launcher activity. It prints the
 * list as the screen shows it, taps the first network with a known password, completes the
 * connection as the system would, and prints the status changes and the report's result.
 */
package com.torrinia.freewifi.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.torrinia.freewifi.App;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.util.wifi.WifiGroup;
import com.torrinia.freewifi.util.wifi.WifiHelper;
import com.torrinia.freewifi.util.wifi.WifiUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppRun {

    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(1, 1, null, ApiServer.readPasswords(new File("stubs/data/passwords.txt")));
        int port = server.start(0);
        System.setProperty("freewifi.host", "http://127.0.0.1:" + port + "/");
        System.out.println("server replacement on " + System.getProperty("freewifi.host"));
    }

    @Test
    public void run() throws Exception {
        App app = App.getInstance();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = new ArrayList<>();
        for (String line : Files.readAllLines(new File("stubs/data/scan-results.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            ScanResult result = new ScanResult();
            result.SSID = fields[0];
            result.BSSID = fields[1];
            result.capabilities = fields[2];
            result.level = Integer.parseInt(fields[3]);
            scanResults.add(result);
        }
        shadowOf(wifiManager).setScanResults(scanResults);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("app " + app.getPackageName() + " " + app.getVersion().getVersionStr()
                + ", user " + app.getCurrentUser().getId() + "; launching " + launch.getComponent().getClassName());
        Class<? extends android.app.Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = activity.findViewById(R.id.wifi_list);
        await(() -> list.getAdapter().getCount() > 4 && firstWithPassword(list) >= 0);
        printList(list);

        int position = firstWithPassword(list);
        WifiGroup group = (WifiGroup) list.getAdapter().getItem(position);
        Field helperField = activity.getClass().getDeclaredField("wifiHelper");
        helperField.setAccessible(true);
        WifiHelper helper = (WifiHelper) helperField.get(activity);
        System.out.println("tap " + group.getSsid());
        list.performItemClick(null, position, position);
        System.out.println("status " + helper.getStatus());
        printList(list);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(group.getSsid());
        shadowOf(info).setBSSID(group.getWifiList().get(0).getBssid());
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("status " + helper.getStatus());
        printList(list);

        await(() -> !server.reports.isEmpty());
        System.out.println("reported " + server.reports.get(0));
        System.out.println("server now knows passwords of " + server.passwords.keySet());
    }

    static int firstWithPassword(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            WifiGroup group = (WifiGroup) list.getAdapter().getItem(i);
            if (group != null && group.getPassword() != null) {
                return i;
            }
        }
        return -1;
    }

    static void printList(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            WifiGroup group = (WifiGroup) list.getAdapter().getItem(i);
            if (group != null) {
                System.out.printf("  %-16s level %d%s%s%s%s%n", group.getSsid(), group.getSignalLevel(),
                        WifiUtil.isEncrypted(group.getWifiList().get(0)) ? ", locked" : "",
                        group.getPassword() != null ? ", password known" : "",
                        group.isConnected() ? ", connected" : "", group.isTarget() ? ", target" : "");
            }
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
