/*
 * Draws a rounded track with a round thumb and turns vertical drags into whole-dp scroll steps for
 * a ChangingListener. A touch-down stops any running spring-back and clears the dp remainder. Each
 * move shifts the thumb, clamped to the track, and reports the movement gathered so far. Release
 * or cancel animates the offset back to zero over 300 ms. Until setSize is called, the track and
 * thumb have zero size.
 */
package com.galsario.remote.session.widgetview.scrollbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A spring-back scroll lever: dragging the thumb up or down reports each move, in dp, to the
 * listener (up is positive, like a wheel turned away); on release the thumb springs back to the
 * middle with the interpolator.
 */
public class ScrollbarView extends View {

    public interface ChangingListener {
        void onChanging(ScrollbarView view, int value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Pixels per dp, read once; used both to turn setSize into pixels and to turn drag pixels into
     * dp.
     */
    private final float density;
    private Interpolator interpolator;
    private ChangingListener listener;
    private float widthPx;
    private float heightPx;
    /** Thumb offset from the middle, in pixels, positive downwards. */
    private float offset;
    /**
     * Y of the previous touch event, so each move handles only the step since the last event.
     */
    private float lastY;
    /**
     * Drag not yet reported, in dp, with the sign flipped so that dragging up is positive.
     */
    private float pendingDp;
    /**
     * Kept so that the next touch-down can cancel it; null until the first release.
     */
    private ValueAnimator springBack;

    public ScrollbarView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.argb(96, 0, 0, 0));
        thumbPaint.setColor(Color.argb(200, 255, 255, 255));
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Width and height in dp. */
    public void setSize(int width, int height) {
        widthPx = width * density;
        heightPx = height * density;
        invalidate();
    }

    public void setChangingListener(ChangingListener listener) {
        this.listener = listener;
    }

    /**
     * Farthest the thumb centre may move from the middle: half of track length minus width, which
     * puts it at the centre of a rounded end. For example, 40 x 200 dp at density 2 gives (400 -
     * 80) / 2 = 160 px. The result is 0 when the track is wider than it is tall.
     */
    private float maxOffset() {
        return Math.max(0f, (heightPx - widthPx) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is centred in the view, so a view larger than the set size leaves margins; the
        // thumb radius is 80% of the track's half-width.
        float radius = widthPx / 2f;
        float left = (getWidth() - widthPx) / 2f;
        float top = (getHeight() - heightPx) / 2f;
        track.set(left, top, left + widthPx, top + heightPx);
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f + offset, radius * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling leaves offset at the last animated value, so the drag continues from
                // wherever the thumb was caught.
                if (springBack != null) {
                    springBack.cancel();
                }
                lastY = event.getY();
                // Clearing the remainder stops a leftover fraction from one gesture from adding a
                // step to the next one.
                pendingDp = 0f;
                // Returning true claims the gesture, so the move and up events are sent to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // Only the drawn thumb is clamped; the dp reported below uses the raw dy, so
                // scrolling continues while the thumb sits at its limit.
                offset = Math.max(-maxOffset(), Math.min(maxOffset(), offset + dy));
                invalidate();
                // Whole dp only; the remainder is kept for the next move.
                pendingDp -= dy / density;
                // The cast truncates toward zero, so 2.5 gives 2 and -0.9 gives 0; for example, at
                // density 2 a 5 px upward move makes pendingDp 2.5, sends 2 and keeps 0.5.
                int value = (int) pendingDp;
                if (value != 0 && listener != null) {
                    pendingDp -= value;
                    listener.onChanging(this, value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A new animator is made on each release, starting from the current offset; its
                // update listener redraws every frame until offset reaches 0.
                springBack = ValueAnimator.ofFloat(offset, 0f).setDuration(300);
                if (interpolator != null) {
                    springBack.setInterpolator(interpolator);
                }
                springBack.addUpdateListener(a -> {
                    offset = (float) a.getAnimatedValue();
                    invalidate();
                });
                springBack.start();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
