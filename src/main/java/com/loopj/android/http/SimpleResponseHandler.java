/*
 * Handler for replies that need no handling: it keeps the inherited logging of each body and does
 * nothing on success or failure. App uses it to post the log report.
 */
package com.loopj.android.http;

import com.torrinia.freewifi.json.JsonObjectResult;

import org.apache.http.Header;

public class SimpleResponseHandler extends MyJsonHttpResponseHandler<JsonObjectResult>{

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, JsonObjectResult response) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e,
			String rawJsonData, JsonObjectResult errorResponse) {
	}
}
