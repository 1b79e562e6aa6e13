/*
 * Builds service URLs by joining a host with a fixed relative path for each endpoint name. getUrl
 * chooses the debug or production host through App.isDebuggable, so it needs App.onCreate to have
 * run first, because isDebuggable reads the version through the app instance.
 */
package com.torrinia.freewifi;

import java.util.HashMap;
import java.util.Map;

public class URLs {
	static final String TAG = "URLs";
	
	/**
	 * The system property freewifi.host, such as "http://127.0.0.1:8088/", replaces both hosts.
	 */
	public static final String HOST_DEBUG = System.getProperty("freewifi.host", "https://pre.app.wifiservice.example/");
	public static final String HOST_IDC = System.getProperty("freewifi.host", "https://app.wifiservice.example/");
	/**
	 * Paths have no leading slash because both hosts end with one; every Name has an entry.
	 */
	public static final Map<Name, String> paths = new HashMap<Name, String>(){
		{
			put(Name.USER_INFO,      "api/wifipassword/user.json");
			put(Name.REPORT_WIFI,    "api/wifipassword/report.json");
			put(Name.QUERY_WIFI,     "api/wifipassword/query.json");
			put(Name.LOG_REPORT,     "api/wifipassword/log.json");
			put(Name.CHECK_UPDATE,   "api/wifipassword/checkUpdate.json");
			}
	};
	
	public enum Name{
		USER_INFO,
		REPORT_WIFI,	
		QUERY_WIFI,	
		LOG_REPORT,
		CHECK_UPDATE;
	}
	
	public static String getUrl(Name name){
	    String path = paths.get(name);
	    String url;
	    if(App.isDebuggable()){
	    	url = HOST_DEBUG + path;
	    }else{
	    	url = HOST_IDC + path;
	    }

		return url;
	}
}
