/*
 * Robolectric tests of the main screen. Shadow scan results feed the Wi-Fi list, and the server
 * from ServerJobs answers password queries, reports and version checks. Helpers such as
 * connectedTo and supplicant drive the connection states the activity reacts to.
 */
package com.torrinia.freewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinia.freewifi.activity.MainActivity;
import com.torrinia.freewifi.util.wifi.WifiGroup;
import com.torrinia.freewifi.util.wifi.WifiListAdapter;

import java.lang.reflect.Field;import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerJobs {

    private App app;
    private WifiManager wifiManager;
    private MainActivity activity;
    private WifiListAdapter adapter;

    @Before
    public void setUp() {
        app = App.getInstance();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The two Cafe access points share an SSID and must merge into one group. The last
        // argument is the signal level, which decides the row order asserted later.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scan("Cafe", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -70),
                scan("Open", "aa:aa:aa:aa:aa:02", "[ESS]", -40),
                scan("Cafe", "aa:aa:aa:aa:aa:03", "[WPA2-PSK-CCMP][ESS]", -50),
                scan("Locked", "aa:aa:aa:aa:aa:04", "[WEP]", -90)));
    }

    @After
    public void resetServer() {
        server.latestVersion = 1;
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.wifi_list);
        adapter = (WifiListAdapter) list.getAdapter();
        // Returns only after the server's shared password for Cafe has reached the adapter, so
        // both the scan and the query reply have been handled.
        await(() -> "espresso".equals(adapter.getWifiGroupBySsid("Cafe").getPassword()));
    }

    private WifiGroup row(int position) {
        return (WifiGroup) adapter.getItem(position);
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was created from, which the tests compare with R.mipmap
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int signalIcon(int position) {
        return icon(adapter.getView(position, null, null).findViewById(R.id.wifi_signal));
    }

    @Test
    public void scanListsGroupsStrongestFirstWithSignalIcons() throws Exception {
        start();
        // Rows run from the strongest group to the weakest: Open at -40, Cafe at -50 from its
        // better access point, then Locked at -90. The position past the end gives null.
        assertEquals("Open", row(0).getSsid());
        assertEquals("Cafe", row(1).getSsid());
        assertEquals("Locked", row(2).getSsid());
        assertNull(row(3));
        assertEquals(2, row(1).getWifiList().size());
        // Inside a group the stronger access point, at -50, comes before the one at -70.
        assertEquals("aa:aa:aa:aa:aa:03", row(1).getWifiList().get(0).getBssid());
        assertEquals(R.mipmap.signal_3, signalIcon(0));
        assertEquals(R.mipmap.signal_3_password, signalIcon(1));
        assertEquals(R.mipmap.signal_3_password, signalIcon(2));

        // the connect button turns Wi-Fi on and scans again; Robolectric gives every access
        // point the level that its WifiManager shadow is set to
        shadowOf(wifiManager).setSignalLevelInPercent(0.5f);
        // Wi-Fi is switched off first, so the click must turn it back on before the new scan.
        wifiManager.setWifiEnabled(false);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Later", "aa:aa:aa:aa:aa:05", "[ESS]", -60)));
        activity.findViewById(R.id.connect_button).performClick();
        assertTrue(wifiManager.isWifiEnabled());
        await(() -> "Later".equals(row(0).getSsid()));
        assertEquals(R.mipmap.signal_1, signalIcon(0));
    }

    @Test
    public void sharedAndSavedPasswordsReachTheGroups() throws Exception {
        app.updatePassword("Locked", "saved");
        start();
        assertEquals("espresso", app.getPassword("Cafe"));
        assertEquals("saved", adapter.getWifiGroupBySsid("Locked").getPassword());
        assertNull(adapter.getWifiGroupBySsid("Open").getPassword());
        Map<String, ?> saved = app.getSharedPreferences(Constants.SP_PWD_LIST, Context.MODE_PRIVATE).getAll();
        // Exactly two entries are stored: the locally saved Locked password and Cafe's password
        // from the server. Open stores nothing.
        assertEquals(2, saved.size());
    }

    private void tap(int position) {
        ListView list = activity.findViewById(R.id.wifi_list);
        list.performItemClick(null, position, position);
    }

    private void connectCafe() {
        connectedTo("Cafe");
        supplicant(SupplicantState.COMPLETED, 0);
    }

    @Test
    public void tapConnectsAndMarksTheRow() throws Exception {
        start();
        tap(1);
        WifiGroup cafe = adapter.getWifiGroupBySsid("Cafe");
        assertTrue(cafe.isTarget());
        // The tapped group moves to the top row.
        assertEquals(cafe, row(0));
        // Runs the work posted to the main thread before the button icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.btn_refresh, icon(activity.findViewById(R.id.connect_button)));
        // The saved network's key is the shared password wrapped in double quotes, the form
        // WifiConfiguration expects for a text key.
        assertEquals("\"espresso\"", wifiManager.getConfiguredNetworks().get(0).preSharedKey);

        connectCafe();
        assertTrue(cafe.isConnected());
        assertFalse(cafe.isTarget());
        assertEquals(R.mipmap.btn_connect, icon(activity.findViewById(R.id.connect_button)));
        assertEquals(R.mipmap.wifi_connected, icon(adapter.getView(0, null, null).findViewById(R.id.wifi_progress)));

        // a drop clears the mark
        connectedTo(null);
        supplicant(SupplicantState.DISCONNECTED, 0);
        network(NetworkInfo.State.DISCONNECTED);
        assertFalse(cafe.isConnected());

        // a failed authentication clears the target
        tap(0);
        // Whichever group is on top is tapped; an authentication error must clear its target mark
        // without any connection completing.
        WifiGroup first = row(0);
        assertTrue(first.isTarget());
        supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        assertFalse(first.isTarget());
        // the button's pulse grows to 1.1x and shrinks back
        Animation buttonPulse = pulse(activity.findViewById(R.id.connect_button));
        assertEquals(1.1f, scaleAt(buttonPulse, 400), 0.001f);
        assertEquals(1f, scaleAt(buttonPulse, 600), 0.001f);
    }

    /** A view's pulse, its field "anim". */
    private static Animation pulse(Object view) throws Exception {
        // getDeclaredField looks only at the view's runtime class, so the field must be declared
        // there and not in a superclass.
        Field pulse = view.getClass().getDeclaredField("anim");
        pulse.setAccessible(true);
        return (Animation) pulse.get(view);
    }

    /** The scale that the pulse gives at ms after its start. */
    private static float scaleAt(Animation anim, long ms) {
        // Fixing the start at 0 makes ms the elapsed time, whatever state the animation was in
        // before; only the x scale is read.
        anim.setStartTime(0);
        Transformation transformation = new Transformation();
        anim.getTransformation(ms, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void connectionIsReportedAndTheAvatarPulses() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.07);
        location.setLongitude(7.69);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        start();
        // The report count before the connection marks where the new report will sit in
        // server.reports.
        int reports = server.reports.size();
        tap(1);
        connectCafe();
        await(() -> server.reports.size() > reports);
        Map<String, String> report = server.reports.get(reports);
        assertEquals("Cafe", report.get("ssid"));
        // The BSSID reported is Cafe's first listed access point, the stronger one at -50.
        assertEquals("aa:aa:aa:aa:aa:03", report.get("bssid"));
        assertEquals("espresso", report.get("password"));
        // The latitude arrives as the decimal string built in reportWifi.
        assertEquals("45.07", report.get("latitude"));
        ImageView avatar = activity.findViewById(R.id.user_image);
        Animation anim = pulse(avatar);
        // Waits for the pulse started by the successful report reply to run to its end before
        // sampling it.
        await(anim::hasEnded);
        // The avatar pulse peaks at 1.5x at 300 ms and is back to 1x at 600 ms.
        assertEquals(1.5f, scaleAt(anim, 300), 0.001f);
        assertEquals(1f, scaleAt(anim, 600), 0.001f);
    }

    @Test
    public void updateDialogOnlyWhenTheServerHasANewerVersion() throws Exception {
        start();
        // The absence of a dialog can only be asserted after the update check has had time to
        // answer; the sleep and the looper idle provide that time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        server.latestVersion = 2;
        // A second activity is started so that its own startup check sees the raised version.
        start();
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(app.getString(R.string.update_has_update), title.getText().toString());
    }
}
