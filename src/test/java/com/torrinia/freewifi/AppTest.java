/*
 * Robolectric tests of App startup against the server from ServerJobs. They cover the stored UUID,
 * the derived user id, the version and the saved passwords after a restart, the upload of the
 * previous run's log, and the logging of uncaught crashes.
 */
package com.torrinia.freewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrinia.freewifi.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends ServerJobs {

    @Test
    public void startKeepsDeviceUserVersionAndPasswords() throws Exception {
        App app = App.getInstance();
        SharedPreferences device = app.getSharedPreferences(Constants.SP_DEVICE, Context.MODE_PRIVATE);
        String uuid = device.getString(Constants.SP_DEVICE_UUID, null);
        assertNotNull(uuid);
        assertEquals(uuid, app.getDevice().getUUID());
        // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros, so
        // a digest that starts with a zero byte still gives 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(uuid.getBytes("utf-8"))));
        assertEquals(md5, app.getCurrentUser().getId());
        assertEquals("1.0", app.getVersion().getVersionStr());
        assertEquals(1, app.getVersion().getVersionCode());

        // The password holds a bar and a space, to check that such characters survive storage.
        app.updatePassword("Home", "pa|ss word");
        // The stored UUID is overwritten before a second onCreate. This shows the UUID is read
        // back rather than regenerated, while the user id keeps its earlier value instead of
        // following the new UUID.
        device.edit().putString(Constants.SP_DEVICE_UUID, "kept").commit();
        app.onCreate();
        assertEquals("kept", app.getDevice().getUUID());
        assertEquals(md5, app.getCurrentUser().getId());
        assertEquals("pa|ss word", app.getPassword("Home"));
    }

    @Test
    public void startUploadsThePreviousLog() throws Exception {
        App app = App.getInstance();
        File log = new File(app.getFilesDir(), "freewifi.log");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("previous run\n");
        }
        restartLogger();
        await(() -> "previous run\n".equals(server.logs.get(app.getCurrentUser().getId())));
    }

    @Test
    public void uncaughtCrashIsLoggedWithItsStackTrace() throws Exception {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // This handler is installed before restartLogger, so the test can see that the crash still
        // reaches the handler that was in place before.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.set(e));
        restartLogger();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash-xyz-42");
        });
        thread.start();
        thread.join();
        assertEquals("crash-xyz-42", passedOn.get().getMessage());
        await(() -> {
            String log = Logger.readFullLog(false);
            // A line that starts with a tab and "at " is a stack frame, which shows the whole
            // trace was written and not just the message.
            return log.contains("crash-xyz-42") && log.contains("java.lang.IllegalStateException") && log.contains("\n\tat ");
        });
    }
}
