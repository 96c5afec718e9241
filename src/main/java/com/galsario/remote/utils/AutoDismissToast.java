/*
 * A FrameLayout that adds itself to a parent view, plays optional enter and exit animations, and
 * removes itself after a set delay. The caller sets the parent, layout params, content, duration
 * and animations, then calls show(). show() adds the view and arms a Timer whose task posts
 * dismiss() back through the parent, and dismiss() removes the view and notifies the listener.
 * cancelAndDismiss() ends it early and stops the pending timer.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoDismissToast extends FrameLayout {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    public interface OnToastDismissListener {
        void onDismiss();
    }

    private ViewGroup parent;
    /**
     * Delay in milliseconds before the automatic dismissal; left at 0 the timer fires at once.
     */
    private int duration;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Animation resource ids; a value of 0 or less means no animation.
     */
    private int enterAnimationId;
    private int exitAnimationId;
    /**
     * Timer created by the latest show(), kept so cancelAndDismiss() can stop it.
     */
    private Timer dismissTimer;
    private OnToastDismissListener dismissListener;

    public AutoDismissToast(Context context) {
        super(context);
    }

    public AutoDismissToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoDismissToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void dismiss() {
        if (exitAnimationId > 0) {
            Animation exitAnim = AnimationUtils.loadAnimation(parent.getContext(), exitAnimationId);
            startAnimation(exitAnim);
        }
        parent.removeView(this);

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * The task runs on the Timer's own thread, so it posts dismiss() through the parent instead of
     * touching views there; it also cancels its timer so that thread ends after the single run.
     */
    private void scheduleDismiss() {
        final Timer timer = new Timer();
        dismissTimer = timer;
        TimerTask dismissTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        };
        dismissTimer.schedule(dismissTask, duration);
    }

    public void cancelAndDismiss() {
        dismiss();

        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
    }

    public void setAnimations(int enterAnim, int exitAnim) {
        this.enterAnimationId = enterAnim;
        this.exitAnimationId = exitAnim;
    }

    /**
     * setParentView and setLayoutParams must be called first, since parent is used here without a
     * null check.
     */
    public void show() {
        parent.addView(this, layoutParams);
        if (enterAnimationId > 0) {
            Animation enterAnim = AnimationUtils.loadAnimation(parent.getContext(), enterAnimationId);
            startAnimation(enterAnim);
        }

        scheduleDismiss();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setOnToastDismissListener(OnToastDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setParentView(ViewGroup parent) {
        this.parent = parent;
    }

    public void setView(View view) {
        this.addView(view);
    }

}
