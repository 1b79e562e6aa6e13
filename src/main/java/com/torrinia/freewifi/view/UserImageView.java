/*
 * User avatar that, on showAnimation, switches to its active image and pops to 1.5x and back over
 * about 600 ms, then returns to the normal image when the pulse ends.
 */
package com.torrinia.freewifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.torrinia.freewifi.R;

public class UserImageView extends ImageView implements Animation.AnimationListener{

    private AnimationSet anim;

    public UserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.mipmap.image_user);
        ScaleAnimation scaleUp = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(300);
        scaleUp.setFillAfter(true);
        // The set multiplies both scales, so this one takes the held 1.5x back to 1x.
        ScaleAnimation scaleDown = new ScaleAnimation(1f, 1f / 1.5f, 1f, 1f / 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Holds this scale at its starting 1x until its 300 ms offset, so it leaves the scale-up
        // untouched.
        scaleDown.setFillBefore(true);
        scaleDown.setDuration(300);
        scaleDown.setStartOffset(300);

        // true makes both scales use the set's interpolator instead of their own.
        anim = new AnimationSet(true);
        anim.addAnimation(scaleUp);
        anim.addAnimation(scaleDown);
        anim.setAnimationListener(this);

    }

    public void showAnimation(){
        setImageResource(R.mipmap.image_user_active);
        // Calling again mid-pulse restarts the set from its beginning.
        startAnimation(anim);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restores the idle image and detaches the finished set, so the view is drawn at 1x again.
        setImageResource(R.mipmap.image_user);
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
