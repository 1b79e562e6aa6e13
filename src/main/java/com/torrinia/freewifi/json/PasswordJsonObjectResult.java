/*
 * Turns an array of ssid/password entries into a map from SSID to password, decrypting each
 * password with AES under PASSWORD_KEY. Entries that are not objects or lack either field are
 * skipped, and a repeated SSID keeps the password of its last entry.
 */
package com.torrinia.freewifi.json;

import android.text.TextUtils;

import com.torrinia.freewifi.util.EncryptUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PasswordJsonObjectResult extends JsonArrayResult {

    private final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
    private Map<String, String> pwdMap;

    public PasswordJsonObjectResult() {
        super();
        // The map is created once per instance, so parsing a second reply merges its entries into
        // those already held.
        pwdMap = new HashMap<>();
    }

    @Override
    protected boolean parseData(JSONObject json) {
        int len;
        boolean parseOk = false;
        if (super.parseData(json)) {
            parseOk = true;
            // A missing array yields an empty map but still reports a successful parse.
            len = data != null ? data.length() : 0;
            for (int i = 0; i < len; i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    String ssid = item.optString("ssid");
                    String pwd = item.optString("password");
                    if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
                        pwd = EncryptUtil.decryptWithAES(PASSWORD_KEY, pwd);
                        pwdMap.put(ssid, pwd);
                    }
                }
            }
        }
        return parseOk;
    }

    public Map<String, String> getPwdMap() {
        return pwdMap;
    }

    public String getPassword(String ssid) {
        return pwdMap.containsKey(ssid) ? pwdMap.get(ssid) : null;
    }

    public Iterator<String> getSsids() {
        return pwdMap.keySet().iterator();
    }

}
