/*
 * Base JSON handler that logs every raw response body with its success or failure state and parses
 * nothing. Subclasses therefore always receive a null parsed object, and failures do nothing
 * unless onFailure is overridden.
 */
package com.loopj.android.http;

import com.torrinia.freewifi.util.Logger;

import org.apache.http.Header;

public abstract class MyJsonHttpResponseHandler<JSON_TYPE> extends BaseJsonHttpResponseHandler<JSON_TYPE>{

	/**
	 * Uses the runtime subclass name, so log lines show the concrete handler.
	 */
	final String TAG = this.getClass().getSimpleName();
	
	 @Override
    protected JSON_TYPE parseResponse(String responseBody, boolean isFailure) throws Throwable{
		 Logger.d(TAG, "getResp " + (isFailure ? "Failed" : "Success") + ". " + responseBody);
		 return null;
	 }
	 
    @Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, String rawJsonData, JSON_TYPE errorResponse) {
	}
}
