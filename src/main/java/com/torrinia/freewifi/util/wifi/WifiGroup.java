/*
 * Models one network name seen in a scan: a WifiGroup holds every access point (Wifi) reporting
 * that SSID, plus the group's strongest RSSI, its 0 to 3 signal bucket, an optional password and
 * connected and target flags. appendWifi folds in each access point, keeping maxRssi and
 * signalLevel current and the member list sorted strongest first, so index 0 is the best one to
 * connect to. equals compares SSIDs only, which lets a list's indexOf find the group for a
 * repeated SSID, and compareTo puts connected or target groups ahead of the rest, strongest first.
 */
package com.torrinia.freewifi.util.wifi;

import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 封装wifi相关属性
 * 如同AP
 *
 */
public class WifiGroup implements Comparable<WifiGroup> {

    /**
     * 加密类型
     */
    public static enum CipherType {
        NONE, WEP, WPA
    }


    /**
     * 核心属性，不可更改
     */
    private String ssid;

    private NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

    /**
     * 0 also means no member has been added yet, which appendWifi relies on; real readings are
     * negative dBm.
     */
    private int maxRssi;

    private int signalLevel;

    private String password = null;

    //是否已经连接上
    private boolean connected = false;

    //是否目标wifi
    private boolean target = false;

    /**
     * setWifiList may replace this, even with null; appendWifi then starts a new list.
     */
    private List<Wifi> wifiList;

    public WifiGroup(String ssid) {
        this.ssid = ssid;
        signalLevel = WifiConstants.SIGNAL_VERY_WEAK;
        wifiList = new ArrayList<Wifi>();
    }

    public String getSsid() {
        return ssid;
    }

    public int getMaxRssi() {
        return maxRssi;
    }

    /**
     * Keeps signalLevel in step with maxRssi; with SIGNAL_LEVELS of 4 the level lies between 0 and
     * 3.
     */
    public void setMaxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
        this.signalLevel = WifiManager.calculateSignalLevel(maxRssi, WifiConstants.SIGNAL_LEVELS);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isTarget() {
        return target;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Returns the list itself, so callers that change it change the group.
     */
    public List<Wifi> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<Wifi> wifiList) {
        this.wifiList = wifiList;
    }

    /**
     * 给wifi添加一个子wifi，更新属性
     */
    public void appendWifi(Wifi wifi) {
        // Null is ignored. compareSignalLevel below 0 means the new reading is stronger, so
        // maxRssi only rises; the sort after each add uses Wifi.compareTo to keep the strongest
        // access point at index 0, and a freshly made list with one entry needs no sort.
        if (wifi != null) {
            if (maxRssi == 0) {
                //初始为0
                setMaxRssi(wifi.getRssi());
            } else if (WifiManager.compareSignalLevel(maxRssi, wifi.getRssi()) < 0) {
                //发现被添加wifi信号强度较大
                setMaxRssi(wifi.getRssi());
            }
            if (this.wifiList == null) {
                wifiList = new ArrayList<Wifi>();
                wifiList.add(wifi);
            } else {
                this.wifiList.add(wifi);
                Collections.sort(wifiList);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the SSID counts; a group with a null SSID equals nothing, not even itself.
        if (o != null && o instanceof WifiGroup) {
            WifiGroup another = (WifiGroup) o;
            //NULL.equals
            if (this.ssid != null) {
                return ssid.equals(another.getSsid());
            }
        }
        return false;

    }

    /**
     * Connected or target groups go first, then stronger maxRssi. For -40 against -70 the result
     * is -70 - (-40) = -30, so the -40 group sorts earlier. A null argument sorts after this one.
     * Two connected or target groups are ordered by maxRssi too.
     */
    @Override
    public int compareTo(WifiGroup o) {
        int result = -1;
        boolean first = this.connected || this.target;
        if (first && (o == null || !(o.connected || o.target))) {
            return -1;
        }
        if (o != null) {
            if (!first && (o.connected || o.target)) {
                return 1;
            }
            // RSSI values are small, so this subtraction cannot overflow.
            result = o.getMaxRssi() - this.maxRssi;
        }
        return result;
    }

    @Override
    public String toString() {
        // A non-empty password is printed as asterisks instead of its value.
        return "WifiGroup{" +
                "ssid='" + ssid + '\'' +
                ", state=" + state +
                ", maxRssi=" + maxRssi +
                ", signalLevel=" + signalLevel +
                ", password='" + (TextUtils.isEmpty(password) ? "" : "*****") + '\'' +
                ", connected=" + connected +
                ", target=" + target +
                ", wifiList=" + wifiList +
                '}';
    }

    /**
     * 一个具体的wifi，是一个wifi列表的子元素
     */
    public static class Wifi implements Comparable<Wifi> {

        private String ssid;

        private String bssid;

        private int networkId;

        private int rssi = 0;

        private CipherType cipherType;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getNetworkId() {
            return networkId;
        }

        public void setNetworkId(int networkId) {
            this.networkId = networkId;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public void setCipherType(CipherType cipherType) {
            this.cipherType = cipherType;
        }

        public CipherType getCipherType() {
            return this.cipherType;
        }

        @Override
        public int compareTo(Wifi wifi) {
            // Sorts descending by rssi: for this at -50 and the other at -80, -80 - (-50) = -30,
            // so this one comes first; a null argument sorts after.
            if (wifi != null) {
                // 从大到小
                return wifi.rssi - this.rssi;
            }
            return -1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Wifi wifi = (Wifi) o;

            // ssid is dereferenced here and in hashCode, so both need it set; bssid may be null,
            // and two null bssids match.
            if (!ssid.equals(wifi.ssid)) return false;
            return !(bssid != null ? !bssid.equals(wifi.bssid) : wifi.bssid != null);

        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal access points hash alike.
            int result = ssid.hashCode();
            result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Wifi(ssid='" + ssid + '\'' +
                    ", bssid='" + bssid + '\'' +
                    ", networkId=" + networkId +
                    ", rssi=" + rssi +
                    ", cipherType=" + cipherType +
                    ')';
        }
    }
}
