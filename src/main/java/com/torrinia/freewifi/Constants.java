/*
 * Shared constants: numeric error codes, the default character set, and the shared-preference file
 * names and keys that App uses for the device UUID, user ids and stored Wi-Fi passwords.
 */
package com.torrinia.freewifi;

public class Constants {
	/**
	 * Success is zero; every failure code is negative.
	 */
	public static final int ERROR_CODE_SUCCESS = 0;
	public static final int ERROR_CODE_NO_NETWORK = -1;
	public static final int ERROR_CODE_SERVER_NO_RESPONSE = -2;
	public static final int ERROR_CODE_NEED_LOGIN = -5;
	
	//字符编码
	public static final String DEFAULT_CHARSET = "utf-8";
	
	//SharedPreference
	public static final String SP_DEVICE          = "free_wifi_device";
	public static final String SP_DEVICE_UUID     = "uuid";
	public static final String SP_USER            = "free_wifi_user";
	public static final String SP_USER_ID         = "id";
	public static final String SP_USER_FB_ID      = "fb_id";
	public static final String SP_PWD_LIST        = "free_wifi_pwd";
	
}
