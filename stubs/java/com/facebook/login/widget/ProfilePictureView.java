/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): no picture is fetched;
 * the view shows the profile id it is given.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The SDK's ProfilePictureView is a FrameLayout that shows an image.
 */
public class ProfilePictureView extends TextView {

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        setText(profileId);
    }
}
