package com.galsario.remote.video.output;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows frames that arrive as pixels (BUFFER mode): the last frame, scaled to the view. Frames are
 * handed over on the decoder's thread; the view redraws on the UI thread.
 */
public class FrameView extends View {
    private final Rect bounds = new Rect();
    private volatile Bitmap frame;

    public FrameView(Context context) {
        super(context);
    }

    void showFrame(Bitmap bitmap) {
        frame = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap bitmap = frame;
        if (bitmap != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }
}
