/*
 * Application singleton that owns the one shared HTTP client and the per-install state: cached
 * Wi-Fi passwords, version, device UUID and user. onCreate sets the static instance and the client
 * first, then loads passwords, version, device and user in that order. initUser depends on the
 * device UUID, and initLogger depends on the version (through isDebuggable) and on the client,
 * which it uses to upload the previous log. Passwords are kept in memory keyed by SSID and
 * mirrored to shared preferences as encoded values under index keys. doPost, doGet and startUpdate
 * all go through the client, and onTerminate shuts it down.
 */
package com.torrinia.freewifi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MyHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SimpleResponseHandler;
import com.torrinia.freewifi.handler.ApkResponseHandler;
import com.torrinia.freewifi.util.BizUtil;
import com.torrinia.freewifi.util.EncryptUtil;
import com.torrinia.freewifi.util.Logger;
import com.torrinia.freewifi.util.SysUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.http.NameValuePair;

public class App extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static App instance;
	private AsyncHttpClient asyncHttpClient;
	private String TAG = getClass().getSimpleName();
	private User user = null;
	private Version version = null;
	private Device device = null;
	/**
	 * Maps SSID to password; readPwdFromSP replaces it wholesale.
	 */
	private Map<String, String> pwdMap = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned before any init step, because isDebuggable and URLs.getUrl reach the app
		// through getInstance.
		instance = this;
		asyncHttpClient = new MyHttpClient();

		FacebookSdk.sdkInitialize(this);
		
		readPwdFromSP();
		initVersion();
		initDeviceData();
		initUser();
		initLogger();
	}
	
	public static App getInstance() {
		return instance;
	}
	
	public Version getVersion() {
		return version;
	}

	public static boolean isDebuggable(){
    	Version v = getInstance().getVersion();
    	// While version is still null (before initVersion), the app counts as debuggable, so the
    	// debug host is chosen.
    	return v == null ? true : v.isDebug();
    }

	public void initLogger(){
		Logger.init(this, isDebuggable());
		if(SysUtil.isNetworkAvaliable(this)){
			String oldLog = Logger.readFullLog(true);
			Log.d(TAG, oldLog);
			
			// An empty log sends no request. Otherwise the log is posted with the common params to
			// the log-report URL, and the reply is ignored.
			if(!TextUtils.isEmpty(oldLog)){
				RequestParams params = BizUtil.commonParams();
				params.add("log", oldLog);
				doPost(URLs.getUrl(URLs.Name.LOG_REPORT), params, new SimpleResponseHandler());
			}
		}
	}

    public String getPassword(String ssid){
    	return pwdMap.get(ssid);
    }
    
    /**
     * Merges the given entries over the existing ones, so an SSID already present takes the new
     * password; the whole store is then rewritten. Null input changes nothing and writes nothing.
     */
    public void updatePassword(Map<String, String> pwds){
    	if(pwds != null){
    		Iterator<Map.Entry<String, String>> iter = pwds.entrySet().iterator();
    		while(iter.hasNext()){
    			Map.Entry<String, String> entry = iter.next();
    			String ssid = entry.getKey();
    			String pwd = entry.getValue();
    			
    			pwdMap.put(ssid, pwd);
    		}
    		
    		writePwdToSP(pwdMap);
    	}
    }
    
    /**
     * Single-entry form that still rewrites the whole store; HashMap accepts a null SSID or
     * password as given.
     */
    public void updatePassword(String ssid, String pwd){
    	if(pwdMap != null){
    		pwdMap.put(ssid, pwd);
			writePwdToSP(pwdMap);
    	}
    }
    
	/**
	 * Rebuilds the map from the stored values only and ignores their keys, since each value
	 * carries both SSID and password through BizUtil.decodePwd. Values that decode to null are
	 * dropped. The raw cast assumes every stored value is a String.
	 */
	private void readPwdFromSP() {
		pwdMap = new HashMap<String, String>();
		SharedPreferences sp = getSharedPreferences(Constants.SP_PWD_LIST, Context.MODE_PRIVATE);
		Map data = sp.getAll();
		if(data != null){
			Iterator<String> iter = ((Map<String, String>)data).values().iterator();
			while(iter.hasNext()){
				String pwd = iter.next();
				NameValuePair nvp = BizUtil.decodePwd(pwd); 
				if(nvp != null){
					pwdMap.put(nvp.getName(), nvp.getValue());
				}
			}
		}
	}
	
	private void writePwdToSP(Map<String, String> pwdMap) {
		SharedPreferences sp = getSharedPreferences(Constants.SP_PWD_LIST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing first removes stale index keys: if the store held three entries and the map
		// holds two, key "2" does not survive. Keys run "0", "1", … in map iteration order, which
		// carries no meaning.
		editor.clear();
		
		Iterator<Map.Entry<String, String>> iter = pwdMap.entrySet().iterator();
		int index = 0;
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();
			String pwd = BizUtil.encodePwd(entry.getKey(), entry.getValue());
			
			editor.putString("" + index++, pwd);
		}
		// commit writes synchronously, so the store is updated before the method returns.
		editor.commit();
	}

	/**
	 * Defaults are 1.0.0, code 1 and the debug type. The debug flag comes from FLAG_DEBUGGABLE. A
	 * failure while looking up package info is logged and keeps whatever was already set,
	 * including a type read earlier.
	 */
	private void initVersion() {
		boolean isDebug = false;
		Version.Type type = Version.Type.DEBUG;
		String versionName = "1.0.0";
		int versionCode = 1;
		
		try{
			ApplicationInfo ai = this.getApplicationInfo();
			if(ai != null){
				isDebug = ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0); 
				type = !isDebug ? Version.Type.RELEASE : Version.Type.DEBUG;
			}
			
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			if(pi != null){
				versionName = pi.versionName;
				versionCode = pi.versionCode;
				
				if(!TextUtils.isEmpty(versionName)){
					// Spaces are stripped, so "1.2 beta" becomes "1.2beta".
					versionName = versionName.replaceAll(" ", "");
				}
				
			}
		}catch(Exception e){
			Logger.e("App", "Fail to initVersion", e);
		}
		
		// Also covers a null or empty versionName returned by package info.
		if(TextUtils.isEmpty(versionName)){
			versionName = "1.0.0";
		}
		
		this.version = new Version(versionName, versionCode, type);
	}

	private void initDeviceData() {
		SharedPreferences sp = this.getSharedPreferences(Constants.SP_DEVICE, Context.MODE_PRIVATE);
        String uuid = sp.getString(Constants.SP_DEVICE_UUID, null);
        // The UUID is generated once and persisted, so it stays the same across launches until app
        // data is cleared.
        if(TextUtils.isEmpty(uuid)){
        	uuid = SysUtil.generateUUID(this);
        	SharedPreferences.Editor editor = sp.edit();
        	editor.putString(Constants.SP_DEVICE_UUID, uuid);
        	editor.commit();
        }
        device =  new Device();
        device.setUUID(uuid);
	}
	
	private void initUser(){
		SharedPreferences sp = this.getSharedPreferences(Constants.SP_USER, Context.MODE_PRIVATE);
		String userId = sp.getString(Constants.SP_USER_ID, null);
		String fbId = sp.getString(Constants.SP_USER_FB_ID, null);
		
		// With no stored id, the id becomes the MD5 of the device UUID in UTF-8 and is persisted.
		// Because the UUID is stable, the derived id is too. The Facebook id may remain null.
		if(TextUtils.isEmpty(userId) && device != null){
			String uuid = device.getUUID();
			userId = EncryptUtil.md5(uuid, Constants.DEFAULT_CHARSET);
			SharedPreferences.Editor editor = sp.edit();
        	editor.putString(Constants.SP_USER_ID, userId);
        	editor.commit();
		}
		
		user = new User(userId);
		user.setFacebookId(fbId);
	}
	
	/**
	 * Not getUser(): ContextWrapper already has a hidden getUser() that returns a UserHandle.
	 */
	public User getCurrentUser() {
		return user;
	}
	
	/**
	 * Passing null clears every user key, so the next launch derives the id from the device UUID
	 * again.
	 */
	public void setUser(User user){
		this.user = user;
		
		SharedPreferences sp = this.getSharedPreferences(Constants.SP_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        if(user != null){
        	editor.putString(Constants.SP_USER_ID, user.getId());
        	editor.putString(Constants.SP_USER_FB_ID, user.getFacebookId());
        }else{
        	editor.clear();
        }
        
        editor.commit();
	}

	public Device getDevice() {
		return device;
	}
	
	public void doPost(final String url, final RequestParams params, final ResponseHandlerInterface respHandler){
		Log.d(TAG, asyncHttpClient + " doPost " + url);
		if(asyncHttpClient != null){
			// Passes this app as the context. When there is no client, as after onTerminate, the
			// request is dropped silently.
			asyncHttpClient.post(this, url, params, respHandler);
		}
	}
	
	public void doGet(final String url, final RequestParams params, final ResponseHandlerInterface respHandler){
		if(asyncHttpClient != null){
			asyncHttpClient.get(this, url, null, params, respHandler);
		}
	}
	
	/**
	 * Uses the get overload without a context. The expected file size is given to the APK handler
	 * before the download starts.
	 */
	public void startUpdate(final String url, long fileSize){
		if(asyncHttpClient != null){
			ApkResponseHandler apkHandler = new ApkResponseHandler(this);
			apkHandler.setFileSize(fileSize);
			asyncHttpClient.get(url, apkHandler);
		}
	}
	
	@Override
	public void onTerminate(){
		super.onTerminate();
		
		// shutdown lets queued requests finish but accepts no new ones. Setting the client to null
		// afterwards turns doPost, doGet and startUpdate into no-ops.
		ExecutorService threadPool = asyncHttpClient.getThreadPool();
		if(threadPool != null && !threadPool.isShutdown()){
			threadPool.shutdown();
		}
		
		asyncHttpClient = null;
	}
}
