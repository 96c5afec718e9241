/*
 * RelativeLayout that gives a TouchListener a copy of every touch event before normal dispatch. It
 * never intercepts events from its children. When it has no listener it consumes touches that
 * reach it.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchLayout extends RelativeLayout {
    private TouchListener touchListener;

    public TouchLayout(Context context, TouchListener listener) {
        super(context);
        this.touchListener = listener;
    }

    /**
     * The XML inflation path leaves touchListener null, so this layout then swallows the touches
     * that reach it.
     */
    public TouchLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Save and restore are no-ops; this layout keeps no state between instances.
     */
    public void onSaveState(Bundle out) {
    }

    public void onRestoreState(Bundle in) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children always get first chance at events; the listener is fed from dispatchTouchEvent
        // instead.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event, even ones a child later consumes, and its result does not
        // affect dispatch.
        TouchListener listener = this.touchListener;
        if (null != listener) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, returning true claims the gesture, so later events in the stream keep
        // coming here.
        if (null == this.touchListener)
            return true;

        return super.onTouchEvent(event);
    }

    public LayoutParams getDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public interface TouchListener {
        public void onTouch(MotionEvent event);
    }
}
