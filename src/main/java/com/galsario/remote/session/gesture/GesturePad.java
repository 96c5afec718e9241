package com.galsario.remote.session.gesture;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galsario.remote.player.GestureListener;
import com.galsario.remote.player.RemoteViewport;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.session.trackpad.CursorPosition;
import com.galsario.utils.gesture.TouchGestureDetector;

/**
 * The touch input of the player view: a gesture detector, set as the layout's touch listener.
 * In touch mode it has the touch-mode gestures (taps and drags become mouse events at the finger,
 * pinch and swipe zoom and pan the view, unless zoom or pan is locked; while drawing, drags press
 * and move instead of panning). In trackpad mode a one-finger move moves the remote pointer (the
 * cursor, in view pixels) and a tap clicks there. Disabled, it passes no touches on. The flags
 * take effect on apply().
 */
public class GesturePad implements CursorPosition {
    private final TouchGestureDetector detector;
    private final RelativeLayout layout;
    private final int serverType;
    private final GestureListener remoteView;
    private final InputEventHandler input;
    private final PointF cursor = new PointF(-1, -1);
    private boolean trackpad;
    private boolean drawing;
    private boolean annotation;
    private boolean disabled;
    private boolean panLocked;
    private boolean zoomLocked;
    private boolean locked;
    private int gravity;
    private int gravityOffset;

    public GesturePad(@NonNull RelativeLayout layout, int serverType, @NonNull GestureListener remoteView,
                      InputEventHandler input) {
        this.layout = layout;
        this.serverType = serverType;
        this.remoteView = remoteView;
        this.input = input;
        detector = new TouchGestureDetector(layout.getContext());
        apply();
        layout.setOnTouchListener(this::onTouch);
    }

    /** The listener other views (e.g. the xpad bar) hand their touches to. */
    @NonNull
    public View.OnTouchListener getTouchListener() {
        return this::onTouch;
    }

    public GesturePad setTrackpad(boolean trackpad) {
        this.trackpad = trackpad;
        return this;
    }

    public GesturePad setDrawing(boolean drawing) {
        this.drawing = drawing;
        return this;
    }

    public GesturePad setAnnotation(boolean annotation) {
        this.annotation = annotation;
        return this;
    }

    public GesturePad setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public GesturePad setPanLocked(boolean panLocked) {
        this.panLocked = panLocked;
        return this;
    }

    public GesturePad setZoomLocked(boolean zoomLocked) {
        this.zoomLocked = zoomLocked;
        return this;
    }

    /** Locked (the remote input is locked): like disabled. */
    public GesturePad setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /**
     * The toolbar's edge (Gravity.TOP or BOTTOM) and the session view's margin there: touches that
     * start in that strip are left to the toolbar.
     */
    public GesturePad setGravity(int gravity, int offset) {
        this.gravity = gravity;
        this.gravityOffset = offset;
        return this;
    }

    /** Attaches the gestures the flags ask for. */
    public void apply() {
        detector.reset();
        if (trackpad) {
            detector.setTapListener(new TrackpadGestures());
            return;
        }
        new TouchModeGestureListener(layout.getContext(), serverType, !panLocked && !drawing, new GestureListener() {
            @Override
            public RemoteViewport getViewport() {
                return remoteView.getViewport();
            }

            @Override
            public void scrollBy(float dx, float dy) {
                remoteView.scrollBy(dx, dy);
            }

            @Override
            public void zoomTo(float scale, float centerX, float centerY) {
                if (!zoomLocked) {
                    remoteView.zoomTo(scale, centerX, centerY);
                }
            }
        }, input).attach(detector);
    }

    private boolean onTouch(View v, MotionEvent event) {
        if (disabled || locked || annotation) {
            return false;
        }
        final float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && gravityOffset > 0
                && (gravity == Gravity.TOP ? y < gravityOffset : gravity == Gravity.BOTTOM && y > layout.getHeight() - gravityOffset)) {
            return false;
        }
        if (gravity != Gravity.TOP || gravityOffset <= 0) {
            return detector.onTouch(v, event);
        }
        // The session view starts below the toolbar: the gestures get its coordinates.
        final MotionEvent moved = MotionEvent.obtain(event);
        moved.offsetLocation(0, -gravityOffset);
        final boolean handled = detector.onTouch(v, moved);
        moved.recycle();
        return handled;
    }

    @Override
    public float getX() {
        return cursor.x < 0 ? layout.getWidth() / 2f : cursor.x;
    }

    @Override
    public float getY() {
        return cursor.y < 0 ? layout.getHeight() / 2f : cursor.y;
    }

    /** Moves the remote pointer to the view point (x, y), kept on the part of the frame the view shows. */
    @Override
    public void moveTo(int x, int y) {
        final RectF frame = remoteView.getViewport().getFrame(new RectF());
        cursor.set(Math.max(Math.max(0, frame.left), Math.min(Math.min(layout.getWidth(), frame.right) - 1, x)),
                Math.max(Math.max(0, frame.top), Math.min(Math.min(layout.getHeight(), frame.bottom) - 1, y)));
        input.onMouseEvent(new MouseInputEvent.MouseEventBuilder().setAction(10).setX(cursor.x).setY(cursor.y).build());
    }

    private class TrackpadGestures extends TouchGestureDetector.SimpleGestureListener {
        @Override
        public boolean onMove(MotionEvent e, int deltaX, int deltaY) {
            moveTo((int) getX() + deltaX, (int) getY() + deltaY);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            final MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder().setX(getX()).setY(getY());
            input.onMouseEvent(builder.setAction(1).build());
            input.onMouseEvent(builder.setAction(2).build());
            return true;
        }
    }
}
