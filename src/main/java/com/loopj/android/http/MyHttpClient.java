/*
 * Wraps the asynchronous HTTP client so that each request passing through sendRequest is first
 * logged at debug level by method and URI, then handed unchanged to the parent implementation.
 */
package com.loopj.android.http;

import android.content.Context;

import com.torrinia.freewifi.util.Logger;

import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class MyHttpClient extends AsyncHttpClient{

	public static final String TAG = "MyHttpClient";
	
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		
		// A null request skips logging entirely but is still passed on to the parent.
		if(uriRequest != null){
			RequestLine rl = uriRequest.getRequestLine();
			if(rl != null){
				Logger.d(TAG, rl.getMethod() + ": " + rl.getUri());
			}else{
				Logger.d(TAG, "request is null");
			}
		}
		return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler,
			context);
	}

}
