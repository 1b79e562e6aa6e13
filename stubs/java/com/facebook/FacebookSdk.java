/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members that
 * this app calls. Login is asked for through an activity result; see login.widget.LoginButton.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /**
     * Nothing to set up: the stand-in talks to no service.
     */
    public static void sdkInitialize(Context context) {
    }
}
