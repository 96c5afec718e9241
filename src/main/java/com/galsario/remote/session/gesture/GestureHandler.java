package com.galsario.remote.session.gesture;

import androidx.annotation.NonNull;

import com.galsario.utils.gesture.TouchGestureDetector;

/**
 * A set of gesture listeners that can be put on a touch gesture detector and taken off again.
 */
public interface GestureHandler {
    void attach(@NonNull TouchGestureDetector touchGestureDetector);

    void detach(@NonNull TouchGestureDetector touchGestureDetector);
}
