/*
 * Tracks one two-finger gesture at a time, using the tracking flag and a mode. The mode starts as
 * NONE and is set once, to SCALE or SWIPE, by the first move that passes the slop. A begin or
 * start call is followed by its end call when a finger lifts or the gesture is cancelled. A long
 * press is not reported at once but stored in pendingUpAction for the detector to run later.
 * Positions come from pointer indices 0 and 1, so with more fingers down, the first two in the
 * event decide the gesture.
 */
package com.galsario.utils.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Multi-pointer gestures for TouchGestureDetector, which hands it every event while two or more
 * fingers are down. Once the fingers move past the touch slop, a change of their distance makes
 * a pinch (ScaleListener, factor = distance / distance at start) and a move of their centre makes
 * a swipe (FlingListener, with the step negated as the detector does for touchpad swipes).
 * Fingers held still for the long-press timeout make a long press, reported when the last one
 * lifts (pendingUpAction, which the detector runs on ACTION_UP).
 */
public class GestureListeners {

    public enum SwipeDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        UNKNOWN
    }

    /**
     * Called as onScaleBegin once, then onScale on every move from the one that began the pinch,
     * then onScaleEnd on a lift or a cancel.
     */
    public interface ScaleListener {
        void onScale(MotionEvent event, float scaleFactor);

        void onScaleBegin(MotionEvent event);

        void onScaleEnd(MotionEvent event);
    }

    public interface FlingListener {
        void onSwipeStart(MotionEvent event);

        void onSwipe(MotionEvent event, float deltaX, float deltaY, SwipeDirection direction);

        void onSwipeEnd(MotionEvent event);
    }

    public interface LongPressListener {
        void onLongPress(MotionEvent event);
    }

    private enum Mode {
        NONE,
        SCALE,
        SWIPE
    }

    /** Run once by the detector on the final ACTION_UP, then cleared. */
    public Runnable pendingUpAction;

    private final int touchSlop;
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private ScaleListener scaleListener;
    private FlingListener swipeListener;
    private LongPressListener longPressListener;

    private boolean tracking;
    private Mode mode = Mode.NONE;
    private long startTime;
    private float startSpan;
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    public GestureListeners(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScaleListener(ScaleListener listener) {
        scaleListener = listener;
    }

    public void setFlingListener(FlingListener listener) {
        swipeListener = listener;
    }

    public void setLongPressListener(LongPressListener listener) {
        longPressListener = listener;
    }

    public ScaleListener getScaleListener() {
        return scaleListener;
    }

    public FlingListener getSwipeListener() {
        return swipeListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            // A cancel ends an active pinch or swipe and drops any long press that has not run
            // yet.
            if (tracking && mode == Mode.SCALE && scaleListener != null) {
                scaleListener.onScaleEnd(event);
            } else if (tracking && mode == Mode.SWIPE && swipeListener != null) {
                swipeListener.onSwipeEnd(event);
            }
            tracking = false;
            pendingUpAction = null;
            return true;
        }
        // The first two pointers make the gesture; a lifted pointer ends it.
        final boolean ending = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP;
        if (!tracking) {
            // After a gesture ends, a new one starts as soon as an event shows two pointers again.
            // With three fingers down, lifting one leaves two, and the next event starts a new
            // gesture.
            if (ending || event.getPointerCount() < 2) {
                return true;
            }
            tracking = true;
            mode = Mode.NONE;
            startTime = event.getEventTime();
            startSpan = span(event);
            startX = lastX = (event.getX(0) + event.getX(1)) / 2f;
            startY = lastY = (event.getY(0) + event.getY(1)) / 2f;
            pendingUpAction = null;
            return true;
        }
        if (ending) {
            tracking = false;
            if (mode == Mode.SCALE && scaleListener != null) {
                scaleListener.onScaleEnd(event);
            } else if (mode == Mode.SWIPE && swipeListener != null) {
                swipeListener.onSwipeEnd(event);
            } else if (mode == Mode.NONE && longPressListener != null
                    && event.getEventTime() - startTime >= longPressTimeout) {
                final LongPressListener listener = longPressListener;
                // The event is copied because MotionEvents are recycled after dispatch; the copy
                // is recycled once the listener has run.
                final MotionEvent pressEvent = MotionEvent.obtain(event);
                pendingUpAction = () -> {
                    listener.onLongPress(pressEvent);
                    pressEvent.recycle();
                };
            }
            return true;
        }
        if (action != MotionEvent.ACTION_MOVE || event.getPointerCount() < 2) {
            return true;
        }
        final float centerX = (event.getX(0) + event.getX(1)) / 2f;
        final float centerY = (event.getY(0) + event.getY(1)) / 2f;
        if (mode == Mode.NONE) {
            // The span is checked first, so a move that passes the slop in both span and centre
            // becomes a pinch. For example, with slop 8 and a start span of 100, a span of 110
            // gives SCALE and a factor of 1.1.
            if (Math.abs(span(event) - startSpan) > touchSlop) {
                mode = Mode.SCALE;
                if (scaleListener != null) {
                    scaleListener.onScaleBegin(event);
                }
            } else if (Math.hypot(centerX - startX, centerY - startY) > touchSlop) {
                mode = Mode.SWIPE;
                if (swipeListener != null) {
                    swipeListener.onSwipeStart(event);
                }
            }
        }
        if (mode == Mode.SCALE) {
            // Avoids dividing by zero when both fingers started at the same point.
            if (scaleListener != null && startSpan > 0) {
                scaleListener.onScale(event, span(event) / startSpan);
            }
        } else if (mode == Mode.SWIPE) {
            // Steps are taken from the previous move, so the distance covered before the slop was
            // passed is never reported. For example, a centre that moves from (100, 200) to (100,
            // 180) sends deltas (0, 20), and the direction is computed from the un-negated (0,
            // -20).
            final float dx = centerX - lastX;
            final float dy = centerY - lastY;
            if (swipeListener != null) {
                swipeListener.onSwipe(event, -dx, -dy, TouchGestureDetector.computeDirection(dx, dy));
            }
        }
        // Updated on every move, including the moves made before a mode is chosen.
        lastX = centerX;
        lastY = centerY;
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
