/*
 * Button image that plays a short pulse when connecting starts or stops, then either spins or
 * returns to a still icon. startConnect and stopConnect record the action and play the shared
 * pulse, and onAnimationEnd reads that action to swap the image and toggle spinning. While
 * spinning, onDraw and scheduleRedraw call each other, each frame advancing the angle and posting
 * the next redraw.
 */
package com.torrinia.freewifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.torrinia.freewifi.R;

public class ConnectButton extends ImageView implements Animation.AnimationListener {

    private int refreshInterval = 30;
    /**
     * Non-null only while spinning; onDraw uses its presence to pick the rotated path and keep the
     * frame loop going.
     */
    private Matrix rotateMatrix;
    private boolean spinning = false;
    private int progress = 0;
    /**
     * Degrees added per frame: at 20 degrees every 30 ms one turn takes 18 frames, roughly 540 ms.
     */
    private int step = 20;

    static final int ACTION_START = 1;
    static final int ACTION_STOP = 2;
    /**
     * Starts at 0, matching neither constant, so the first start or stop call always plays.
     */
    private int action;
    private AnimationSet anim;

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        ScaleAnimation scaleUp = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(300);
        // Pulse timeline: up from 100 to 400 ms, held by fill-after, then down from 400 to 600 ms.
        scaleUp.setStartOffset(100);
        scaleUp.setInterpolator(new AccelerateInterpolator());
        scaleUp.setFillAfter(true);

        // The set multiplies both scales, so this one takes the held 1.1x back to 1x.
        ScaleAnimation scaleDown = new ScaleAnimation(1f, 1f / 1.1f, 1f, 1f / 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setDuration(200);
        scaleDown.setStartOffset(400);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        scaleDown.setFillBefore(true);

        anim = new AnimationSet(false);
        anim.addAnimation(scaleUp);
        anim.addAnimation(scaleDown);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(this);
    }

    public void startConnect() {
        // A repeated call with the same action is ignored, so the pulse does not restart.
        if (action != ACTION_START) {
            action = ACTION_START;
            startAnimation(anim);
        }
    }

    public void stopConnect() {
        if (action != ACTION_STOP) {
            action = ACTION_STOP;
            startAnimation(anim);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While spinning, draw rotated and keep scheduling the next frame
        if (rotateMatrix != null) {
            canvas.save();
            canvas.concat(rotateMatrix);
            super.onDraw(canvas);
            canvas.restore();
            scheduleRedraw();
        } else {
            super.onDraw(canvas);
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        clearAnimation();

        if (action == ACTION_START) {
            setImageResource(R.mipmap.btn_refresh);
            spinning = true;
            scheduleRedraw();
        } else if (action == ACTION_STOP) {
            setImageResource(R.mipmap.btn_connect);
            spinning = false;
            // Clears the matrix and invalidates once, so the next onDraw takes the plain path and
            // the spin loop ends.
            scheduleRedraw();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void scheduleRedraw() {

        if (spinning) {
            progress += step;
            // 340 + 20 = 360 is kept, as it equals 0 degrees; the next frame gives 380 % 360 = 20.
            if (progress > 360) {
                progress %= 360;
            }

            if (rotateMatrix == null) {
                rotateMatrix = new Matrix();
            }
            // Pivot is the view's centre, read each frame so it follows size changes.
            rotateMatrix.setRotate(progress, getWidth() / 2, getHeight() / 2);
        } else {
            progress = 0;
            rotateMatrix = null;
        }

        postInvalidateDelayed(refreshInterval);
    }
}
