/*
 * Device and system helpers. They read identifiers from telephony, the build and secure settings,
 * and build a device UUID by AES-encrypting them. Others check network state, cancel AsyncTasks
 * and create the app's folders on external storage. getAppDirectoryOnSdcard caches its result in
 * mDirInSdcard, and getDirInSdcard creates subfolders beneath it. UUID_KEY is also used by BizUtil
 * to encode SSID/password pairs.
 */
package com.torrinia.freewifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class SysUtil {

    public static final String UUID_KEY = "YOUR_AES_KEY";

    public static final String NETWORK_WIFI = "wifi";

    public static File mDirInSdcard = null;

    /**
     * Set only as a side effect of isNetworkAvaliable: "wifi" for Wi-Fi, otherwise the network's
     * extra info, which may be null.
     */
    private static String curNetworkType = "";



    /**
     * Joins the device id, serial and Android id, each followed by "~", and encrypts the result
     * with UUID_KEY. A getter that throws contributes "?", so a device without telephony gives
     * "?~<serial>~<androidId>~" before encryption.
     */
    public static synchronized String generateUUID(Context ctx) {
        return EncryptUtil.encryptWithAES(UUID_KEY, getDeviceId(ctx, "?") + "~" + getSerialNumber(ctx, "?")
                + "~" + getAndroidId(ctx, "?") + "~");
    }

    /**
     * An id equal to the fifteen-zero literal, or any exception, returns defaultValue. A null id
     * from the manager is returned unchanged.
     */
    public static String getDeviceId(Context ctx, String defaultValue) {
        try {
            TelephonyManager mgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = mgr.getDeviceId();
            if (!"000000000000000".equals(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Returns the manager's line number, which may be null; defaultValue is returned only when the
     * lookup throws.
     */
    public static String getPhoneNumber(Context ctx, String defaultValue) {
        try {
            TelephonyManager mgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return mgr.getLine1Number();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getSerialNumber(Context ctx, String defaultValue) {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getAndroidId(Context ctx, String defaultValue) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * True only when an active network exists, is available and is connected. A null context or no
     * active network gives false and leaves curNetworkType unchanged.
     */
    public static boolean isNetworkAvaliable(Context ctx) {
        if (ctx != null) {
            ConnectivityManager connService = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connService.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED) {
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    curNetworkType = NETWORK_WIFI;
                } else {
                    curNetworkType = info.getExtraInfo();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Null and finished tasks are left alone. forceRelase is passed to cancel as its
     * mayInterruptIfRunning flag.
     */
    public static void releaseAsyncTask(AsyncTask task, boolean forceRelase) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(forceRelase);
        }
    }

    /**
     * Returns a writable subfolder of the app's external directory, creating it if needed; "apk"
     * gives <storage>/freewifi/apk. The result is null when storage is unmounted, when an existing
     * folder is not writable, when creation fails or when anything throws.
     */
    public static File getDirInSdcard(String filePath) {
        File targetDir = null;
        try {
            File baseDir = getAppDirectoryOnSdcard();
            if (baseDir != null) {
                targetDir = new File(baseDir.getPath() + File.separator + filePath);
                if (targetDir.exists()) {
                    if (!targetDir.canWrite()) {
                        targetDir = null;
                    }
                } else {
                    boolean created = targetDir.mkdirs();
                    if (!created) {
                        targetDir = null;
                    }
                }
            }
        } catch (Exception e) {
        }
        return targetDir;
    }

    /**
     * The first call with storage mounted caches a value for the rest of the process. That value
     * is the freewifi folder when it can be created or is writable, otherwise the storage root
     * itself. While storage is unmounted, null is returned and the next call tries again.
     */
    public static File getAppDirectoryOnSdcard() {
        if (mDirInSdcard == null) {
            try {
                if (isSdcardIsMounted()) {
                    mDirInSdcard = Environment.getExternalStorageDirectory();
                    File directory = null;
                    if (mDirInSdcard != null) {
                        directory = new File(mDirInSdcard.getPath() + File.separator + "freewifi");
                    }
                    if (directory != null) {
                        if (!directory.exists() || !directory.isDirectory()) {
                            boolean flag = directory.mkdirs();
                            if (flag) {
                                mDirInSdcard = directory;
                            }
                        } else if (directory.canWrite()) {
                            mDirInSdcard = directory;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return mDirInSdcard;
    }

    public static boolean isSdcardIsMounted() {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    public static void hideSoftInput(Context context, View sourceView) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (sourceView != null || !imm.isActive()) {
            }
        }
    }

}
