/*
 * Turns touch gestures on the local screen into a virtual mouse cursor and mouse events for a
 * remote display. setGestureListeners hands the inner listeners to a TouchGestureDetector; drags
 * and double-tap drags feed TrackpadMotion, which calls back into moveCursor, and flings replay
 * moves through an animator. moveCursor keeps the cursor inside the remote viewport and the
 * screen, and pans the viewport when the cursor nears an edge that still has content beyond it.
 * Every listener reads the shared cursorX/cursorY when building events for InputEventHandler, and
 * also reports clicks and cursor moves to TrackpadSession.
 */
package com.galsario.remote.session.trackpad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.mouse.MouseConfig;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.utils.MotionUtils;
import com.galsario.utils.gesture.GestureListeners;
import com.galsario.utils.gesture.TouchGestureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import display.RemoteViewport;
import display.ViewportController;
import geometry.CoordinateMapper;

public class TrackpadController2 {
    private static final Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    private static final boolean DEBUG = false;

    private final Context    context;
    private final ServerInfoBean serverInfo;
    private final TrackpadSession session;
    private final ViewportController viewController;
    private final InputEventHandler  inputSender;
    private final MouseConfig        mouseDelays;
    private final Handler       handler;

    private final boolean   enabled = true;

    /**
     * Read once in the constructor; setScreenSize later overrides the width and height taken from
     * it, but not this object.
     */
    private final DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    /**
     * These start at -1, but the constructor always moves them to the screen center before any
     * listener can run.
     */
    private float cursorX = -1f;
    private float cursorY = -1f;

    /**
     * Used only when deciding whether a downward move is close enough to the bottom edge to pan
     * the viewport; the cursor clamp still uses the full screenHeight.
     */
    private int bottomPadding = 0;

    private float   sensitivityX = 1.0f;
    private float   sensitivityY = 1.0f;

    /**
     * Registered both as the tap listener and, through gestureListener, as the move listener, so
     * both roles share one builder and fling animator.
     */
    private final TouchGestureDetector.GestureListener mouseListener;

    private final TouchGestureDetector.GestureListener gestureListener;

    /**
     * Serves as both the double-tap listener and the double-tap drag listener, so lastEvent stored
     * on double-tap down is available when the drag starts.
     */
    private final TouchGestureDetector.DoubleTapListener touchListener;

    private final GestureListeners.ScaleListener zoomListener;

    private final GestureListeners.FlingListener scrollListener;

    private final GestureListeners.LongPressListener pressListener;

    private final TrackpadMotion smoother;

    /**
     * The cursor starts at the center of the display in pixels; the smoother's listener is wired
     * last, after every field it could reach through moveCursor has been set.
     */
    public TrackpadController2(
            Context context,
            ServerInfoBean serverInfo,
            TrackpadSession session,
            InputEventHandler inputSender
    ) {
        this.context = context;
        this.serverInfo = serverInfo;
        this.mouseDelays = new MouseConfig(serverInfo.type);
        this.session = session;
        viewController = session.getViewportController();
        this.inputSender = inputSender;
        this.handler = new Handler();

        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.cursorX = screenWidth/2f;
        this.cursorY = screenHeight/2f;

        this.mouseListener = new MouseGestureListener();
        this.gestureListener = mouseListener;
        this.touchListener = new TouchMoveListener();
        this.zoomListener = new ZoomListener();
        this.scrollListener = new ScrollListener();
        this.pressListener = new PressListener();
        this.smoother = new TrackpadMotion();

        smoother.setListener(this::onPointerMove);
    }

    /**
     * Passes only the last two arguments on, and moveCursor treats them as a delta in pixels, not
     * as an absolute position.
     */
    private void onPointerMove(float origX, float origY, float newX, float newY) {
        this.moveCursor(newX, newY);
    }


    // dx,dy in Android units (px)
    private void moveCursor(float dx, float dy) {
        if (dx == 0 && dy == 0)
            return;

        // A third of the screen on each axis marks the edge zone; the viewport is panned only when
        // the cursor would end up closer than this to the edge it is moving towards.
        float safeX = this.screenWidth/ 3F;
        float safeY = this.screenHeight/ 3F;

        // The boolean selects the axis' speed-up; each axis is multiplied by its own sensitivity.
        float fixedDeltaX = smoother.scaleDelta(dx, 1f, this.sensitivityX, true);
        float fixedDeltaY = smoother.scaleDelta(dy, 1f, this.sensitivityY, false);

        final RemoteViewport viewport = viewController.getViewport();
        // The target is mapped into remote coordinates and clamped to the viewport's size, so the
        // cursor can never point past the remote content.
        final PointF preFocusPoint = CoordinateMapper.toPointF(viewport.toRemote(cursorX + fixedDeltaX, cursorY + fixedDeltaY));

        if (preFocusPoint.x < 0) {
            preFocusPoint.x = 0f;
        }
        if (preFocusPoint.x >= viewport.getWidth()) {
            preFocusPoint.x = viewport.getWidth();
        }
        if (preFocusPoint.y < 0) {
            preFocusPoint.y = 0f;
        }
        if (preFocusPoint.y >= viewport.getHeight()) {
            preFocusPoint.y = viewport.getHeight();
        }

        // Mapping the clamped point back to the screen and subtracting the current cursor turns
        // the clamp into a corrected screen delta.
        final PointF postFocusPoint = CoordinateMapper.toPointF(viewport.toScreen(preFocusPoint.x, preFocusPoint.y));

        fixedDeltaX = postFocusPoint.x - cursorX;
        fixedDeltaY = postFocusPoint.y - cursorY;

        // keep the cursor inside the screen
        if (cursorX+fixedDeltaX<0)
            fixedDeltaX = -cursorX;
        if (cursorX + fixedDeltaX >this.screenWidth)
             fixedDeltaX = this.screenWidth -cursorX;
        if (cursorY+fixedDeltaY<0)
            fixedDeltaY = -cursorY;
        if (cursorY +fixedDeltaY>this.screenHeight)
            fixedDeltaY = this.screenHeight -cursorY;

        // left/right
        final float distanceX;
        if (fixedDeltaX<0)
            distanceX = cursorX +fixedDeltaX;
        else
            distanceX = this.screenWidth -cursorX -fixedDeltaX;

        // top/bottom
        final float distanceY;
        if (fixedDeltaY<0)
            distanceY = cursorY +fixedDeltaY;
        else
            distanceY = this.screenHeight -bottomPadding -cursorY -fixedDeltaY;

        final PointF netFocusPoint = CoordinateMapper.toPointF(
                viewport.toRemote(cursorX +fixedDeltaX, cursorY +fixedDeltaY));

        // room left to scroll towards the edge of the move
        float moveX, moveY;
        if (fixedDeltaX < 0)
            moveX = netFocusPoint.x;
        else
            moveX = viewport.getWidth() - netFocusPoint.x;
        if (fixedDeltaY < 0)
            moveY = netFocusPoint.y;
        else
            moveY = viewport.getHeight() -netFocusPoint.y;

        float zoomScale = viewport.getScale();
        moveX *= zoomScale;
        moveY *= zoomScale;

        // if there's something to scroll, move the distance between the edge and the cursor
        float dTranslateX = 0, dTranslateY = 0;
        // Example: screen width 1080 (safeX 360), cursorX 1000, delta +50. distanceX is 1080 -
        // 1000 - 50 = 30; if moveX is 200, the pan is min(50, 170) = 50, the cursor delta drops to
        // 0, and the viewport moves instead of the cursor. The comparison uses truncated ints, so
        // less than one pixel of room never triggers a pan.
        if (distanceX < safeX && (int) distanceX < (int) moveX) {
            dTranslateX = Math.min(fixedDeltaX, moveX - distanceX);

            // adjust the cursor delta if we're scrolling
            fixedDeltaX -= dTranslateX;
        }
        if (distanceY < safeY && (int) distanceY < (int) moveY) {
            dTranslateY = Math.min(fixedDeltaY, moveY - distanceY);

            // adjust the cursor delta if we're scrolling
            fixedDeltaY -= dTranslateY;
        }

        if (dTranslateX != 0 || dTranslateY != 0) {
            // translate the viewport tracking the cursor
            viewController.translate(-dTranslateX, -dTranslateY);
        }

        cursorX += fixedDeltaX;
        cursorY += fixedDeltaY;

        // The session receives truncated integer pixels while the float position is kept here, so
        // sub-pixel motion accumulates across calls.
        session.updateCursor((int) cursorX, (int) cursorY);
    }

    private void moveCursorToEvent(MotionEvent event) {
        moveCursor(event.getX() - smoother.getPosition().x, event.getY() - smoother.getPosition().y);
    }

    /**
     * Handles single taps, drags, flings and long presses; one builder is reused for every event,
     * so coordinates and flags set on it carry into later builds.
     */
    private class MouseGestureListener extends TouchGestureDetector.SimpleGestureListener {
        /**
         * Set when a tap-up is sent and cleared to 0 on each down; onSingleTapConfirmed uses it to
         * wait out whatever is left of the tap delay.
         */
        private long lastDownTime;
        private final MouseInputEvent.MouseEventBuilder mouseEvent = new MouseInputEvent.MouseEventBuilder();

        /**
         * Last animated value already turned into cursor motion; the fling listener moves the
         * cursor only by the difference from it.
         */
        private float prevProgress = 0f;
        // fling animation
        private final ValueAnimator flingAnimator = ValueAnimator.ofFloat(0, 100).setDuration(500);

        public MouseGestureListener() {
            flingAnimator.setInterpolator(new DecelerateInterpolator());
        }

        private float getPrevProgress() {
            return prevProgress;
        }

        private void setPrevProgress(float prevProgress) {
            this.prevProgress = prevProgress;
        }

        private void sendMouseUp() {
            inputSender.onMouseEvent(mouseEvent
                    .setAction(7)
                    .build());
        }

        private void sendTapClick() {
            mouseEvent.setX(cursorX)
                    .setY(cursorY)
                    .setFlags(0);

            inputSender.onMouseEvent(mouseEvent
                    .setAction(2)
                    .build());
            session.onCursorClick((int) cursorX, (int) cursorY);
        }

        @Override
        public boolean onTapUp(MotionEvent event) {
            // Coordinates and flags are set even when input is blocked, so the builder always
            // holds the latest cursor position.
            mouseEvent.setX(cursorX)
                      .setY(cursorY)
                      .setFlags(0);

            if (!session.isInputBlocked()) {
                inputSender.onMouseEvent(mouseEvent
                        .setAction(1)
                        .build());
                session.onCursorClick((int) cursorX, (int) cursorY);

                lastDownTime = System.currentTimeMillis();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Resetting the smoother on every down starts each drag from the new touch point
            // instead of continuing from the previous gesture.
            smoother.reset(event);

            lastDownTime = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (session.isInputBlocked())
                return true;

            Runnable runnable = this::sendTapClick;

            // wait out what is left of the tap delay
            long diff = System.currentTimeMillis() - lastDownTime;
            long timeToSleep = mouseDelays.getTapDelay() - diff;
            if (timeToSleep >0) {
                try {
                    // Runs on the thread that delivers the gesture, which is blocked until the
                    // delay is over.
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException ignored) {
                }
            }

            runnable.run();

            return true;
        }

        @Override
        public boolean onMove(MotionEvent event, int distanceX, int distanceY) {
            if (distanceX == 0 && distanceY == 0)
                return true;

            // A new drag stops any fling still in progress and clears its progress, so the next
            // fling starts counting from 0.
            if (flingAnimator.isRunning()) {
                flingAnimator.cancel();
                setPrevProgress(0f);
            }

            // The smoother moves the cursor through onPointerMove before the event below reads
            // cursorX/cursorY, so the event carries the updated position.
            smoother.onMotionEvent(event);

            inputSender.onMouseEvent(mouseEvent
                    .setAction(10)
                    .setX(cursorX)
                    .setY(cursorY)
                    .setFlags(0)
                    .build());

            return true;
        }

        @Override
        public boolean onMoveEnd(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onMoveStart(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (flingAnimator.isRunning()) {
                flingAnimator.cancel();
                setPrevProgress(0f);
            }

            final float scale = 1f;  // scale for all axis
            final float factor = 1500f;

            // transform the velocity into per-step progress
            final float progressX = (scale * velocityX) / factor;
            final float progressY = (scale * velocityY) / factor;

            // Only one update listener is kept, so a new fling replaces the previous one's
            // velocities rather than adding to them.
            flingAnimator.removeAllUpdateListeners();
            flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final Float currentValue = (Float) animation.getAnimatedValue();
                    final float progressIncrement = (float) currentValue - getPrevProgress();
                    setPrevProgress(currentValue);

                    final float moveDeltaX = progressX * progressIncrement;
                    final float moveDeltaY = progressY * progressIncrement;

                    if (moveDeltaX != 0 || moveDeltaY != 0) {
                        // Each frame moves the cursor by the progress gained since the previous
                        // frame, so the total moved is independent of how many frames the animator
                        // produces.
                        moveCursor(moveDeltaX, moveDeltaY);

                        inputSender.onMouseEvent(mouseEvent
                                .setAction(10)
                                .setX(cursorX)
                                .setY(cursorY)
                                .setFlags(0)
                                .build());
                    }

                    // At this point prevProgress already equals currentValue, so it drops back to
                    // 0 only once the animation reaches 100.
                    setPrevProgress(getPrevProgress() != 100f ? (float) currentValue : 0f);
                }
            });

            flingAnimator.start();

            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            // The position is set once and then used by both the press event and the release event
            // sent after the delay.
            mouseEvent.setX(cursorX)
                      .setY(cursorY)
                      .setFlags(0);

            inputSender.onMouseEvent(mouseEvent
                    .setAction(6)
                    .build());

            Runnable runnable = this::sendMouseUp;

            // Blocks the delivering thread for the configured long-press delay before the release
            // is sent.
            long timeToSleep = mouseDelays.getLongPressDelay();
            if (timeToSleep > 0) {
                try {
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException ignored) {
                    // no-op
                }
            }

            runnable.run();

            return true;
        }
    }

    /**
     * Turns swipes into stepped wheel events; each swipe starts a 0..100 animation whose progress
     * is multiplied by a per-unit step, and an interrupted animation has its remainder flushed
     * before the next one starts.
     */
    private class ScrollListener implements GestureListeners.FlingListener {
        /**
         * Percentage of the swipe velocity sent per unit of animation progress; also sets how
         * large a flushed remainder is.
         */
        private final float threshold     = 20f;
        private       float progress      = 0f;
        /**
         * Raw velocities and direction of the animation in progress, kept so that a later swipe
         * can flush the unsent part.
         */
        private float pendingDx;
        private float pendingDy;
        private GestureListeners.SwipeDirection pendingDirection;
        private final ValueAnimator scrollAnimator =
                ValueAnimator.ofFloat(0, 100).setDuration(500);

        public ScrollListener() {
            scrollAnimator.setInterpolator(new DecelerateInterpolator());
        }

        private float getProgress() {
            return progress;
        }

        private void setProgress(float progress) {
            this.progress = progress;
        }

        private void setPending(float dx, float dy, GestureListeners.SwipeDirection direction) {
            this.pendingDx = dx;
            this.pendingDy = dy;
            this.pendingDirection = direction;
        }

        /**
         * Sends a single scroll event on the axis chosen by the direction, converting the pixel
         * distance with MotionUtils.toScaledUnits; a step where both distances are zero is
         * dropped.
         */
        private void sendScrollStep(float dx, float dy,
                                    GestureListeners.SwipeDirection direction) {
            if (dx == 0 && dy == 0)
                return;

            final MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder()
                    .setAction(9);
            switch (direction) {
                case UP, DOWN -> inputSender.onMouseEvent(builder.setX(0f)
                        .setY(MotionUtils.toScaledUnits(dy, context))
                        .setPrecise(false)
                        .build());
                case LEFT, RIGHT -> inputSender.onMouseEvent(builder.setX(MotionUtils.toScaledUnits(dx, context))
                        .setY(0f)
                        .setPrecise(false)
                        .build());
                default -> logger.warn("unknown direction");
            }
        }

        @Override
        public void onSwipeStart(MotionEvent event) {

        }

        @Override
        public void onSwipe(MotionEvent event,
                      float velocityX, float velocityY, GestureListeners.SwipeDirection direction) {

            // A swipe with no velocity neither starts an animation nor interrupts the one running.
            if (velocityX == 0 && velocityY == 0)
                return;

            if (scrollAnimator.isRunning()) {
                // animator is in progress, flush what is left of it
                scrollAnimator.cancel();

                // Flush the unsent remainder of the interrupted animation. At progress 40 this is
                // 60 * 20 / 100 = 12, so the pending velocity is sent multiplied by 12.
                final float duration = ((100f - getProgress()) * threshold / 100);

                sendScrollStep(pendingDx * duration, pendingDy * duration, pendingDirection);

                setProgress(0);
                setPending(0, 0, GestureListeners.SwipeDirection.UNKNOWN);
            }

            // Example: a vertical velocity of 500 gives stepY = 500 * 20 / 100 = 100 per progress
            // unit, so a full run sends 100 * 100 = 10000 pixels before scaling.
            final float stepX = velocityX * threshold / 100;
            final float stepY = velocityY * threshold / 100;

            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Belongs to this listener instance, so each swipe starts counting tenth-steps
                // afresh.
                private int lastAnimationStep = -1;

                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    // The animated fraction is cut into tenths and an event goes out only when the
                    // tenth changes; the progress gained across the skipped frames is sent
                    // together in that event.
                    final int mainStep = (int) (animation.getAnimatedFraction() * 10);
                    if ( mainStep == lastAnimationStep)
                        return;

                    lastAnimationStep = mainStep;

                    final Float currentValue = (Float) animation.getAnimatedValue();
                    final float progressIncrement = (float) currentValue - getProgress();
                    setProgress(currentValue);

                    final float dx = stepX * progressIncrement;
                    final float dy = stepY * progressIncrement;

                    // Each step uses the direction captured for this swipe, not pendingDirection,
                    // so a later swipe cannot redirect an animation that is still running.
                    sendScrollStep(dx, dy, direction);

                    setProgress(getProgress() == 100f ? 0f : (float) currentValue);
                }
            });

            scrollAnimator.start();

            // Stored after start so that the next swipe can flush this animation's remainder if it
            // is still running.
            setPending(velocityX, velocityY, direction);
        }

        @Override
        public void onSwipeEnd(MotionEvent event) {
        }
    }

    /**
     * Sends a press event immediately followed by a release at the cursor, with no delay between
     * them, unlike MouseGestureListener.onLongPress.
     */
    private class PressListener implements GestureListeners.LongPressListener {
        private final MouseInputEvent.MouseEventBuilder mouseEvent = new MouseInputEvent.MouseEventBuilder();

        @Override
        public void onLongPress(MotionEvent event) {
            mouseEvent.setX(cursorX)
                    .setY(cursorY)
                    .setFlags(0);

            inputSender.onMouseEvent(mouseEvent
                    .setAction(6)
                    .build());
            inputSender.onMouseEvent(mouseEvent
                    .setAction(7)
                    .build());
        }
    }

    private class TouchMoveListener extends TouchGestureDetector.SimpleDoubleTapListener {
        private final MouseInputEvent.MouseEventBuilder mouseEvent =
                new MouseInputEvent.MouseEventBuilder();

        /**
         * A private copy of the last double-tap down event, owned by this listener: each new down
         * recycles the previous copy.
         */
        private MotionEvent lastEvent;

        private void sendMoveClick() {
            inputSender.onMouseEvent(mouseEvent
                    .setAction(2)
                    .build());
            session.onCursorClick((int) cursorX, (int) cursorY);
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent e) {
            // Replays the stored down event, then every historical sample, then the current event,
            // so the cursor follows the full path of the drag start.
            if (!session.isInputBlocked()) {
                // trigger the movement to set new cursor position
                smoother.onMotionEvent(lastEvent);

                // send a move event
                inputSender.onMouseEvent(mouseEvent
                        .setAction(10)
                        .setX(cursorX)
                        .setY(cursorY)
                        .setFlags(0)
                        .build());

                // trigger the movement and send mouse move info to the remote
                int prevCursorX = (int) cursorX;
                int prevCursorY = (int) cursorY;

                // Historical samples batched into this event are fed one by one with their
                // timestamps; a move event is sent only when the integer cursor position changed.
                int historySize = e.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float x = e.getHistoricalX(i);
                    float y = e.getHistoricalY(i);
                    long time = e.getHistoricalEventTime(i);

                    smoother.moveTo(x, y, time);

                    // skip event if the new coordinate is equivalent to the last scaled coordinate
                    if ((int)cursorX == prevCursorX && (int)cursorY == prevCursorY)
                        continue;

                    // send move event
                    inputSender.onMouseEvent(mouseEvent
                            .setFlags(0)
                            .setX(cursorX)
                            .setY(cursorY)
                            .setAction(10)
                            .build());
                    prevCursorX = (int) cursorX;
                    prevCursorY = (int) cursorY;
                }

                // now add the current position
                smoother.onMotionEvent(e);

                // if new cursor coordinate is equivalent to the last scaled coordinate
                // end of the movement
                if ((int)cursorX == prevCursorX && (int)cursorY == prevCursorY) {
                    return true;
                }

                // send new position
                inputSender.onMouseEvent(mouseEvent
                        .setAction(10)
                        .setX(cursorX)
                        .setY(cursorY)
                        .setFlags(0)
                        .build());
            }

            return true;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e, int dx, int dy) {
            if (dx == 0 && dy == 0)
                return true;

            smoother.onMotionEvent(e);

            inputSender.onMouseEvent(mouseEvent
                    .setAction(10)
                    .setX(cursorX)
                    .setY(cursorY)
                    .setFlags(0)
                    .build());

            return true;
        }

        @Override
        public boolean onDoubleTapMoveEnd(MotionEvent e) {
            // A blocked session gets no event when the drag ends, but the cursor position from the
            // drag stays in place.
            if (!session.isInputBlocked()) {
                inputSender.onMouseEvent(mouseEvent
                        .setAction(2)
                        .setX(cursorX)
                        .setY(cursorY)
                        .setFlags(0)
                        .build());
            }

            return true;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent e) {
            mouseEvent.setX(cursorX)
                    .setY(cursorY)
                    .setFlags(0);

            // When not blocked, this sends three events in a fixed order, blocking the thread
            // between them: one before the configured double-tap pause, one after it, and
            // sendMoveClick 10 ms later, which also reports a click to the session.
            if (!session.isInputBlocked()) {
                inputSender.onMouseEvent(mouseEvent
                        .setAction(2)
                        .build());

                // pause between the two clicks of the double tap
                try {
                    Thread.sleep(mouseDelays.getDoubleTapDelay());
                } catch (InterruptedException ignored) {
                }

                inputSender.onMouseEvent(mouseEvent
                        .setAction(1)
                        .build());

                Runnable runnable = this::sendMoveClick;

                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }

                runnable.run();
            }

            return true;
        }

        @Override
        public boolean onDoubleTapDown(MotionEvent e) {
            smoother.reset(e);

            // recycle last event
            if (lastEvent != null)
                lastEvent.recycle();

            // store current event
            lastEvent = MotionEvent.obtain(e);

            return true;
        }
    }

    private class ZoomListener implements GestureListeners.ScaleListener {
        /**
         * Natural log of 2, so dividing by it turns the scale factor into a base-2 logarithm.
         */
        private final double logBase = Math.log(2);

        private final PointF focusPoint = new PointF();
        private float startScale;

        @Override
        public void onScale(MotionEvent e, float scaleFactor) {
            // Exceptions from the zoom are logged and swallowed, so a failing zoom does not end
            // the gesture.
            try {
                // Example: scaleFactor 2 gives log2(2) * 1.5 = 1.5, so with startScale 1 the
                // viewport zooms to 2.5; a factor of 0.5 gives -1.5. The result is added to the
                // scale captured at onScaleBegin, not to the current scale.
                final float newScaleFactor = (float) (Math.log(scaleFactor)/logBase*1.5);
                // Factors very close to 1 are skipped, so tiny finger jitter does not trigger a
                // zoom.
                if (Math.abs(newScaleFactor) > 0.001) {
                    viewController.zoomTo(startScale + newScaleFactor,
                            focusPoint.x, focusPoint.y);
                }
            } catch (Exception e1) {
                logger.error("onZooming Exception:\n", e1);
            }
        }

        @Override
        public void onScaleEnd(MotionEvent e) {
            // The cursor is put back at the screen center after every pinch.
            resetCursorToCenter();
            session.onZoomEnd();
        }

        @Override
        public void onScaleBegin(MotionEvent e) {
            // The focus is the midpoint of pointers 0 and 1, so the event must carry at least two
            // pointers; it stays fixed for the whole pinch.
            focusPoint.x = (e.getX(0) + e.getX(1)) / 2;
            focusPoint.y = (e.getY(0) + e.getY(1)) / 2;

            final RemoteViewport viewport = viewController.getViewport();
            startScale = viewport.getScale();

            session.onZoomStart();
        }
    }


    /**
     * Must be called before any gesture has an effect; it registers the same listener objects the
     * constructor created.
     */
    public void setGestureListeners(TouchGestureDetector gestureDetector) {
        // Flings slower than 500 are not reported to the fling listeners.
        gestureDetector.setMinFlingVelocity(500);

        gestureDetector.setTapListener(mouseListener);

        gestureDetector.setMoveListener(gestureListener);

        gestureDetector.setDoubleTapListener(touchListener);
        gestureDetector.setDoubleTapDragListener(touchListener);

        gestureDetector.setScaleListener(zoomListener);

        gestureDetector.setFlingListener(scrollListener);
        gestureDetector.setLongPressListener(pressListener);
    }

    public float getCursorX() {
        return cursorX;
    }

    public float getCursorY() {
        return cursorY;
    }

    /**
     * Sets the cursor to the center of the current screen size and reports that position to the
     * session.
     */
    public void resetCursorToCenter() {
        this.cursorX = screenWidth/2f;
        this.cursorY = screenHeight/2f;

        session.updateCursor((int) cursorX, (int) cursorY);
    }

    public void setSensitivityY(float scaler) {
        this.sensitivityY = scaler;
    }

    public void setBottomPadding(int pad) {
        this.bottomPadding = pad;
    }

    public void setSensitivityX(float scaler) {
        this.sensitivityX = scaler;
    }
    /**
     * The size is updated at once, but recentering is posted to the handler created in the
     * constructor, so it runs later on the thread whose looper that handler uses.
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;

        handler.post(new Runnable() {
            @Override
            public void run() {
                resetCursorToCenter();
            }
        });
    }

}
