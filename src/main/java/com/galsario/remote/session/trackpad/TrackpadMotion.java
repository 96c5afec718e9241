/*
 * Follows one pointer track: each sample is compared with the stored position and time to classify
 * each axis's direction against a 0.1 dead zone, measure speed in units per second and record how
 * much the speed changed. scaleDelta uses that change to enlarge movement deltas. reset starts a
 * new track from an event, and onMotionEvent or moveTo feed later samples, each of which is passed
 * to the listener with its delta.
 */
package com.galsario.remote.session.trackpad;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadMotion {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private enum Direction {
        FORWARD,
        BACKWARD,
        NOTMOVE
    }

    public interface MoveListener {
        void onDelta(float x, float y, float deltaX, float deltaY);
    }

    private final PointF position = new PointF();
    private long lastEventTime;
    private float velocityX;
    private float velocityY;
    private float prevSpeedX;
    private float prevSpeedY;
    private Direction horizontalDirection;
    private Direction verticalDirection;
    private boolean horizontalChanged;
    private boolean verticalChanged;
    private MoveListener listener;
    /**
     * Deltas within plus or minus this value count as NOTMOVE.
     */
    private float threshold = 0.1f;

    public TrackpadMotion() {
        lastEventTime = 0;
        velocityX = 0;
        velocityY = 0;
        prevSpeedX = 0;
        prevSpeedY = 0;
        horizontalDirection = Direction.NOTMOVE;
        verticalDirection = Direction.NOTMOVE;
        horizontalChanged = false;
        verticalChanged = false;
    }

    /**
     * Example: with the stored position (10,10) at time 1000 and prevSpeedX 0, a sample (14,10) at
     * 1020 gives deltaX 4 and a gap of 0.02 s, so speedX is 200 per second, velocityX is 0.2 and
     * the horizontal direction is FORWARD.
     */
    private void onMove(long currentTime, float x, float y) {
        float deltaX = x - position.x;
        final Direction preDirectionX = this.horizontalDirection;
        if (deltaX > threshold) {
            horizontalDirection = Direction.FORWARD;
        } else if (deltaX < -threshold) {
            horizontalDirection = Direction.BACKWARD;
        } else {
            horizontalDirection = Direction.NOTMOVE;
        }
        horizontalChanged = horizontalDirection != preDirectionX;

        float deltaY = y - position.y;
        final Direction preDirectionY = this.verticalDirection;
        if (deltaY > threshold) {
            verticalDirection = Direction.FORWARD;
        } else if (deltaY < -threshold) {
            verticalDirection = Direction.BACKWARD;
        } else {
            verticalDirection = Direction.NOTMOVE;
        }
        verticalChanged = verticalDirection != preDirectionY;

        long timeDiff = currentTime - lastEventTime;
        // Two samples with the same time are treated as 1 ms apart so the speed division never
        // divides by zero.
        if (timeDiff == 0) {
            timeDiff = 1;
        }

        final float timeDiffSec = timeDiff / 1000f;
        final float speedX = Math.abs(deltaX) / timeDiffSec;
        final float speedY = Math.abs(deltaY) / timeDiffSec;

        velocityX = (speedX - prevSpeedX) / 1000f;
        velocityY = (speedY - prevSpeedY) / 1000f;

        prevSpeedX = speedX;
        prevSpeedY = speedY;
        lastEventTime = currentTime;

        setPosition(x, y);

        if (null != listener) {
            listener.onDelta(x, y, deltaX, deltaY);
        }
    }

    /**
     * Slowing down gives a negative change, which is clamped to 0 so it never shrinks the factor
     * below 1.
     */
    private float clampedVelocityX() {
        return (velocityX > 0f) ? velocityX : 0f;
    }

    private float clampedVelocityY() {
        return (velocityY > 0f) ? velocityY : 0f;
    }

    private void setPosition(float x, float y) {
        position.set(x, y);
    }

    /**
     * Example: value 4, scale 2, ratio 1.5 and velocity 0.2 give 4 × 1.4 × 1.5 = 8.4.
     */
    public float scaleDelta(float value, float scale, float ratio, boolean isX) {
        float v = isX ? clampedVelocityX() : clampedVelocityY();
        return value * (1f + scale * v) * ratio;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public @NonNull
    PointF getPosition() {
        // Returns the stored PointF itself, so later samples change what the caller holds.
        return position;
    }

    /**
     * Call this at the start of a gesture so the first delta is measured from the touch point at
     * zero speed. The changed flags are not cleared here.
     */
    public void reset(MotionEvent event) {
        setPosition(event.getX(), event.getY());

        lastEventTime = event.getEventTime();
        velocityX = 0f;
        velocityY = 0f;
        prevSpeedX = 0f;
        prevSpeedY = 0f;
        horizontalDirection = Direction.NOTMOVE;
        verticalDirection = Direction.NOTMOVE;
    }

    /**
     * The third argument is compared with lastEventTime as an absolute event time, not used as an
     * interval.
     */
    public void moveTo(float x, float y, long deltaTime) {
        onMove(deltaTime, x, y);
    }

    public void onMotionEvent(MotionEvent event) {
        onMove(event.getEventTime(), event.getX(), event.getY());
    }

    public TrackpadMotion setListener(MoveListener listener) {
        this.listener = listener;
        return this;
    }
}
