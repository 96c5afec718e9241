/*
 * Fades a view in or out with an alpha animation and ties its visibility to the fade. A listener
 * makes the view visible before a fade-in starts and invisible after a fade-out ends, then clears
 * the animation.
 */
package com.galsario.remote.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimationUtils2 {
    private static final Logger LOG = LoggerFactory.getLogger("ST-AnimationUtils");

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    public static void fadeView(final View view, final AnimationState state, long duration) {
        float from;
        float to;
        if (state == AnimationState.STATE_SHOW) {
            from = 0;
            to = 1;
        } else if (state == AnimationState.STATE_HIDDEN) {
            from = 1;
            to = 0;
        } else {
            // Reached only when state is null; the animation then runs from 0 to 0 and changes no
            // visibility.
            from = 0;
            to = 0;
        }
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (state == AnimationState.STATE_SHOW) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(state == AnimationState.STATE_HIDDEN) {
                    view.setVisibility(View.INVISIBLE);
                }
                // setFillAfter holds the last alpha after the end; clearing drops it, so a
                // faded-out view stays hidden only through INVISIBLE.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }
}
