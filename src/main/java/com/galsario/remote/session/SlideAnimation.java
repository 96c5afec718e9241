/*
 * Moves a view by a fixed offset over 300 ms, then commits the move by laying the view out again
 * at the end position, so it stays there once the animation is cleared. The offset is the end
 * delta minus the start delta on each axis, truncated to int. start() runs this animation on the
 * target view.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Translate animation that moves the target's layout to the end position once it finishes.
 */
public class SlideAnimation extends TranslateAnimation {
    private int offsetX;
    private int offsetY;
    private View target;

    private Animation.AnimationListener endListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            int left = target.getLeft() + offsetX;
            int top = target.getTop() + offsetY;
            int width = target.getWidth();
            int height = target.getHeight();
            target.clearAnimation();

            // For example, left 100 with X deltas from 0 to 50 gives a new left of 150, with width
            // and height unchanged.
            target.layout(left, top, left + width, top + height);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Leaves target null, so start() and the end listener work only with the other constructor.
     */
    public SlideAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideAnimation(View target, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        this.target = target;
        this.offsetX = (int)(toXDelta - fromXDelta);
        this.offsetY = (int)(toYDelta - fromYDelta);
        this.setAnimationListener(endListener);
        this.setDuration(300);
    }

    @Override
    public void start() {
        target.startAnimation(this);
    }
}
