/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here). A tap asks for login by
 * starting ACTION_LOGIN for a result; no Facebook app answers here, so the host (a test, or the
 * start command) gives the result, with the user id in EXTRA_USER_ID.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button implements View.OnClickListener {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final int REQUEST_LOGIN = 0xFB01;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(this);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_LOGIN, callback);
    }

    /**
     * Unlike the SDK's button, which runs its own login flow, a tap here only starts ACTION_LOGIN
     * with REQUEST_LOGIN.
     */
    @Override
    public void onClick(View v) {
        ((Activity) getContext()).startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_LOGIN);
    }
}
