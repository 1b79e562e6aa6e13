/*
 * Wraps the system WifiManager: tracks the current connection as a WifiStatus, reports status
 * changes and scan results to a WifiStatusListener, and starts connections to a chosen WifiGroup.
 * The constructor registers one receiver for four system broadcasts and reads the current
 * connection once; the receiver turns each broadcast into a new WifiStatus passed through
 * changeWifiStatus, which notifies only when the status differs. The ssid field holds the
 * connected network, set when the supplicant completes and cleared when it disconnects. The
 * scanning flag limits reporting to scans started through startScan, and destroy is the one place
 * the receiver is unregistered.
 */
package com.torrinia.freewifi.util.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.torrinia.freewifi.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * wifi功能封装
 * <p/>
 * 实例化元数据
 * 操作
 * 反馈
 * <p/>
 *
 */
public class WifiHelper {

    final String TAG = getClass().getSimpleName();

    /**
     * 当前系统wifi的状态
     */
    private WifiStatus status;
    /**
     * 当前系统Wifi的ssid
     */
    private String ssid = null;
    /**
    * 是否正常搜索,搜索返回后立即复位，避免更新列表
    * 如此以后，不会被系统搜索后广播刷新列表
   */
    private boolean scanning = false;
    /**
     * 是否直接使用本地配置(粗略)，如果有则不要input account（密码）
     */
    private boolean useLocalConfiguration = false;
    /**
     * 监听器
     */
    private SystemWifiStateListener systemWifiStateListener = null;
    /**
     * May be null; every call site checks it before notifying.
     */
    private WifiStatusListener wifiStatusListener = null;
    /**
     * 本组件上下文环境
     */
    private Context context = null;
    /**
     * wifi服务
     */
    private WifiManager wifiManager = null;

    /**
     * 该类必须要指定外部的监听器
     * 启动监听器
     */
    public WifiHelper(Context context, WifiStatusListener wifiStatusListener, boolean useLocalConfiguration) {
        // status is never null after this: changeWifiStatus ignores a null argument and no other
        // code assigns the field.
        this.status = new WifiStatus();
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Assigned before the first refresh at the end of the constructor, so if the device is
        // already connected the listener receives a CONNECTED change from inside this constructor.
        this.wifiStatusListener = wifiStatusListener;
        this.systemWifiStateListener = new SystemWifiStateListener();
        this.useLocalConfiguration = useLocalConfiguration;
        //监听
        context.registerReceiver(systemWifiStateListener,
                new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Each of the four actions gets its own registration of the same receiver; onReceive tells
        // them apart by intent action.
        context.registerReceiver(systemWifiStateListener,
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        context.registerReceiver(systemWifiStateListener,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        context.registerReceiver(systemWifiStateListener,
                new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        //先初始化一次
        refreshWifiStatusOnConnected();
    }

    /**
     * 主动改变信号
     *
     * @param newWifiStatus 新状态
     */
    private void changeWifiStatus(WifiStatus newWifiStatus) {
        // The old status is captured before replacement so the listener gets both; the field is
        // replaced even when the new status equals the old one, and only a differing status is
        // dispatched.
        WifiStatus oldStatus = this.status;
        if (newWifiStatus != null) {
            this.status = newWifiStatus;

            if (!newWifiStatus.equals(oldStatus) && wifiStatusListener != null) {
                //状态有变化，分发
                wifiStatusListener.onWifiStatusChanged(oldStatus, newWifiStatus);
            }
        }

    }

    /**
     * 搜索
     *
     * @return 不是搜索成功与否，搜索操作是否进行
     */
    public boolean startScan() {
        // The flag is set whatever startScan returns and is cleared only when scan results arrive,
        // so the next results broadcast is parsed either way.
        if (!scanning) {
            scanning = true;
        }
        return wifiManager.startScan();
    }

    /**
     * wifi连接，加入此函数
     *
     * @param wifiGroup 向些获取密码字段
     * @return 是否调用连接成功的API，不是连接成功
     */
    public boolean connect(WifiGroup wifiGroup) {
        // Returns true only when the system accepted enableNetwork; whether the connection
        // succeeds is reported later through the broadcasts.
        boolean startConnected = false;
        Logger.d(TAG, "try to connect " + wifiGroup + " " + useLocalConfiguration);
        if (wifiGroup != null) {
            WifiConfiguration localConfiguration = null;
            // With local configurations allowed, a saved network with this SSID makes the call do
            // nothing and return false.
            if (useLocalConfiguration) {
                localConfiguration = this.getExistedConfiguration(wifiGroup.getSsid());
                Logger.d(TAG, "localConfiguration " + localConfiguration);
            }
            // 本地已有配置时不做处理
            if (localConfiguration == null) {
                WifiGroup.Wifi wifi = null;
                if (wifiGroup.getWifiList() != null && wifiGroup.getWifiList().size() > 0) {
                    // Members are kept strongest first by appendWifi, so this is the strongest
                    // access point.
                    wifi = wifiGroup.getWifiList().get(0);
                }
                if (wifi != null) {
                    // An encrypted network without a password is not attempted and false is
                    // returned, leaving the caller to ask for one.
                    if (WifiUtil.isEncrypted(wifi) && TextUtils.isEmpty(wifiGroup.getPassword())) {
                        Logger.d(TAG, "password needed. " + wifiGroup.getSsid());
                    } else {
                        WifiConfiguration wifiConfiguration = WifiUtil.assembleWifiConfiguration(wifiGroup);
                        // addNetwork returns -1 on failure, which the netId check below turns into
                        // a false result.
                        int netId = this.wifiManager.addNetwork(wifiConfiguration);
                        this.wifiManager.saveConfiguration();
                        // A positive networkId already on the assembled configuration takes
                        // precedence over the id addNetwork returned.
                        if(wifiConfiguration.networkId > 0){
                            netId = wifiConfiguration.networkId;
                        }
                        // enableNetwork with attemptConnect true also disables the other
                        // configured networks so the system connects to this one.
                        startConnected = netId >= 0 ? this.wifiManager.enableNetwork(netId,
                                true) : false;
                        Logger.d(TAG,
                                "connecting " + wifiGroup.getSsid() + " " + startConnected + " networkId=" + netId);
                        if (startConnected) {
                            // Only the attempt is recorded here; CONNECTED or a disconnect status
                            // comes later from the receiver.
                            changeWifiStatus(new WifiStatus(WifiStatus.CONNECTING, wifiGroup.getSsid()));
                        }
                    }
                } else {
                    Logger.d(TAG, "no wifi inside wifiGroup." + wifiGroup);
                }
            }

        }
        return startConnected;
    }

    /**
     * 给定SSID，判断获取本地是否存在该配置
     *
     * @param ssid 范范的ssid
     */
    private WifiConfiguration getExistedConfiguration(String ssid) {
        // An empty SSID or an unavailable configured-network list yields null; otherwise the first
        // saved configuration whose parsed SSID equals the argument is returned.
        if (!TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> cfgList = this.wifiManager.getConfiguredNetworks();
            if (cfgList != null) {
                for (WifiConfiguration configuration : cfgList) {
                    if (ssid.equals(WifiUtil.parseSSID(configuration.SSID))) {
                        return configuration;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 摧毁，销毁
     */
    public void destroy() {
        // The field is nulled after unregistering, so a second destroy call does nothing.
        if (systemWifiStateListener != null) {
            this.context.unregisterReceiver(systemWifiStateListener);
            systemWifiStateListener = null;
        }
    }

    public WifiStatus getStatus() {
        return this.status;
    }

    /**
     * @return 当前基本ssid
     */
    public String getConnectedSsid() {
        // Set by refreshWifiStatusOnConnected and cleared when the supplicant disconnects, so it
        // is null until a completed connection has been seen.
        return this.ssid;
    }

    protected void refreshWifiStatusOnConnected() {
        // Acts only when the supplicant reports COMPLETED and the SSID is non-empty; every other
        // case leaves ssid and status unchanged.
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            SupplicantState supplicantState = connectionInfo.getSupplicantState();
            String ssid = WifiUtil.parseSSID(connectionInfo.getSSID());
            if (supplicantState != null) {
                //已经连接上，记录ssid并更新为已连接状态
                if (supplicantState == SupplicantState.COMPLETED && !TextUtils.isEmpty(ssid)) {
                    Logger.d(TAG, "refreshWifiStatus " + connectionInfo);
                    this.ssid = ssid;
                    changeWifiStatus(new WifiStatus(WifiStatus.CONNECTED, ssid));
                }
            }
        }
    }

    /**
     * 系统wifi监听器
     */
    class SystemWifiStateListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.getAction()) {
                    // A missing extra gives -1, which matches neither branch; enabling and
                    // disabling states are ignored too.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                        //WIFI已关闭
                        changeWifiStatus(new WifiStatus(WifiStatus.DISCONNECTED, null));
                    } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        //Wifi已经开启，在发现开启的时候检测该配置
                        refreshWifiStatusOnConnected();
                    }
                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent.getAction()) {
                    //搜索到结果
                    if (scanning) {
                        //只处理主动发起的搜索
                        scanning = false;
                        // Reached only for a scan requested through startScan; the flag was
                        // cleared first, so later system scans are not reported until startScan
                        // sets it again.
                        List<WifiGroup> wifiList = parseScanResults(wifiManager.getScanResults());
                        if (wifiStatusListener != null) {
                            wifiStatusListener.onGetScanResult(wifiList);
                        }
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.getAction()) {
                    // NetworkInfo drives the coarse states: CONNECTED defers to
                    // refreshWifiStatusOnConnected, DISCONNECTED is applied unless an attempt is
                    // in progress, and CONNECTING is applied only when coming from a connected
                    // state.
                    NetworkInfo networkChanged = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    Logger.d(TAG, "oldStatus " + status + ", oldSsid=" + ssid);
                    Logger.d(TAG, "networkChanged " + networkChanged);
                    Logger.d(TAG, "networkChanged " + wifiInfo);
                    if (networkChanged != null) {
                        NetworkInfo.State state = networkChanged.getState();
                        if (state != null) {
                            if (NetworkInfo.State.CONNECTED.equals(state)) {
                                //已经连接
                                refreshWifiStatusOnConnected();
                            } else if (NetworkInfo.State.DISCONNECTED.equals(state)) {
                                //Wifi已断开
                                if (status == null || !status.isConnecting()) {
                                    // Skipped while connecting, so an intermediate disconnect
                                    // during an attempt does not replace CONNECTING, and the
                                    // supplicant branch decides how the attempt ended; the last
                                    // known ssid is reported.
                                    changeWifiStatus(new WifiStatus(WifiStatus.DISCONNECTED, ssid));
                                }
                            } else if (NetworkInfo.State.CONNECTING.equals(state)) {
                                //连接中，仅在无状态或已连接时设置为正在连接
                                if (status == null || status.isConnected()) {
                                    // The SSID is read from the NetworkInfo extra info; an empty
                                    // value is only logged.
                                    String tempSsid = networkChanged.getExtraInfo();
                                    tempSsid = WifiUtil.parseSSID(tempSsid);
                                    if (!TextUtils.isEmpty(tempSsid)) {
                                        changeWifiStatus(new WifiStatus(WifiStatus.CONNECTING, tempSsid));
                                    } else {
                                        Logger.d(TAG,
                                                "wrong status. oldStatus=" + status + ", oldSsid=" + ssid + ", networkInfo=" + networkChanged);
                                    }
                                }
                            }
                        }
                    }
                } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION == intent.getAction()) {
                    SupplicantState netSupplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    Logger.d(TAG, "onSupplicant " + netSupplicantState + ", oldStatus=" + status + ", oldSsid=" + ssid);
                    // Association and handshake steps keep the status CONNECTING under the SSID
                    // already in the status; without one nothing changes.
                    if (netSupplicantState == SupplicantState.ASSOCIATING ||
                            netSupplicantState == SupplicantState.ASSOCIATED ||
                            netSupplicantState == SupplicantState.FOUR_WAY_HANDSHAKE ||
                            netSupplicantState == SupplicantState.GROUP_HANDSHAKE) {
                        if (status != null && !TextUtils.isEmpty(status.getSsid())) {
                            changeWifiStatus(new WifiStatus(WifiStatus.CONNECTING, status.getSsid()));
                        }
                    } else if (netSupplicantState == SupplicantState.DISCONNECTED) {
                        //supplicant service 断开
                        int errcode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                        // Inside the receiver ssid is the helper's field. If a connection was
                        // recorded, the disconnect only clears it without changing status;
                        // otherwise, during an attempt, ERROR_AUTHENTICATING (the extra defaults
                        // to 0) is reported as DISCONNECTED_AUTH_FAIL and anything else as
                        // DISCONNECTED.
                        if(!TextUtils.isEmpty(ssid)){
                            //已连接状态下断开，清空ssid
                            WifiHelper.this.ssid = null;
                        }else if (TextUtils.isEmpty(ssid) && status != null && status.isConnecting()) {
                            if (errcode == WifiManager.ERROR_AUTHENTICATING) {
                                changeWifiStatus(new WifiStatus(WifiStatus.DISCONNECTED_AUTH_FAIL, status.getSsid()));
                            } else {
                                changeWifiStatus(new WifiStatus(WifiStatus.DISCONNECTED, status.getSsid()));
                            }
                        } else {
                            Logger.e(TAG,
                                    "wrong status onSupplicant. oldStatus=" + status + ", oldSsid=" + ssid + ", supplicantState=" + netSupplicantState);
                        }
                    } else if (netSupplicantState == SupplicantState.COMPLETED) {
                        //已连接完成
                        refreshWifiStatusOnConnected();
                    } else if (netSupplicantState == SupplicantState.INACTIVE) {
                        // INACTIVE is reported with no SSID; supplicant states not handled above
                        // change nothing.
                        changeWifiStatus(new WifiStatus(WifiStatus.INACTIVE, null));
                    }

                }
            }
        }

        /**
         * 将ScanResult转化为WifiGroup/Wifi
         *
         * @param scanResultList ScanResult
         * @return wifi组列表
         */
        protected List<WifiGroup> parseScanResults(List<ScanResult> scanResultList) {
            // This local ssid shadows the field; when no connection is recorded it falls back to
            // the system's current connection info.
            String ssid = WifiHelper.this.ssid;
            if(TextUtils.isEmpty(ssid)){
                WifiInfo connectionInfo = WifiHelper.this.wifiManager.getConnectionInfo();
                if(connectionInfo != null){
                    ssid = WifiUtil.parseSSID(connectionInfo.getSSID());
                }
            }
            List<WifiGroup> wifiList = new ArrayList<WifiGroup>();
            if (scanResultList != null) {
                for (ScanResult scanResult : scanResultList) {
                    // Null results and those with an empty SSID are skipped.
                    if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
                        WifiGroup groupWifi = WifiUtil.transform(scanResult);
                        if(!TextUtils.isEmpty(ssid)){
                            String formedSsid = WifiUtil.parseSSID(groupWifi.getSsid());
                            // Without a known SSID every group keeps connected false.
                            groupWifi.setConnected(ssid.equals(formedSsid));
                        }
                        // indexOf uses WifiGroup.equals, so a result whose SSID is already listed
                        // is merged into that group instead of added; three results for one SSID
                        // end up as a single entry.
                        int existWifiIndex = wifiList.indexOf(groupWifi);
                        if (existWifiIndex > -1) {
                            //存在一组
                            WifiGroup oldWifi = wifiList.get(existWifiIndex);
                            wifiList.set(existWifiIndex, WifiUtil.merge(oldWifi, groupWifi));
                        } else {
                            wifiList.add(groupWifi);
                        }
                    }
                }
            }
            //排序，已连接或目标wifi放最前面，其余按信号从强到弱
            Collections.sort(wifiList);
            return wifiList;
        }
    }

}
