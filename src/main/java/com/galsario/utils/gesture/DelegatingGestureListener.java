/*
 * Forwards each callback of TouchGestureDetector.GestureListener unchanged to an optional delegate
 * and returns the delegate's answer. With no delegate, every callback returns false, so the event
 * counts as not consumed. Subclasses can override single callbacks and call super to keep the
 * others forwarded.
 */
package com.galsario.utils.gesture;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Passes each callback to a delegate, which may be null. A true result means the delegate
 * consumed the event; subclasses then leave it alone.
 */
public class DelegatingGestureListener implements TouchGestureDetector.GestureListener {
    /**
     * Fixed at construction; when it is null, every callback does nothing and returns false.
     */
    @Nullable
    private final TouchGestureDetector.GestureListener delegate;

    public DelegatingGestureListener(@Nullable TouchGestureDetector.GestureListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onMove(MotionEvent e, int deltaX, int deltaY) {
        return delegate != null && delegate.onMove(e, deltaX, deltaY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return delegate != null && delegate.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return delegate != null && delegate.onLongPress(e);
    }

    @Override
    public boolean onMoveEnd(MotionEvent e) {
        return delegate != null && delegate.onMoveEnd(e);
    }

    @Override
    public boolean onTapUp(MotionEvent e) {
        return delegate != null && delegate.onTapUp(e);
    }

    /**
     * Both events and both velocities are passed on as received.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return delegate != null && delegate.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onMoveStart(MotionEvent e) {
        return delegate != null && delegate.onMoveStart(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return delegate != null && delegate.onDown(e);
    }
}
