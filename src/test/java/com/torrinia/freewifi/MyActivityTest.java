/*
 * Robolectric tests of the user's screen and the screens it opens: the version and points rows,
 * Facebook login results, the points list, update checks with suggested and forced dialogs, the
 * APK download with its notifications, and the hidden log viewer with its report. Each test sets
 * the ServerJobs server as it needs, and resetServer afterwards puts back the version limits and
 * the APK.
 */
package com.torrinia.freewifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SimpleResponseHandler;
import com.torrinia.freewifi.activity.LogActivity;
import com.torrinia.freewifi.activity.MyActivity;
import com.torrinia.freewifi.activity.PointsActivity;
import com.torrinia.freewifi.util.BizUtil;
import com.torrinia.freewifi.util.Logger;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends ServerJobs {

    private App app;
    private MyActivity activity;

    @Before
    public void setUp() {
        app = App.getInstance();
    }

    @After
    public void resetServer() {
        server.latestVersion = 1;
        server.minVersion = 1;
        server.apk = null;
    }

    private void startMy() {
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertToast(int stringId) {
        assertEquals(app.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /** A user of its own, with one shared and connected report on the server. */
    private void userWithPoints(String id) throws Exception {
        // A fresh User with the given id, so the points come only from the report posted here.
        app.setUser(new User(id));
        RequestParams params = BizUtil.commonParams();
        params.put("ssid", "Shop");
        params.put("password", "pw-" + id);
        int reports = server.reports.size();
        app.doPost(URLs.getUrl(URLs.Name.REPORT_WIFI), params, new SimpleResponseHandler());
        // Waits until the server has recorded the report, so the points exist before any screen
        // asks for them.
        await(() -> server.reports.size() > reports);
    }

    @Test
    public void myScreenShowsVersionPointsAndFacebookLogin() throws Exception {
        userWithPoints("j7");
        startMy();
        View points = activity.findViewById(R.id.points);
        assertEquals("1.0", text(activity.findViewById(R.id.version), R.id.view_value));
        // The value is awaited because the points come from a server reply; the expected text "11
        // " ends with a space.
        await(() -> text(points, R.id.view_value).equals("11 "));
        assertEquals(View.VISIBLE, points.findViewById(R.id.view_arrow).getVisibility());
        assertEquals(11, app.getCurrentUser().getCredit());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.facebook_login).performClick();
        // The login button starts an activity for a result, and feeding results back drives the
        // three outcomes below.
        Intent login = shadow.getNextStartedActivityForResult().intent;
        // An OK result carrying a user id shows that id and stores it under SP_USER_FB_ID.
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginButton.EXTRA_USER_ID, "fb-7"));
        assertEquals("fb-7", text(activity.getWindow().getDecorView(), R.id.user_id));
        assertEquals("fb-7", app.getSharedPreferences(Constants.SP_USER, Context.MODE_PRIVATE)
                .getString(Constants.SP_USER_FB_ID, null));
        assertToast(R.string.login_success);
        // A cancel gives the cancel toast, and an OK result without a user id counts as a failure.
        shadow.receiveResult(login, Activity.RESULT_CANCELED, null);
        assertToast(R.string.login_cancel);
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent());
        assertToast(R.string.login_fail);
    }

    @Test
    public void pointsRowOpensTheScoreDetails() throws Exception {
        userWithPoints("j9");
        startMy();
        // Waits until the points reply has arrived before the row is clicked.
        await(() -> app.getCurrentUser().getCredit() == 11);
        activity.findViewById(R.id.points).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real PointsActivity so that the details render.
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, intent).setup().get();
        assertEquals("11", text(points.getWindow().getDecorView(), R.id.points_num));
        ListAdapter rows = ((ListView) points.findViewById(R.id.points_list)).getAdapter();
        // One report produces two rows; the first is the share, worth 10 points and dated today.
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, null);
        assertEquals("Shared Shop", text(row, R.id.item_points_desc));
        assertEquals("+ 10 pts", text(row, R.id.item_points_num));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.item_points_time));
    }

    @Test
    public void pointsShowTheirSign() {
        // Points are built directly, without the server, to check the sign: -5 prints as "- 5
        // pts", 0 has no sign, and positive values get "+ ", as in "+ 10 pts".
        Intent intent = new Intent(app, PointsActivity.class).putExtra(PointsActivity.INTENT_POINTS_DETAIL,
                new ArrayList<>(Arrays.asList(new PointsActivity.Point("fine", -5, 0L), new PointsActivity.Point("zero", 0, 0L))));
        ListAdapter rows = ((ListView) Robolectric.buildActivity(PointsActivity.class, intent).setup().get()
                .findViewById(R.id.points_list)).getAdapter();
        assertEquals("- 5 pts", text(rows.getView(0, null, null), R.id.item_points_num));
        assertEquals("0 pts", text(rows.getView(1, null, null), R.id.item_points_num));
    }

    private Dialog checkUpdate(int latest, int min) throws Exception {
        server.latestVersion = latest;
        server.minVersion = min;
        // Both shadows are cleared so the await below sees only what this click produced.
        ShadowDialog.reset();
        ShadowToast.reset();
        activity.findViewById(R.id.version).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);
        // Null when the check ended in a toast instead of a dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionRowChecksForUpdates() throws Exception {
        startMy();
        // A latest version of 1 equals the app's version code 1, so there is no update.
        assertNull(checkUpdate(1, 1));
        assertToast(R.string.update_no_update);

        // A newer latest version with a minimum of 1 suggests an update, which No can dismiss.
        Dialog suggested = checkUpdate(2, 1);
        assertTrue(shadowOf(suggested).isCancelable());
        suggested.findViewById(R.id.dialog_button_no).performClick();
        assertFalse(suggested.isShowing());

        // A minimum of 2 is above the installed version 1, so the update is forced: the dialog
        // cannot be cancelled and offers only the update button.
        Dialog forced = checkUpdate(3, 2);
        assertFalse(shadowOf(forced).isCancelable());
        assertNull(forced.findViewById(R.id.dialog_button_no));
        assertEquals(app.getString(R.string.update), text(forced.getWindow().getDecorView(), R.id.dialog_button_yes));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under this fixed id, or null when none has been posted.
        return shadowOf(manager).getNotification(1234567890);
    }

    private String notificationText() {
        Notification notification = notification();
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void updateDownloadsTheApkWithNotifications() throws Exception {
        File apk = File.createTempFile("freewifi", ".apk");
        // A small file with known bytes, so the download can be compared byte for byte.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 42});
        server.apk = apk;
        startMy();
        checkUpdate(2, 1).findViewById(R.id.dialog_button_yes).performClick();
        // Starting the download shows the in-progress text both as a toast and in the
        // notification.
        assertToast(R.string.download_ing);
        assertEquals(app.getString(R.string.download_ing), notificationText());

        await(() -> app.getString(R.string.download_complete).equals(notificationText()));
        File local = BizUtil.getLocalApkFile(app);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(local.toPath()));
        // Once complete, the notification's tap intent opens the downloaded file with the APK MIME
        // type, which asks the system to install it.
        Intent install = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(local), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With no APK on the server, the same download ends in the failure notification.
        server.apk = null;
        checkUpdate(2, 1).findViewById(R.id.dialog_button_yes).performClick();
        await(() -> app.getString(R.string.download_fail).equals(notificationText()));
    }

    @Test
    public void fourQuickTapsOpenTheLogThatCanBeReported() throws Exception {
        restartLogger();
        Logger.d("MyActivityTest", "hello log");
        startMy();
        View title = activity.findViewById(R.id.title_text);
        title.performClick();
        title.performClick();
        title.performClick();
        // After three taps the toast says one more press is needed, and the fourth tap opens the
        // log.
        assertEquals(String.format(app.getString(R.string.press_more_to_show_log), 1), ShadowToast.getTextOfLatestToast());
        title.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LogActivity log = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        // The log text is loaded in the background, so the test waits for the line logged above.
        await(() -> text(log.getWindow().getDecorView(), R.id.log_detail).contains("hello log"));
        log.findViewById(R.id.title_option_text).performClick();
        assertToast(R.string.thanks_for_report);
        // Reporting shows a thanks toast, closes the log screen and uploads the log under the
        // current user's id.
        assertTrue(log.isFinishing());
        await(() -> String.valueOf(server.logs.get(app.getCurrentUser().getId())).contains("hello log"));
    }

    @Test
    public void emptyLogShowsThePlaceholderAndIsNotReported() throws Exception {
        // With the logger restarted the log is empty, so the placeholder text appears and the
        // report option does nothing; the screen stays open.
        restartLogger();
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        await(() -> text(log.getWindow().getDecorView(), R.id.log_detail).equals(app.getString(R.string.log_is_empty)));
        log.findViewById(R.id.title_option_text).performClick();
        assertFalse(log.isFinishing());
    }
}
