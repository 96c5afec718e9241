package com.galsario.remote.session.gesture;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galsario.remote.player.GestureListener;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.utils.gesture.TouchGestureDetector;

/**
 * The touch input of the player view: a gesture detector, set as the layout's touch listener,
 * with the touch-mode gestures on it (taps and drags become mouse events at the finger, pinch and
 * swipe zoom and pan the view).
 */
public class GesturePad {
    private final TouchGestureDetector detector;

    public GesturePad(@NonNull RelativeLayout layout, int serverType, @NonNull GestureListener remoteView,
                      InputEventHandler input) {
        detector = new TouchGestureDetector(layout.getContext());
        new TouchModeGestureListener(layout.getContext(), serverType, true, remoteView, input).attach(detector);
        layout.setOnTouchListener(detector);
    }

    /** The listener other views (e.g. the xpad bar) hand their touches to. */
    @NonNull
    public View.OnTouchListener getListener() {
        return detector;
    }
}
