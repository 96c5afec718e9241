/*
 * Turns touch gestures into remote mouse events and local view panning and zooming for one
 * display. attach installs five listeners on a TouchGestureDetector: a tap-and-move listener that
 * sends button presses, moves and releases; a double-tap listener for double clicks and double-tap
 * drags; a pinch listener that zooms the view; a swipe listener that sends animated scroll steps;
 * and a long-press listener. The listeners share lastPoint, the last position sent, and the
 * double-tap and long-press paths click there. Several handlers sleep on the calling thread, using
 * MouseConfig delays, to space a press from its release.
 */
package com.galsario.remote.session.gesture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.mouse.MouseConfig;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.utils.MotionUtils;
import com.galsario.remote.player.GestureListener;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.utils.gesture.DelegatingGestureListener;
import com.galsario.utils.gesture.GestureListeners;
import com.galsario.utils.gesture.TouchGestureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchModeGestureListener implements GestureHandler {
    private static final Logger LOG = LoggerFactory.getLogger("ST-TouchModeOnGestureListener");
    private static final boolean DEBUG = false;

    private final com.galsario.utils.gesture.TouchGestureDetector.GestureListener  gestureCallback;
    private final boolean                                                    scaleEnabled;
    private final com.galsario.utils.gesture.TouchGestureDetector.DoubleTapListener scrollCallback;
    private final com.galsario.utils.gesture.GestureListeners.ScaleListener                             zoomListener;

    private final com.galsario.utils.gesture.GestureListeners.FlingListener  flingListener;

    private final com.galsario.utils.gesture.GestureListeners.LongPressListener longPressListener;

    /**
     * Starts at (-1, -1) before any event has been sent. onDoubleTapUp, computeTargetPoint and
     * LongPressMouseListener click here instead of at their own event's position.
     */
    private final PointF        lastPoint       = new PointF(-1, -1);
    private final GestureListener remoteView;
    private final Context            context;
    private final boolean            ready           = true;
    private final InputEventHandler  inputSender;
    private final MouseConfig        mouseConfig;
    private final int                displayIndex;

    /**
     * isScrollEnable decides two things. It decides whether the mouse listener gets a
     * FlingAnimationListener to consult first. It also decides whether a double-tap listener
     * exists at all. When it is false, scrollCallback is null, so onTapUp sends the whole click
     * itself and double taps reach no listener.
     */
    public TouchModeGestureListener(Context context, int displayIndex, boolean isScrollEnable, @NonNull GestureListener remoteView, InputEventHandler sender) {
        this.context      = context;
        this.displayIndex = displayIndex;
        mouseConfig = new MouseConfig(displayIndex);
        scaleEnabled = isScrollEnable;
        this.remoteView = remoteView;
        inputSender = sender;
        this.gestureCallback = new MouseGestureListener(isScrollEnable ? new FlingAnimationListener(remoteView) : null, inputSender);
        this.scrollCallback = isScrollEnable ? new DragGestureListener(inputSender) : null;
        this.zoomListener = new PinchZoomListener();
        this.flingListener = new ArrowKeyFlingListener();
        this.longPressListener = new LongPressMouseListener();
    }

    // Mouse actions: 1 and 2 press and release the button, 6 and 7 the long-press button, 10 moves, 9 scrolls.
    private class MouseGestureListener extends DelegatingGestureListener {

        /**
         * Reused for every event, and it keeps earlier values. Handlers therefore set action,
         * position and modifiers before each build. sendButtonRelease relies on the position that
         * onLongPress left in it.
         */
        private final MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder();
        private final InputEventHandler inputSender;

        /**
         * Copy of the latest down event, owned here. It is recycled when replaced, or after
         * onTapUp has sent a full click.
         */
        private MotionEvent downEvent;
        /**
         * Time the press was sent in onTapUp, or 0 after onDown.
         */
        private long        downTime;

        public MouseGestureListener(com.galsario.utils.gesture.TouchGestureDetector.GestureListener listener, InputEventHandler inputSender) {
            super(listener);
            this.inputSender = inputSender;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Each handler first offers the event to the listener given to the base class. A true
            // result counts as consumed there, so no mouse event is sent.
            if (super.onSingleTapConfirmed(event)) {
                return true;
            }

            // Null when onTapUp already sent the whole click itself, which happens when
            // there is no double-tap listener. Returning here avoids a second release.
            if (downEvent == null) {
                return true;
            }

            // Keeps the release at least one click delay after the press sent in onTapUp.
            // Example: with a 100 ms delay and 30 ms elapsed, it sleeps 70 ms. A downTime of 0
            // from onDown makes the elapsed time huge, so no sleep happens. The sleep blocks the
            // calling thread, and an interrupt still sends the release.
            Runnable runnable = this::sendTapDown;
            long       delta    = System.currentTimeMillis() - downTime;

            long sleepTime = mouseConfig.getClickDelay() - delta;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ignored) {
                }
            }
            runnable.run();
            return true;
        }

        /**
         * Sends the button release (action 2) at the stored down position and records that
         * position. downEvent must still be set.
         */
        private void sendTapDown() {
            builder.setX(downEvent.getX()).setY(downEvent.getY())
                    .setAction(2)
                    .setModifiers(0);
            TouchModeGestureListener.this.inputSender.onMouseEvent(builder.build());
            setLastPoint(downEvent.getX(), downEvent.getY());
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            if (super.onLongPress(event)) {
                return true;
            }

            // The position is set once here. Both the press and the later release in
            // sendButtonRelease build from it.
            builder.setX(event.getX()).setY(event.getY()).setModifiers(0);

            setLastPoint(event.getX(), event.getY());

            inputSender.onMouseEvent(builder.setAction(6).build());
            Runnable runnable = this::sendButtonRelease;
            // Holds the long-press button down for the configured delay. A zero or negative delay
            // releases at once.
            long sleepTime = mouseConfig.getLongPressDelay();
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ignored) {
                }
            }
            runnable.run();
            return true;
        }

        private void sendButtonRelease() {
            TouchModeGestureListener.this.inputSender.onMouseEvent(builder.setAction(7).build());
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (super.onDown(e)) {
                return true;
            }
            if (downEvent != null) {
                downEvent.recycle();
            }
            // onTapUp and onMoveStart read the press position from this copy rather than from
            // their own events.
            downEvent = MotionEvent.obtain(e);
            // Reset so a later onSingleTapConfirmed without a preceding onTapUp does not
            // wait.
            downTime  = 0;
            return true;
        }

        @Override
        public boolean onTapUp(MotionEvent e) {
            if (super.onTapUp(e)) {
                return true;
            }
            // The click goes where the finger went down, not where it lifted, so drift within a
            // tap does not move the click.
            float x = downEvent.getX(),
                    y = downEvent.getY();
            builder.setX(x).setY(y).setModifiers(0);
            inputSender.onMouseEvent(builder.setAction(1).build());
            setLastPoint(x, y);

            // When a double-tap listener exists, the release is left to onSingleTapConfirmed,
            // which measures its wait from this stamp.
            downTime = System.currentTimeMillis();
            // With no double-tap listener, no confirmation will follow. The release is sent here
            // after the click delay, and downEvent is cleared so onSingleTapConfirmed returns
            // early.
            if (scrollCallback == null) {
                Runnable runnable = () -> this.sendTapAt(x, y);
                long       sleepTime = mouseConfig.getClickDelay();
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException ignored) {
                    }
                }
                runnable.run();
                downEvent.recycle();
                downEvent = null;
            }
            return true;
        }

        private void sendTapAt(float x, float y) {
            builder.setX(x).setY(y).setAction(2).setModifiers(0);

            TouchModeGestureListener.this.inputSender.onMouseEvent(builder.build());
            setLastPoint(x, y);
        }

        @Override
        public boolean onMoveStart(MotionEvent e) {
            if (super.onMoveStart(e)) {
                return true;
            }
            float x = downEvent.getX(),
                    y = downEvent.getY();
            // The drag presses at the touch-down point, then replays the buffered samples as moves
            // so the path starts where the finger landed.
            inputSender.onMouseEvent(builder.setAction(1).setX(x).setY(y).setModifiers(0).build());
            int histX = (int) x,
                    histY = (int) y;


            // A sample is sent only when its integer pixel differs from the last one sent.
            // Example: down at (10.0, 5.0) with history (10.2, 5.0), (10.8, 5.4), (11.1, 5.9). The
            // first two still fall in pixel (10, 5) and are skipped; the third sends (11.1, 5.9).
            for (int i = 0; i < e.getHistorySize(); i++) {
                x = e.getHistoricalX(i);
                y = e.getHistoricalY(i);
                if ((int) x != histX || (int) y != histY) {
                    histX = (int) x;
                    histY = (int) y;
                    inputSender.onMouseEvent(builder.setAction(10).setX(x).setY(y).setModifiers(0).build());
                }
            }

            x = e.getX();
            y = e.getY();
            // The current sample follows the same pixel rule against the last sent position.
            if (((int) x != histX) || ((int) y != histY)) {
                inputSender.onMouseEvent(builder.setAction(10).setX(x).setY(y).setModifiers(0).build());
            }

            setLastPoint(x, y);
            return true;
        }

        @Override
        public boolean onMove(MotionEvent e, int deltaX, int deltaY) {
            if (super.onMove(e, deltaX, deltaY)) {
                return true;
            }
            // Moves with zero delta send nothing and leave lastPoint unchanged.
            if (deltaX != 0 || deltaY != 0) {

                inputSender.onMouseEvent(
                        builder.setAction(10).setX(e.getX()).setY(e.getY()).setModifiers(0).build());
                setLastPoint(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onMoveEnd(MotionEvent e) {
            if (super.onMoveEnd(e)) {
                return true;
            }
            // Releases the button pressed in onMoveStart at the point where the drag ended.
            inputSender.onMouseEvent(
                    builder.setAction(2).setX(e.getX()).setY(e.getY()).setModifiers(0).build());
            setLastPoint(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (super.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }


            // A fling closes the drag the same way, releasing at the final event's position.
            inputSender.onMouseEvent(
                    builder.setAction(2).setX(e2.getX()).setY(e2.getY()).setModifiers(0).build());
            setLastPoint(e2.getX(), e2.getY());
            return true;
        }
    }

    /**
     * Handles the second tap of a double tap. onDoubleTapDown keeps its event, moves after it drag
     * the pointer, and onDoubleTapUp finishes with a release followed by a second click.
     */
    private class DragGestureListener extends TouchGestureDetector.SimpleDoubleTapListener {
        private final MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder();
        private final InputEventHandler         inputSender;
        private       MotionEvent               lastEvent;

        public DragGestureListener(InputEventHandler inputSender) {
            this.inputSender = inputSender;
        }

        @Override
        public boolean onDoubleTapMoveEnd(MotionEvent e) {
            // Ends a double-tap drag with a release where the finger lifted.
            inputSender.onMouseEvent(builder.setAction(2).setX(e.getX()).setY(e.getY()).setModifiers(0).build());
            setLastPoint(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e, int distanceX, int distanceY) {
            // No press is sent on this path. The button state is whatever onTapUp left, and with
            // this listener present that is a press whose release waits for onSingleTapConfirmed.
            inputSender.onMouseEvent(builder.setAction(10).setX(e.getX()).setY(e.getY()).setModifiers(0).build());
            setLastPoint(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent e) {
            // Needs onDoubleTapDown to have stored lastEvent. It starts from that position, then
            // replays history with the same integer-pixel de-duplication as onMoveStart.
            float x = lastEvent.getX(),
                    y = lastEvent.getY();
            inputSender.onMouseEvent(builder.setAction(10).setX(x).setY(y).setModifiers(0).build());
            int histX = (int) x,
                    histY = (int) y;


            for (int i = 0; i < e.getHistorySize(); i++) {
                x = e.getHistoricalX(i);
                y = e.getHistoricalY(i);
                if ((int) x != histX || (int) y != histY) {
                    histX = (int) x;
                    histY = (int) y;
                    inputSender.onMouseEvent(
                            builder.setAction(10).setX(x).setY(y).setModifiers(0).build());
                }
            }

            x = e.getX();
            y = e.getY();
            if (((int) x != histX) || ((int) y != histY)) {
                inputSender.onMouseEvent(
                        builder.setAction(10).setX(x).setY(y).setModifiers(0).build());
            }
            setLastPoint(x, y);
            return true;
        }

        // Uses the last event's position only if it moved farther than the touch slop from the last point.
        private PointF computeTargetPoint() {
            PointF point = new PointF();
            // With no stored second-tap event, the target is simply lastPoint.
            if (lastEvent == null) {
                point.x = lastPoint.x;
                point.y = lastPoint.y;
            } else {
                ViewConfiguration vc         = ViewConfiguration.get(context);
                int               touchSlop  = vc.getScaledTouchSlop();
                double            deltaPoint = ViewUtils.distance(lastEvent.getX(), lastEvent.getY(), lastPoint.x, lastPoint.y);
                float             x, y;
                // Example: with a touch slop of 24, lastPoint (100, 100) and lastEvent at (110,
                // 100), the distance of 10 stays within the slop, so the target is (100, 100). At
                // (130, 100) the distance is 30, so the target is (130, 100).
                if (deltaPoint > touchSlop) {
                    x = lastEvent.getX();
                    y = lastEvent.getY();
                } else {
                    x = lastPoint.x;
                    y = lastPoint.y;
                }
                point.x = x;
                point.y = y;
            }
            return point;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent e) {

            float startLastX = lastPoint.x;
            float startLastY = lastPoint.y;

            // First releases the button still held from the first tap, at the last sent position.
            // It then waits the double-tap delay before the second click.
            inputSender.onMouseEvent(builder.setAction(2).setX(startLastX).setY(startLastY).setModifiers(0).build());
            try {
                Thread.sleep(mouseConfig.getDoubleTapDelay());
            } catch (InterruptedException ignored) {
            }

            float x = computeTargetPoint().x;
            float y = computeTargetPoint().y;

            // The second click is a press and a release 10 ms apart at the target point. lastPoint
            // is then set to the up event's position, which may differ from the target.
            builder.setAction(1).setX(x).setY(y).setModifiers(0);
            inputSender.onMouseEvent(builder.build());
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            builder.setX(x).setY(y).setAction(2);
            inputSender.onMouseEvent(builder.build());
            setLastPoint(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapDown(MotionEvent e) {
            // Copy kept for onDoubleTapMoveStart. The previous copy is recycled first.
            if (lastEvent != null) {
                lastEvent.recycle();
            }
            lastEvent = MotionEvent.obtain(e);
            return true;
        }
    }

    /**
     * Zooms the local view only; no mouse event is sent. The new scale is the scale read at
     * onScaleBegin plus 1.5 × log2(scaleFactor). Example: a factor of 2 adds 1.5, and a factor of
     * 0.5 subtracts 1.5.
     */
    private class PinchZoomListener implements com.galsario.utils.gesture.GestureListeners.ScaleListener {
        private final double logOfTwo = Math.log(2);
        private float        startScale;

        private final PointF center = new PointF();

        @Override
        public void onScale(MotionEvent event, float scaleFactor) {

            try {
                float  tempScaleFactor;
                double lnRatio = Math.log(scaleFactor) / logOfTwo;
                lnRatio *= 1.5;
                tempScaleFactor = (float) lnRatio;
                // Skips changes of 0.001 or less, which means factors within about 0.05 % of 1.
                if (Math.abs(tempScaleFactor) > 1e-3) {
                    remoteView.zoomTo(startScale + tempScaleFactor, center.x, center.y);
                }

            } catch (Exception e) {
                LOG.error("onZooming Exception:\n", e);
            }
        }

        @Override
        public void onScaleEnd(MotionEvent event) {

        }

        @Override
        public void onScaleBegin(MotionEvent event) {
            // Reads pointers 0 and 1, so at least two pointers must be down. The center stays
            // fixed for the whole pinch.
            center.x = (event.getX(0) + event.getX(1)) / 2f;
            center.y = (event.getY(0) + event.getY(1)) / 2f;
            startScale = remoteView.getViewport().getScale();
        }
    }

    /**
     * Pans the local view with one finger and returns true for moves and flings, so the mouse
     * listener sends nothing for those. It returns false for down, tap-up, single-tap and
     * long-press, which leaves those events to mouse handling.
     */
    private static class FlingAnimationListener extends TouchGestureDetector.SimpleGestureListener {

        private final GestureListener remoteView;
        private final ValueAnimator   animator;

        private float lastValue = 0;
        private final PointF down = new PointF();

        public FlingAnimationListener(GestureListener remoteView) {
            this.remoteView = remoteView;
            this.animator = ValueAnimator.ofFloat(0f, 100f).setDuration(500);
            this.animator.setInterpolator(new DecelerateInterpolator());
        }

        private float getLastValue() {
            return lastValue;
        }

        private void setLastValue(float lastValue) {
            this.lastValue = lastValue;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A new fling drops whatever was left of the running one and starts again from 0.
            if (animator.isRunning()) {
                animator.cancel();
                setLastValue(0);
            }
            // Each of the animator's 100 units scrolls velocity / 500 pixels, so a whole fling
            // moves velocity / 5. Example: 1000 px/s gives 2 px per unit and 200 px in total, most
            // of it early because of the decelerating interpolator.
            final float flingDx = velocityX * 1.0f / 500.0f;
            final float flingDy = velocityY * 1.0f / 500.0f;

            // Clears the previous fling's listener, which captured that fling's velocities.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    float delta = value - getLastValue();
                    setLastValue(value);
                    float dx = delta * flingDx;
                    float dy = delta * flingDy;

                    remoteView.scrollBy(dx, dy);

                    // Once the value reaches 100, lastValue goes back to 0 for the next fling.
                    setLastValue(getLastValue() == 100 ? 0 : value);
                }
            });
            animator.start();
            return true;
        }

        @Override
        public boolean onMoveEnd(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onMoveStart(MotionEvent e) {
            // The way out of the touch slop pans too, so the picture stays under the finger.
            remoteView.scrollBy(e.getX() - down.x, e.getY() - down.y);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns false so the down still reaches the mouse listener, which stores its own
            // copy.
            down.set(e.getX(), e.getY());
            return false;
        }

        @Override
        public boolean onTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onMove(MotionEvent e, int deltaX, int deltaY) {
            // Moves scroll the view by the detector's deltas instead of moving the remote pointer.
            remoteView.scrollBy(deltaX, deltaY);
            return true;
        }
    }


    /**
     * Sends an immediate press and release of the long-press button at lastPoint. It ignores the
     * event's own position and uses no delay.
     */
    private class LongPressMouseListener implements GestureListeners.LongPressListener {
        private final MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder();

        @Override
        public void onLongPress(MotionEvent event) {
            builder.setX(lastPoint.x).setY(lastPoint.y).setModifiers(0);

            inputSender.onMouseEvent(builder.setAction(6).build());
            inputSender.onMouseEvent(builder.setAction(7).build());
        }
    }

    /**
     * Turns swipes into scroll events (action 9), spread over a 500 ms decelerating animation from
     * 0 to 100. Each unit of the value sends velocity × stepSize / 100, so a full swipe totals
     * velocity × 20. Example: a velocity of 3 gives 0.6 per unit and 60 in total.
     */
    private class ArrowKeyFlingListener implements GestureListeners.FlingListener {

        private float                 velocityX;
        private float                 velocityY;
        private GestureListeners.SwipeDirection direction;
        private final float           stepSize     = 20.0f;
        private       float           currentValue = 0;
        private final ValueAnimator   animator;

        public ArrowKeyFlingListener() {
            animator = ValueAnimator.ofFloat(0f, 100f).setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
        }

        /**
         * Sends only the axis matching the direction, with the other axis 0, after converting the
         * amount through MotionUtils.toScaledUnits. When both amounts are zero, nothing is sent.
         */
        private void sendArrowKey(float dx, float dy, GestureListeners.SwipeDirection direction) {
            if (dx != 0 || dy != 0) {
                MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder().setAction(9);
                switch (direction) {
                    case UP:
                    case DOWN:
                        inputSender.onMouseEvent(builder.setX(0).setY(MotionUtils.toScaledUnits(dy, context)).setPrecise(false).build());
                        break;
                    case LEFT:
                    case RIGHT:
                        inputSender.onMouseEvent(builder.setX(MotionUtils.toScaledUnits(dx, context)).setY(0).setPrecise(false).build());
                        break;
                    default:
                        LOG.warn("unknown direction");
                        break;
                }
            }
        }

        private float getCurrentValue() {
            return currentValue;
        }

        private void setCurrentValue(float currentValue) {
            this.currentValue = currentValue;
        }

        /**
         * Stores the current swipe's values so the next swipe can flush whatever this one has
         * left.
         */
        private void setVelocity(float ver, float hor, GestureListeners.SwipeDirection direction) {
            this.velocityX = ver;
            this.velocityY = hor;
            this.direction = direction;
        }

        @Override
        public void onSwipeStart(MotionEvent event) {
        }

        @Override
        public void onSwipe(MotionEvent event, float velocityX, float velocityY, GestureListeners.SwipeDirection direction) {
            if (velocityX == 0 && velocityY == 0) {
                return;
            }
            // Example: a swipe canceled at value 40 leaves 60 units, giving 60 × 20 / 100 = 12 on
            // each axis. That amount is multiplied by the stored velocity and sent in the stored
            // direction.
            if (animator.isRunning()) {
                animator.cancel();
                // Flush the remaining part of the interrupted animation at once.
                float dx = (100.0f - getCurrentValue()) * stepSize / 100.0f;
                float dy = (100.0f - getCurrentValue()) * stepSize / 100.0f;
                sendArrowKey(dx * this.velocityX, dy * this.velocityY, this.direction);
                setCurrentValue(0);
                setVelocity(0, 0, GestureListeners.SwipeDirection.UNKNOWN);
            }
            float stepX = velocityX * stepSize / 100.0f;
            float stepY = velocityY * stepSize / 100.0f;

            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int lastStep = -1;

                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    // The fraction is cut into stages 0 to 10, and a send happens only when the
                    // stage changes, so a swipe makes at most 11 sends. Each send covers all the
                    // value gained since the previous send, so no distance is skipped.
                    int stage = (int) (animation.getAnimatedFraction() * 10);
                    if (stage != lastStep) {
                        lastStep = stage;
                        Float value = (Float) animation.getAnimatedValue();
                        float delta = value - getCurrentValue();
                        setCurrentValue(value);
                        float dx = delta * stepX;
                        float dy = delta * stepY;
                        sendArrowKey(dx, dy, direction);
                        // Resets to 0 after the final value of 100.
                        setCurrentValue(getCurrentValue() == 100 ? 0 : value);
                    }
                }
            });
            animator.start();
            setVelocity(velocityX, velocityY, direction);
        }

        @Override
        public void onSwipeEnd(MotionEvent event) {

        }
    }

    @Override
    public void attach(@NonNull TouchGestureDetector touchGestureDetector) {
        // A single DragGestureListener serves as both the double-tap and the double-tap drag
        // listener. Both are null when scrolling is disabled.
        touchGestureDetector.setDoubleTapTimeout(500);
        touchGestureDetector.setTapListener(gestureCallback);
        touchGestureDetector.setDoubleTapListener(scrollCallback);
        touchGestureDetector.setDoubleTapDragListener(scrollCallback);

        touchGestureDetector.setScaleListener(zoomListener);

        touchGestureDetector.setFlingListener(flingListener);

        touchGestureDetector.setLongPressListener(longPressListener);
    }

    @Override
    public void detach(@NonNull TouchGestureDetector touchGestureDetector) {
        // Only the detector is reset. The listeners keep their stored events and lastPoint.
        touchGestureDetector.reset();
    }

    private void setLastPoint(float x, float y) {
        lastPoint.x = x;
        lastPoint.y = y;
    }
}
