/*
 * Helpers shared by the network and UI code. They cover a daily request code, AES packing and
 * unpacking of an SSID/password pair, the common request parameters, the update-check request and
 * filling of a key/value row view. commonParams calls generateCode, and checkUpdate builds on
 * commonParams, so every such request carries userId, fbId and a code that stays the same for the
 * whole local calendar day.
 */
package com.torrinia.freewifi.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torrinia.freewifi.App;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.URLs;
import com.torrinia.freewifi.Version;
import com.torrinia.freewifi.handler.CheckUpdateResponseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BizUtil {

    private static final String CODE_BASE = "YOUR_CODE_BASE";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat FULL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * Hashes CODE_BASE followed by the yyyyMMdd date, so all calls on the same local date return
     * the same value and the value changes at midnight.
     */
    public static String generateCode() {
        String dateStr = getCurrentDate();
        return EncryptUtil.md5(CODE_BASE + dateStr, "");
    }

    /**
     * Packs the pair as length|ssid|pwd before encrypting with SysUtil.UUID_KEY; for example,
     * "Home" and "a|b" give "4|Home|a|b". The leading length lets decodePwd split the text
     * correctly even when either part contains "|". An empty or null SSID returns null.
     */
    public static String encodePwd(String ssid, String pwd) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        int len = ssid.length();
        StringBuilder sb = new StringBuilder();
        sb.append(len).append("|");
        sb.append(ssid).append("|");
        sb.append(pwd);

        return EncryptUtil.encryptWithAES(SysUtil.UUID_KEY, sb.toString());
    }

    /**
     * Reverses encodePwd. The digits before the first "|" give the SSID length, the SSID follows
     * that bar, and the password starts after the next bar. For "4|Home|a|b", index is 1, the SSID
     * is substring(2, 6) "Home" and the password is substring(7) "a|b". A missing bar, a
     * non-numeric or zero length, or an empty decryption returns null.
     */
    public static NameValuePair decodePwd(String encryted) {
        String src = EncryptUtil.decryptWithAES(SysUtil.UUID_KEY, encryted);
        if (!TextUtils.isEmpty(src)) {
            int index = src.indexOf("|");
            if (index > -1) {
                String lenStr = src.substring(0, index);
                int len = parseInt(lenStr, 0);
                if (len > 0) {
                    String ssid = src.substring(index + 1, index + 1 + len);
                    String pwd = src.substring(index + len + 2);
                    return new BasicNameValuePair(ssid, pwd);
                }
            }
        }
        return null;
    }

    /**
     * Any parse failure, including null or blank input, returns defaultValue.
     */
    public static int parseInt(String intStr, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(intStr);
        } catch (Exception e) {
        }
        return value;
    }

    public static String getCurrentTimeStr() {
        Date date = new Date(System.currentTimeMillis());
        return FULL_TIME_FORMAT.format(date);
    }

    /**
     * With no signed-in user, userId and fbId are sent as empty strings.
     */
    public static RequestParams commonParams() {
        RequestParams params = new RequestParams();
        App app = App.getInstance();
        String userId = "";
        String facebookId = "";
        if (app.getCurrentUser() != null) {
            userId = app.getCurrentUser().getId();
            facebookId = app.getCurrentUser().getFacebookId();
        }
        params.put("userId", userId);
        params.put("code", generateCode());
        params.put("fbId", facebookId);
        return params;
    }

    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        return DATE_FORMAT.format(date);
    }

    /**
     * Prefers the apk folder on external storage and falls back to the internal cache directory,
     * so the file is always wifi.apk in one of them. It is null only when both are unavailable.
     */
    public static File getLocalApkFile(Context ctx) {
        File dir = SysUtil.getDirInSdcard("apk");
        File apkFile = null;
        if (dir == null) {
            dir = ctx.getCacheDir();
        }
        if (dir != null) {
            apkFile = new File(dir, "wifi.apk");
        }
        return apkFile;
    }

    /**
     * Sends the installed version code, or 1 when no version is known, together with the common
     * parameters. The handler receives the server's reply.
     */
    public static void checkUpdate(CheckUpdateResponseHandler handler) {
        App app = App.getInstance();
        Version version = app.getVersion();
        int versionCode = 1;
        if (version != null) {
            versionCode = version.getVersionCode();
        }
        RequestParams params = BizUtil.commonParams();
        params.add("version", "" + versionCode);
        app.doGet(URLs.getUrl(URLs.Name.CHECK_UPDATE), params, handler);
    }

    /**
     * Each part is optional: a non-positive resource id, an empty value or a false hasArrow leaves
     * that child as it was. An arrow shown earlier is therefore never hidden here.
     */
    public static void initKeyValueView(View keyValueView, int keyStrId, String valueStr, boolean hasArrow) {
        if (keyValueView != null) {
            if (keyStrId > 0) {
                TextView keyView = (TextView) keyValueView.findViewById(R.id.view_key);
                keyView.setText(keyStrId);
            }
            if (!TextUtils.isEmpty(valueStr)) {
                TextView valueView = (TextView) keyValueView.findViewById(R.id.view_value);
                valueView.setText(valueStr);
            }
            if (hasArrow) {
                keyValueView.findViewById(R.id.view_arrow).setVisibility(View.VISIBLE);
            }
        }
    }

}
