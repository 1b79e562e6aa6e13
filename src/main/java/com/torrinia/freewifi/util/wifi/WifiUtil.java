/*
 * Converts between Android Wi‑Fi types and this package's Wifi and WifiGroup. Saved configurations
 * and scan results become Wifi entries with a cipher type, and groups with the same SSID can be
 * merged. In the other direction, a WifiConfiguration is assembled from a group's first Wifi and
 * its stored password. Quotes are stripped when SSIDs are read and added back when configurations
 * are written.
 */
package com.torrinia.freewifi.util.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.text.TextUtils;

import com.torrinia.freewifi.util.wifi.WifiGroup.CipherType;
import com.torrinia.freewifi.util.wifi.WifiGroup.Wifi;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiUtil {

    private static final Pattern CIPHER_WPA = Pattern.compile(".*WPA.*",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern CIPHER_WEP = Pattern.compile(".*WEP.*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Key management WPA_PSK, WPA_EAP or IEEE8021X maps to WPA. Otherwise a non-null first WEP key
     * means WEP, and anything else means NONE. A null config gives null.
     */
    public static Wifi transform(WifiConfiguration config) {
        Wifi wifi = null;

        if (config != null) {
            wifi = new Wifi();

            wifi.setNetworkId(config.networkId);

            String ssid = parseSSID(config.SSID);
            wifi.setSsid(ssid);
            wifi.setBssid(config.BSSID);

            if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
                /*
                 * WPA-PSK是WPA加密方式中的一种;WPA (Wi-Fi Protected Access)
                 * 有两个版本：WPA-PSK（预共享密钥模式）和WPA （802.1x认证）；WEP Wired
                 * EquivalentPrivacy (有线等效保密)
                 */
                wifi.setCipherType(CipherType.WPA);
            } else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                    || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
                wifi.setCipherType(CipherType.WPA);
            } else {
                if (config.wepKeys != null && config.wepKeys.length > 0
                        && config.wepKeys[0] != null) {
                    wifi.setCipherType(CipherType.WEP);
                } else {
                    wifi.setCipherType(CipherType.NONE);
                }
            }
        }

        return wifi;
    }

    public static WifiGroup transform(ScanResult result) {
        WifiGroup group = null;

        if (result != null) {
            Wifi wifi = new Wifi();

            String ssid = parseSSID(result.SSID);
            wifi.setSsid(ssid);
            wifi.setBssid(result.BSSID);
            wifi.setRssi(result.level);

            // When capabilities is empty the cipher type is left unset. WPA is tested first, so a
            // string containing both tokens, or one such as "[WPA2-PSK-CCMP]", counts as WPA.
            if (!TextUtils.isEmpty(result.capabilities)) {
                String capabilities = result.capabilities;

                Matcher wpa = CIPHER_WPA.matcher(capabilities);

                Matcher wep = CIPHER_WEP.matcher(capabilities);

                if (wpa.find()) {
                    wifi.setCipherType(CipherType.WPA);
                } else if (wep.find()) {
                    wifi.setCipherType(CipherType.WEP);
                } else {
                    wifi.setCipherType(CipherType.NONE);
                }
            }

            group = new WifiGroup(ssid);
            group.appendWifi(wifi);
        }

        return group;
    }

    /**
     * Removes any run of double quotes at either end, so "\"Cafe\"" becomes Cafe. Null, or the
     * text 0x in any letter case, yields an empty string.
     */
    public static String parseSSID(String ssid) {
        if (ssid == null || "0x".equalsIgnoreCase(ssid)) {
            return "";
        } else {
            /* 从字符串两边去掉引号"" */
            return ssid.replaceAll("^\"*", "").replaceAll("\"*$", "");
        }
    }

    /**
     * Null gives an empty string rather than a pair of quotes.
     */
    public static String wrapQuote(String ssid) {
        String quoted = "";
        if (ssid != null) {
            quoted = "\"" + ssid + "\"";
        }

        return quoted;
    }

    /**
     * When both groups exist, group1 is returned and group2's Wifi entries are appended to
     * group1's own list in place. The combined list is sorted, and maxRssi is then taken from
     * whichever Wifi sorts first.
     */
    public static WifiGroup merge(WifiGroup group1, WifiGroup group2) {
        WifiGroup mergedGroup = null;

        if (group1 == null) {
            mergedGroup = group2;
        } else if (group2 == null) {
            mergedGroup = group1;
        } else {
            List<Wifi> mergedWifiList = null;

            if (group1.getWifiList() == null) {
                mergedWifiList = group2.getWifiList();
            } else if (group2.getWifiList() == null) {
                mergedWifiList = group1.getWifiList();
            } else {
                mergedWifiList = group1.getWifiList();
                List<Wifi> wifiList2 = group2.getWifiList();
                mergedWifiList.addAll(wifiList2);
            }

            Collections.sort(mergedWifiList);
            mergedGroup = group1;
            mergedGroup.setWifiList(mergedWifiList);

            if (mergedWifiList.size() > 0) {
                Wifi maxRssiWifi = mergedWifiList.get(0);
                mergedGroup.setMaxRssi(maxRssiWifi.getRssi());
            }
        }

        return mergedGroup;
    }

    /**
     * A null Wifi, or one whose cipher type is null, counts as encrypted.
     */
    public static boolean isEncrypted(Wifi wifi) {
        return wifi == null ? true : wifi.getCipherType() != CipherType.NONE;
    }

    /**
     * Uses the first Wifi's SSID and cipher type together with the group-level password. It
     * returns null for an empty group or an unset cipher type.
     */
    public static WifiConfiguration assembleWifiConfiguration(
            WifiGroup wrappedWifi) {
        WifiConfiguration config = null;

        Wifi wifi = null;
        if (wrappedWifi != null && wrappedWifi.getWifiList() != null
                && wrappedWifi.getWifiList().size() > 0) {
            wifi = wrappedWifi.getWifiList().get(0);
        }

        if (wifi != null) {
            String password = wrappedWifi.getPassword();
            CipherType cipherType = wifi.getCipherType();
            String ssid = wifi.getSsid();

            if (cipherType != null) {
                if (cipherType == CipherType.NONE) {
                    config = getConfigForNONE(ssid);
                } else if (cipherType == CipherType.WEP) {
                    config = getConfigForWEP(ssid, password);
                } else if (cipherType == CipherType.WPA) {
                    config = getConfigForWPA(ssid, password);
                }
            }
        }

        return config;
    }

    public static WifiConfiguration getConfigForNONE(String ssid) {
        WifiConfiguration config = new WifiConfiguration();

        // An open network uses key management NONE with no auth algorithms set.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedAuthAlgorithms.clear();
        config.SSID = WifiUtil.wrapQuote(ssid);

        return config;
    }

    public static WifiConfiguration getConfigForWEP(String ssid, String key) {
        WifiConfiguration config = new WifiConfiguration();

        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Both open and shared-key authentication are allowed, and key slot 0 is the transmit key.
        // An empty key leaves the slot unset.
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms
                .set(WifiConfiguration.AuthAlgorithm.SHARED);
        config.SSID = WifiUtil.wrapQuote(ssid);
        if (!TextUtils.isEmpty(key)) {
            // A hex key of 10, 26 or 58 digits is stored unquoted. Anything else is quoted as a text key.
            if (key.matches("[0-9a-fA-F]{10}|[0-9a-fA-F]{26}|[0-9a-fA-F]{58}")) {
                config.wepKeys[0] = key;
            } else {
                config.wepKeys[0] = WifiUtil.wrapQuote(key);
            }
        }
        config.wepTxKeyIndex = 0;

        return config;
    }

    public static WifiConfiguration getConfigForWPA(String ssid, String key) {
        WifiConfiguration config = new WifiConfiguration();

        // Both PSK and EAP key management are allowed. An empty key leaves preSharedKey unset.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.SSID = WifiUtil.wrapQuote(ssid);
        if (!TextUtils.isEmpty(key)) {
            // Exactly 64 hex digits are stored unquoted as a raw PSK; any other key is quoted as a
            // passphrase.
            if (key.matches("[0-9a-fA-F]{64}")) {
                config.preSharedKey = key;
            } else {
                config.preSharedKey = WifiUtil.wrapQuote(key);
            }
        }

        return config;
    }
}
