package com.galsario.remote.video.output;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.galsario.remote.player.RemoteViewport;

import java.util.Observer;

/**
 * Shows frames that arrive as pixels (BUFFER mode): the last frame, where the viewport puts it
 * (fitted with its aspect kept, zoomed and panned), or over the whole view without a viewport.
 * Frames are handed over on the decoder's thread; the view redraws on the UI thread.
 */
public class FrameView extends View {
    private final RectF bounds = new RectF();
    private volatile Bitmap frame;
    private RemoteViewport viewport;
    private final Observer redraw = (o, arg) -> postInvalidate();

    public FrameView(Context context) {
        super(context);
    }

    /**
     * The viewport learns the view's size and the remote screen's size (from the frames) here, and
     * is followed on each change.
     */
    public void setViewport(RemoteViewport viewport) {
        this.viewport = viewport;
        viewport.addObserver(redraw);
        if (getWidth() > 0 && getHeight() > 0) {
            viewport.setViewSize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewport != null) {
            viewport.deleteObserver(redraw);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pan and zoom are kept inside the view.
        if (viewport != null) {
            viewport.setViewSize(w, h);
        }
    }

    void showFrame(Bitmap bitmap) {
        frame = bitmap;
        if (viewport != null) {
            post(() -> viewport.setRemoteSize(bitmap.getWidth(), bitmap.getHeight()));
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap bitmap = frame;
        if (bitmap != null) {
            if (viewport == null) {
                bounds.set(0, 0, getWidth(), getHeight());
            } else {
                viewport.getFrame(bounds);
            }
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }
}
