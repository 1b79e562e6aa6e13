package com.torrinia.freewifi;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.os.Looper;

import com.torrinia.freewifi.host.ApiServer;
import com.torrinia.freewifi.util.Logger;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

/**
 * Base of every test: one server replacement for the whole run, on an ephemeral port, with
 * freewifi.host pointing at it before URLs is first read (any App start may read it, to upload
 * a log).
 */
public abstract class ServerJobs {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(1, 1, null, Collections.singletonMap("Cafe", "espresso"));
            System.setProperty("freewifi.host", "http://127.0.0.1:" + server.start(0) + "/");
        }
    }

    protected static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Logger keeps the first test's log file for the whole JVM; each test's App gets its own, as
     * each process would.
     */
    protected static App restartLogger() throws Exception {
        Field handler = Logger.class.getDeclaredField("logHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        App app = App.getInstance();
        app.initLogger();
        return app;
    }
}
