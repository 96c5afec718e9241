package com.galsario.remote.video;

import android.content.Context;
import android.view.View;

import gesture.GestureListener;

/**
 * The view side of a video output: the view that shows the frames, and its touch and gesture
 * hooks.
 */
public interface VideoFrameListener {
    View getView();

    void setTouchListener(View.OnTouchListener listener);

    void setupRenderer(GestureListener gestureListener, Context context);
}
