/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here). It turns the result of
 * the login activity that LoginButton started into the registered callback: RESULT_OK with a
 * user id gives onSuccess, RESULT_CANCELED gives onCancel, anything else onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

/**
 * A class here, whereas the SDK's CallbackManager is an interface whose Factory.create returns an
 * implementation.
 */
public class CallbackManager {

    private final SparseArray<FacebookCallback<LoginResult>> callbacks = new SparseArray<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Returns false for a request that no registered callback asked for.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(LoginButton.EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && userId != null) {
            callback.onSuccess(new LoginResult(new AccessToken(userId)));
        } else {
            callback.onError(new FacebookException("login failed, result " + resultCode));
        }
        return true;
    }
}
