/*
 * Classifies single-pointer touch sequences with a small state machine. Once a down is in
 * progress, any event with a second pointer goes to a GestureListeners instance instead. onTouch
 * feeds every event to a velocity tracker and keeps copies of the last down and up. It measures
 * each move against the down to choose between a tap, a drag, a double tap or a double-tap drag.
 * The two delayed messages are queued on ACTION_DOWN and withdrawn by movement past the touch
 * slop, by a second pointer or by ACTION_CANCEL; ACTION_UP withdraws only LONG_PRESS. The handler
 * callback reads the same fields as onTouch.
 */
package com.galsario.utils.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns raw touch events into tap, double tap, long press, move, fling and two-finger swipe
 * callbacks, and hands multi-pointer sequences to GestureListeners. Delayed handler messages drive
 * the timed gestures: LONG_PRESS fires the long press and TAP the single-tap confirmation.
 */
public class TouchGestureDetector implements View.OnTouchListener {

    /**
     * setTapListener fills all three with one object, and setMoveListener can then replace
     * moveListener alone; longPressListener has no setter of its own.
     */
    private GestureListener tapListener;
    private GestureListener moveListener;
    private GestureListener longPressListener;

    private final GestureListeners gestureDetector;
    private boolean flingEnabled = false;
    private boolean scrollEnabled = true;
    private boolean multiTouch = false;
    private boolean tapDelayEnabled = true;
    private boolean singleTapPending = false;
    private boolean longPressed = false;
    /**
     * These are private copies made with MotionEvent.obtain, and each is recycled just before a
     * newer copy replaces it. onSingleTapConfirmed, onLongPress and onFling receive
     * currentDownEvent as the starting event.
     */
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;
    /**
     * The slops are stored squared so distances can be compared without a square root. A touch
     * slop of 8 gives 64, and a move of dx 6, dy 6 gives 72, which counts as past the slop.
     */
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int edgeSlop;
    /**
     * Position of the previous event in the gesture, used for the per-event deltas passed to
     * onMove, onDoubleTapMove and onSwipe; dx and dy in ACTION_MOVE are measured from the down
     * instead.
     */
    private float lastY;
    private float lastX;
    private VelocityTracker velocityTracker;
    private DoubleTapListener doubleTapListener;
    private DoubleTapListener doubleTapDragListener;
    private final Handler handler;
    /**
     * True when the down landed within edgeSlop of the view's top or bottom. With scrolling
     * disabled, this suppresses the move, move-end and fling callbacks for that gesture.
     */
    private boolean inVerticalEdge = false;

    private static final Logger logger = LoggerFactory.getLogger("ST-Gesture");

    private static final boolean DEBUG = false;


    private static final int LONG_PRESS = 0;
    private static final int TAP = 1;

    /**
     * ACTION_DOWN enters TAP_DOWN, DOUBLE_TAP_DOWN or TAP_SCROLL. Moving past the slop turns
     * TAP_DOWN into TAP_MOVE and DOUBLE_TAP_DOWN into DOUBLE_TAP_MOVE. ACTION_UP, ACTION_CANCEL
     * and the multi-pointer branch return the state to DEFAULT, and ACTION_UP chooses its callback
     * from the state it finds.
     */
    private enum State {
        DEFAULT,
        TAP_DOWN,
        TAP_MOVE,
        DOUBLE_TAP_DOWN,
        DOUBLE_TAP_MOVE,
        TAP_SCROLL,
        TAP_PINCH
    }

    private State state = State.DEFAULT;
    /**
     * TAP arrives doubleTapTimeout after a down. It reports a single tap only when
     * singleTapPending is false, which ACTION_UP sets, so a finger still held when it fires
     * produces nothing.
     */
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    dispatchLongPress();
                    return true;
                case TAP:
                    if (tapListener != null) {
                        if (!singleTapPending) {
                            tapListener.onSingleTapConfirmed(currentDownEvent);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * These are read once, when the class loads, and unlike doubleTapTimeout they cannot be
     * changed per instance.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Takes effect at the next ACTION_DOWN, both as the TAP delay and as the limit in isDoubleTap;
     * a TAP already queued keeps the delay it was sent with.
     */
    public void setDoubleTapTimeout(int timeout) {
        doubleTapTimeout = timeout;
    }

    public TouchGestureDetector(Context context) {
        gestureDetector = new GestureListeners(context);
        // Field initializers run before this body, so callback already exists here.
        // Looper.myLooper() binds the handler to the constructing thread's looper, and both timed
        // callbacks run on that thread.
        handler = new Handler(Looper.myLooper(), callback);
        configure(context);
    }

    private void setState(State state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    /**
     * Withdraws both timed messages and clears the per-gesture flags, but leaves multiTouch, the
     * saved events, the velocity tracker and the listeners unchanged.
     */
    private void resetState() {
        handler.removeMessages(TAP);
        handler.removeMessages(LONG_PRESS);
        singleTapPending = false;
        state = State.DEFAULT;
        longPressed = false;
    }

    // For single direction
    static GestureListeners.SwipeDirection computeDirection(float x, float y) {
        if (isZeroVector(x, y)) {
            return GestureListeners.SwipeDirection.UNKNOWN;
        }
        GestureListeners.SwipeDirection direction;

        direction = GestureListeners.SwipeDirection.UNKNOWN;

        // Ties go to the vertical axis: (3, -3) gives DOWN, (5, 2) gives RIGHT, (0, 4) gives UP
        // and (-2, 0) gives LEFT.
        if (Math.abs(y) >= Math.abs(x)) {
            if (y >= 0) {
                direction = GestureListeners.SwipeDirection.UP;
            } else {
                direction = GestureListeners.SwipeDirection.DOWN;
            }
        } else {
            if (x >= 0) {
                direction = GestureListeners.SwipeDirection.RIGHT;
            } else {
                direction = GestureListeners.SwipeDirection.LEFT;
            }
        }

        return direction;
    }

    /**
     * longPressed is set first so that ACTION_MOVE and ACTION_UP ignore the rest of this gesture;
     * removing TAP drops the pending single-tap confirmation.
     */
    private void dispatchLongPress() {
        longPressed = true;
        handler.removeMessages(TAP);

        if (longPressListener != null) {
            longPressListener.onLongPress(currentDownEvent);
        }
    }

    private void configure(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);

        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;

        edgeSlop = configuration.getScaledEdgeSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private boolean isDoubleTap(MotionEvent lastDown, MotionEvent lastUp, MotionEvent currentDown) {
        // The window runs from one down to the next, not from the up. With a 300 ms timeout, a
        // second down exactly 300 ms after the first still qualifies, because only a larger gap
        // fails.
        if (currentDown.getEventTime() - lastDown.getEventTime() > doubleTapTimeout) {
            return false;
        }

        // Each coordinate is truncated to int before subtracting. With a double-tap slop of 100
        // (square 10000), downs at (200, 300) and (260, 370) give 3600 + 4900 = 8500 and count as
        // a double tap; downs at (280, 370) and (200, 300) give 11300 and do not.
        int deltaX = (int) lastDown.getX() - (int) currentDown.getX();
        int deltaY = (int) lastDown.getY() - (int) currentDown.getY();

        return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
    }

    private static boolean isZeroVector(float x, float y) {
        return x == 0.0f && y == 0.0f;
    }

    /** The two-finger swipe listener. */
    public void setFlingListener(GestureListeners.FlingListener listener) {
        gestureDetector.setFlingListener(listener);
    }

    public int getMaxFlingVelocity() {
        return maxFlingVelocity;
    }

    public int getMinFlingVelocity() {
        return minFlingVelocity;
    }

    /**
     * Nulls the five listener fields here and the scale, long-press and fling listeners in
     * gestureDetector. State, flags, saved events and queued messages are left alone, so a pending
     * TAP or LONG_PRESS still runs but finds no listener to call.
     */
    public void reset() {
        doubleTapListener = null;
        doubleTapDragListener = null;
        tapListener = null;
        longPressListener = null;
        moveListener = null;
        gestureDetector.setScaleListener(null);
        gestureDetector.setLongPressListener(null);
        gestureDetector.setFlingListener(null);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * A no-op base whose methods all return false; subclass it and override only the callbacks
     * needed. onTouch ignores every listener return value.
     */
    public static class SimpleDoubleTapListener implements DoubleTapListener {

        @Override
        public boolean onDoubleTapMoveEnd(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e, int deltaX, int deltaY) {
            return false;
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapDown(MotionEvent e) {
            return false;
        }
    }

    public static class SimpleGestureListener implements GestureListener {

        @Override
        public boolean onMove(MotionEvent e, int deltaX, int deltaY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onMoveEnd(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onMoveStart(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    /**
     * When false, ACTION_DOWN queues no LONG_PRESS, so no long press is ever reported; taps,
     * double taps and moves still work.
     */
    public void setTapDelayEnabled(boolean enabled) {
        this.tapDelayEnabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        //  Detect MultiPointer;
        if (event.getPointerCount() > 1 && (multiTouch
                || state == State.TAP_DOWN
                || state == State.DOUBLE_TAP_DOWN)
        ) {
            // Reached only when a second pointer appears while a down is still undecided (TAP_DOWN
            // or DOUBLE_TAP_DOWN), or after multi-touch has started; a finger added during
            // TAP_MOVE or TAP_SCROLL is not routed here. resetState cancels the timed messages,
            // and later multi-pointer events go straight to gestureDetector.
            multiTouch = true;
            resetState();
            return (gestureDetector != null) && gestureDetector.onTouchEvent(event);
        }

        if (multiTouch && (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            // Cleared before the switch, so the final ACTION_UP falls through to the
            // single-pointer handling. There, a state left at DEFAULT by resetState dispatches
            // nothing besides pendingUpAction.
            multiTouch = false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                // A queued TAP means the previous down was less than doubleTapTimeout ago.
                // Removing it keeps that first tap from being confirmed as a single tap.
                final boolean hasDoubleTapMsg = handler.hasMessages(TAP);
                if (hasDoubleTapMsg) {
                    handler.removeMessages(TAP);
                }

                // Builds the MotionEvent edge bits by hand: top is 1, bottom 2, left 4, right 8.
                // With edgeSlop 12 on a 1080 by 1920 view, a down at (5, 1915) is near the left
                // and bottom edges and gives 4 | 2 = 6. A null view can set only the top and left
                // bits.
                final int edgeFlag = ((event.getY() < edgeSlop) ? 1 : 0) |
                        (((event.getX() < edgeSlop) ? 1 : 0) << 2) |
                        (((v != null) && ((v.getHeight() - event.getY()) < edgeSlop)) ? 1 : 0) << 1 |
                        (((v != null) && ((v.getWidth() - event.getX()) < edgeSlop)) ? 1 : 0) << 3;
                event.setEdgeFlags(edgeFlag);

                setState(State.TAP_DOWN);

                boolean tapSent = false;
                // On API 29 and later, a down classified as a two-finger swipe starts a swipe
                // instead of a tap when a swipe listener exists. tapSent then skips both the
                // double-tap check and the TAP message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (event.getClassification() == MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE) {
                        if (gestureDetector.getSwipeListener() != null) {
                            setState(State.TAP_SCROLL);
                            gestureDetector.getSwipeListener().onSwipeStart(event);
                            tapSent = true;
                        }
                    }
                }
                // The previous down and up must be read before currentDownEvent is replaced below,
                // because isDoubleTap compares the new event with the old down.
                final MotionEvent lastDown = this.currentDownEvent;
                final MotionEvent lastUp = this.previousUpEvent;
                if (!tapSent && hasDoubleTapMsg && lastDown != null && lastUp != null && isDoubleTap(lastDown, lastUp, event)) {
                    if (doubleTapListener != null) {
                        // Without a double-tap listener the second down stays in TAP_DOWN and
                        // queues no TAP, so it gets onDown but never a single-tap
                        // confirmation.
                        setState(State.DOUBLE_TAP_DOWN);
                        doubleTapListener.onDoubleTapDown(event);
                    }
                } else if (!tapSent) {
                    // Queued for every down that is neither a swipe start nor a detected double
                    // tap, so the next down within doubleTapTimeout can find it and be judged a
                    // double tap.
                    handler.sendEmptyMessageDelayed(TAP, doubleTapTimeout);
                }

                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }

                lastX = event.getX();
                lastY = event.getY();
                singleTapPending = true;
                longPressed = false;
                currentDownEvent = MotionEvent.obtain(event);
                // Only the top and bottom bits count, so a down near the left or right edge keeps
                // moves enabled even when scrolling is off.
                inVerticalEdge = (edgeFlag & 1 << 0) > 0 || (edgeFlag & 1 << 1) > 0;
                if (tapDelayEnabled) {
                    handler.removeMessages(LONG_PRESS);
                    // The event time and the handler's schedule share the uptime clock, so
                    // LONG_PRESS fires at a fixed time after the touch itself, however late the
                    // event is delivered. For example, tapTimeout 100 and longPressTimeout 400 put
                    // it 500 ms after the touch. Any earlier LONG_PRESS is removed first.
                    handler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getEventTime() + tapTimeout + longPressTimeout);
                }

                if (state == State.TAP_DOWN) {
                    if (tapListener != null) {
                        tapListener.onDown(event);
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!longPressed && currentDownEvent != null) {
                    float sx = event.getX() - lastX;
                    float sy = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();

                    int dx = (int) (event.getX() - currentDownEvent.getX());
                    int dy = (int) (event.getY() - currentDownEvent.getY());
                    int distance = (dx * dx) + (dy * dy);
                    if (distance > touchSlopSquare) {
                        handler.removeMessages(TAP);
                        handler.removeMessages(LONG_PRESS);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (event.getClassification() == MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE) {
                            if (gestureDetector.getSwipeListener() != null) {
                                handler.removeMessages(TAP);
                                handler.removeMessages(LONG_PRESS);
                                setState(State.TAP_SCROLL);
                                GestureListeners.SwipeDirection direction = computeDirection(sx, sy);
                                // The direction comes from the raw per-event delta, while the
                                // listener receives the negated delta. For example, sx -4 and sy
                                // 10 give UP and deltas of 4 and -10.
                                gestureDetector.getSwipeListener().onSwipe(event, -sx, -sy, direction);
                            }
                        }
                    }

                    switch (state) {
                        case DEFAULT:
                        case TAP_SCROLL:
                        case TAP_PINCH:
                            break;
                        case DOUBLE_TAP_DOWN:
                            // Distance is measured from the second down, because ACTION_DOWN
                            // replaced currentDownEvent; the move that crosses the slop only
                            // starts the drag and reports no delta.
                            if (distance > touchSlopSquare) {
                                setState(State.DOUBLE_TAP_MOVE);
                                DoubleTapListener listener = doubleTapDragListener;
                                if (listener != null) {
                                    listener.onDoubleTapMoveStart(event);
                                }
                            }
                            break;
                        case DOUBLE_TAP_MOVE:
                            DoubleTapListener dragListener = doubleTapDragListener;
                            if (dragListener != null) {
                                // The cast truncates toward zero, so per-event deltas of 0.7
                                // arrive as 0, and the lost fractions are not carried into the
                                // next event.
                                dragListener.onDoubleTapMove(event, (int) sx, (int) sy);
                            }
                            break;

                        case TAP_DOWN:
                            if (distance > touchSlopSquare) {
                                setState(State.TAP_MOVE);
                                // With a down near the top or bottom edge and scrolling off, the
                                // state still becomes TAP_MOVE, so the later up dispatches
                                // nothing, not even a tap.
                                if (!(inVerticalEdge && !scrollEnabled)) {
                                    GestureListener tapMove = moveListener;
                                    if (tapMove != null) {
                                        tapMove.onMoveStart(event);
                                    }
                                }
                            }
                            break;
                        case TAP_MOVE:
                            if (!(inVerticalEdge && !scrollEnabled)) {
                                GestureListener tapMove = moveListener;
                                if (tapMove != null) {
                                    tapMove.onMove(event, (int) sx, (int) sy);
                                }
                            }
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
            case MotionEvent.ACTION_UP:
                // pendingUpAction runs once and is then cleared. Setting DEFAULT here means the
                // switch below dispatches no other up callback for this gesture.
                if (gestureDetector.pendingUpAction != null) {
                    gestureDetector.pendingUpAction.run();
                    gestureDetector.pendingUpAction = null;
                    setState(State.DEFAULT);
                }

                if (!longPressed) {
                    switch (state) {
                        case DEFAULT:
                            break;
                        case TAP_DOWN:
                            GestureListener listener = tapListener;
                            if (listener != null) {
                                listener.onTapUp(event);
                            }
                            break;
                        case TAP_MOVE:
                            if (!(inVerticalEdge && !scrollEnabled) && moveListener != null) {
                                VelocityTracker velocityTracker = this.velocityTracker;
                                int pointerId = event.getPointerId(0);
                                // Units of 1000 give pixels per second, capped at
                                // maxFlingVelocity; the pointer tracked is the one at index 0 of
                                // the up event.
                                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                                float velocityY = velocityTracker.getYVelocity(pointerId);
                                float velocityX = velocityTracker.getXVelocity(pointerId);
                                if (flingEnabled) {
                                    // Either axis past the minimum is enough. With a minimum of
                                    // 50, velocities of -800 in x and 30 in y produce a fling,
                                    // while 40 and -45 end with onMoveEnd.
                                    if (Math.abs(velocityY) > minFlingVelocity
                                            || Math.abs(velocityX) > minFlingVelocity) {
                                        moveListener.onFling(currentDownEvent, event, velocityX, velocityY);
                                    } else {
                                        moveListener.onMoveEnd(event);
                                    }
                                } else {
                                    moveListener.onMoveEnd(event);
                                }
                            }
                            break;
                        case DOUBLE_TAP_DOWN:
                            if (doubleTapListener != null) {
                                doubleTapListener.onDoubleTapUp(event);
                            }
                            break;
                        case DOUBLE_TAP_MOVE:
                            DoubleTapListener dragListener = doubleTapDragListener;
                            if (dragListener != null) {
                                dragListener.onDoubleTapMoveEnd(event);
                            }
                            break;

                        case TAP_SCROLL:
                            if (gestureDetector.getSwipeListener() != null) {
                                gestureDetector.getSwipeListener().onSwipeEnd(event);
                            }
                            break;
                        case TAP_PINCH:
                            if (gestureDetector.getScaleListener() != null) {
                                gestureDetector.getScaleListener().onScaleEnd(event);
                            }
                            break;
                    }
                }

                // Kept so the next ACTION_DOWN has a previous up for isDoubleTap. An up is
                // recorded after every gesture, including one that ended a long press or a drag.
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                previousUpEvent = MotionEvent.obtain(event);
                setState(State.DEFAULT);

                longPressed = false;
                singleTapPending = false;
                // TAP stays queued. With singleTapPending now false, it confirms the single
                // tap unless another down arrives first.
                handler.removeMessages(LONG_PRESS);
                break;
        }

        return true;
    }

    public void setMaxFlingVelocity(int velocity) {
        maxFlingVelocity = velocity;
    }

    public void setMinFlingVelocity(int velocity) {
        minFlingVelocity = velocity;
    }

    /**
     * This listener is reached only from DOUBLE_TAP_DOWN, which is entered only when
     * doubleTapListener is set, so setting the drag listener alone produces no callbacks.
     */
    public void setDoubleTapDragListener(DoubleTapListener doubleTapDragListener) {
        this.doubleTapDragListener = doubleTapDragListener;
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    /**
     * Overrides the move listener set by setTapListener; a later call to setTapListener replaces
     * it again.
     */
    public void setMoveListener(GestureListener tapMoveListener) {
        this.moveListener = tapMoveListener;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    /** The two-finger long-press listener; a one-finger long press goes to the tap listener. */
    public void setLongPressListener(GestureListeners.LongPressListener longPressListener) {
        gestureDetector.setLongPressListener(longPressListener);
    }

    public void setTapListener(GestureListener tapListener) {
        this.tapListener = tapListener;
        this.moveListener = tapListener;
        this.longPressListener = tapListener;
    }

    public void setScaleListener(GestureListeners.ScaleListener scaleListener) {
        gestureDetector.setScaleListener(scaleListener);
    }

    /**
     * Callbacks arrive in gesture order. onDown comes on a first down, followed by one of three
     * endings: onTapUp and then onSingleTapConfirmed if no second down arrives, or onLongPress, or
     * onMoveStart and onMove ending in onMoveEnd or onFling.
     */
    public interface GestureListener {
        boolean onMove(MotionEvent e, int deltaX, int deltaY);

        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onLongPress(MotionEvent e);

        boolean onMoveEnd(MotionEvent e);

        boolean onTapUp(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onMoveStart(MotionEvent event);

        boolean onDown(MotionEvent e);
    }

    /**
     * onDoubleTapDown and onDoubleTapUp go to the listener given to setDoubleTapListener, and the
     * three move callbacks go to the one given to setDoubleTapDragListener; both may be the same
     * object.
     */
    public interface DoubleTapListener {
        boolean onDoubleTapMoveEnd(MotionEvent event);

        boolean onDoubleTapMove(MotionEvent event, int deltaX, int deltaY);

        boolean onDoubleTapMoveStart(MotionEvent event);

        boolean onDoubleTapUp(MotionEvent event);

        boolean onDoubleTapDown(MotionEvent event);
    }


    /**
     * Same as the other constructor except that the handler uses the given looper, so
     * onSingleTapConfirmed and onLongPress run on that looper's thread.
     */
    public TouchGestureDetector(Context context, Looper looper) {
        gestureDetector = new GestureListeners(context);
        this.handler = new Handler(looper, callback);
        configure(context);
    }
}
