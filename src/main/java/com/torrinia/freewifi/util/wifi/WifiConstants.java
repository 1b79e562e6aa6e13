/*
 * Integer codes shared across the wifi package: steps of the free-wifi flow, connection states,
 * event notifications, handler message ids and signal strength buckets.
 */
package com.torrinia.freewifi.util.wifi;

/**
 * Holds constants only; values within each group are distinct, so a code identifies its meaning
 * inside that group.
 */
public class WifiConstants {

    //wifi开启中
    public static final int OPENING_WIFI = 10000;

    //wifi开启失败
    public static final int OPEN_WIFI_FAILED = 10001;

    //搜索中
    public static final int SCANNING_WIFI = 10002;

    //未发现可用
    public static final int NO_FREE_WIFI = 10003;

    //发现多个，需要选择某一个连接
    public static final int CHOOSE_TO_CONNECT = 10004;

    //正在连接
    public static final int CONNECTING_WIFI = 10005;

    //连接成功
    public static final int CONNECTED = 10006;

    //连接失败
    public static final int CONNECT_FAIL = 10007;

    //密码错误
    public static final int WRONG_PASSWORD = 10008;

    //连接状态，正在连接中
    public static final int STATUS_CONNECTING = 11000;

    //连接状态，已连接
    public static final int STATUS_CONNECTED = 11001;

    // 网络断开原因，认证失败（密码错误）
    public static final int STATUS_DISCONNECTED_AUTH_FAIL = 11002;

    // 普通断开原因
    public static final int STATUS_DISCONNECTED = 11003;

    // 重试连接
    public static final int MSG_RETRY_CONNECT = 9000;

    public static final int MSG_SCANNING_OVER = 90001;



    /**
     * 事件通知
     */

    // 连接成功
    public static final int EVENT_CONNECTED = 12000;
    // 未连接
    public static final int EVENT_DISCONNECTED = 12001;
    // 正在连接中
    public static final int EVENT_CONNECTING = 12002;
    // 连接取消
    public static final int EVENT_CONNECT_CANCELED = 12003;

    /**
     * WifiGroup passes SIGNAL_LEVELS to WifiManager.calculateSignalLevel, which then returns 0 to
     * 3, matching the four bucket values below from very weak to strong.
     */
    public static final int SIGNAL_LEVELS = 4;
    public static final int SIGNAL_VERY_WEAK = 0;
    public static final int SIGNAL_WEAK = 1;
    public static final int SIGNAL_NORMAL = 2;
    public static final int SIGNAL_STRONG = 3;
}
