/*
 * Holds a Wi‑Fi state code together with the SSID it applies to. The connecting and connected
 * queries also need a non-empty SSID, while the two disconnected codes count together as
 * disconnected.
 */
package com.torrinia.freewifi.util.wifi;

import android.text.TextUtils;

public class WifiStatus {

	/**
	 * 连接中
	 */
	public static final int CONNECTING = 1;

	/**
	 * 已连接
	 */
	public static final int CONNECTED = 2;

	/**
	 * 已断开
	 */
	public static final int DISCONNECTED = 3;

	/**
	 * 密码错误
	 */
	public static final int DISCONNECTED_AUTH_FAIL = 4;

	/**
	 * 不活跃
	 */
	public static final int INACTIVE = 5;

	/**
	 * 未知
	 */
	public static final int UNKNOWN = 6;

	private int status = UNKNOWN;

	private String ssid = null;

	public WifiStatus(int status, String ssid) {
		this.status = status;
		this.ssid = ssid;
	}

	public WifiStatus() {
		this(UNKNOWN, null);
	}

	public String getSsid() {
		return this.ssid;
	}

	public boolean isConnecting() {
		return CONNECTING == status && !TextUtils.isEmpty(ssid);
	}

	public boolean isConnected() {
		return CONNECTED == status && !TextUtils.isEmpty(ssid);
	}

	/**
	 * True for a plain disconnect and for an authentication failure alike.
	 */
	public boolean isDisconnected() {
		return DISCONNECTED == status
				|| DISCONNECTED_AUTH_FAIL == status;
	}

	public boolean isAuthFail() {
		return DISCONNECTED_AUTH_FAIL == status;
	}

	public boolean isInactive() {
		return INACTIVE == status;
	}

	@Override
	public boolean equals(Object another) {
		if (another == null || !(another instanceof WifiStatus)) {
			return false;
		}

		WifiStatus anotherWifi = (WifiStatus) another;

		boolean statusEquals = false;

		if (status == anotherWifi.status) {
			if (TextUtils.isEmpty(ssid)) {
				return TextUtils.isEmpty(anotherWifi.ssid);
			} else {
				return ssid.equals(anotherWifi.ssid);
			}
		}

		return statusEquals;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		switch (status) {
		case CONNECTING:
			sb.append("CONNECTING");
			break;
		case CONNECTED:
			sb.append("CONNECTED");
			break;
		case DISCONNECTED:
			sb.append("DISCONNECTED");
			break;
		case DISCONNECTED_AUTH_FAIL:
			sb.append("DISCONNECTED_AUTH_FAIL");
			break;
		case INACTIVE:
			sb.append("INACTIVE");
			break;
		default:
			sb.append("UNKNOWN");
			break;
		}

		// For example "CONNECTED(Home)"; a null SSID prints as "(null)", and an unrecognised code
		// prints as UNKNOWN.
		sb.append("(").append(ssid).append(")");

		return sb.toString();
	}
}
