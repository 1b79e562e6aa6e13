/*
 * Version holder built by App.initVersion with a name, a numeric code and a build type.
 * getVersionStr falls back to 1.0.0 for an empty name and appends " debug" for debug builds,
 * giving for example "1.2.0 debug". A null type counts as debug in isDebug but gets no suffix.
 */
package com.torrinia.freewifi;

import android.text.TextUtils;

public class Version {
	public enum Type{
		DEBUG, RELEASE;
	}
	
	private String version;
	private int versionCode;
	private Type type;
	
	public Version(String version, int versionCode, Type type) {
		super();
		this.version = version;
		this.versionCode = versionCode;
		this.type = type;
	}
	
	public String getVersionStr() {
		String result = version;
		if(TextUtils.isEmpty(version)){
			result = "1.0.0";
		}
		
		if(type != null){
			if(Type.DEBUG.equals(type)){
				result += " debug";
			}else if(Type.RELEASE.equals(type)){

			}
		}
		
		return result;
	}

	public boolean isDebug(){
	    return type == null ? true : Type.DEBUG.equals(type);	  
	}
	
    public int getVersionCode(){
    	return versionCode;
    }
}
