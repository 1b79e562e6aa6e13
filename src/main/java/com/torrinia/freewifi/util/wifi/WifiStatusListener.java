/*
 * Callback for Wi‑Fi state transitions and for scan results grouped by SSID.
 */
package com.torrinia.freewifi.util.wifi;

import java.util.List;

public interface WifiStatusListener {

	/**
	 * 实时获取到手机Wi-Fi连接状态的变化
	 */
	public void onWifiStatusChanged(WifiStatus oldStatus, WifiStatus newStatus);

	public void onGetScanResult(List<WifiGroup> result);
}
