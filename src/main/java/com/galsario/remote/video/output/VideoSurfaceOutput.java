package com.galsario.remote.video.output;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoEventListener;
import com.galsario.video.DecodeMode;
import com.galsario.video.Decoder;
import com.galsario.video.RenderContext;
import com.galsario.video.SinkBinder;
import com.galsario.video.VideoSink;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Output of a decoder into one surface. A decoder bound to it renders into the surface itself
 * (SURFACE mode); in BUFFER mode each frame is RGBA pixels of the format's size and is drawn
 * here, scaled to the surface, or handed to the frame view that shows it when there is no
 * surface. Every rendered frame's timestamp goes to the listener.
 */
public class VideoSurfaceOutput implements VideoSink.Provider {
    private static final Logger LOG = LoggerFactory.getLogger("ST-VideoOutputPlayer");

    @Nullable
    private final Surface surface;
    @Nullable
    private final VideoEventListener listener;
    @Nullable
    private final View view;
    private final VideoSink sink = new SurfaceSink();

    public VideoSurfaceOutput(@Nullable Surface surface, @Nullable View view, @Nullable VideoEventListener listener) {
        this.surface = surface;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public VideoSink getSink() {
        return sink;
    }

    private class SurfaceSink extends VideoSink implements SinkBinder {
        private Bitmap bitmap;

        SurfaceSink() {
            super(new RenderContext());
        }

        @Override
        public void bind(Decoder decoder) {
            decoder.setSurface(surface);
        }

        @Override
        public synchronized void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
            if (bitmap == null || bitmap.getWidth() != format.width || bitmap.getHeight() != format.height) {
                bitmap = Bitmap.createBitmap(format.width, format.height, Bitmap.Config.ARGB_8888);
            }
        }

        @Override
        public synchronized void renderFrame(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
            if (decoder.getMode() == DecodeMode.BUFFER && buffer != null && bitmap != null) {
                draw(info, buffer);
            }
            if (listener != null) {
                listener.onTimestamp(info.pts);
            }
        }

        private void draw(Decoder.VideoBufferInfo info, ByteBuffer buffer) {
            if (info.size < bitmap.getByteCount()) {
                LOG.warn("frame of {} bytes too small for {}x{}", info.size, bitmap.getWidth(), bitmap.getHeight());
                return;
            }
            ((Buffer) buffer).position(info.offset);
            bitmap.copyPixelsFromBuffer(buffer);
            ((Buffer) buffer).rewind();
            if (view instanceof FrameView) {
                ((FrameView) view).showFrame(bitmap);
            }
            // No surface yet (or no longer): the frame is kept in the bitmap only.
            if (surface == null || !surface.isValid()) {
                return;
            }
            Canvas canvas = surface.lockCanvas(null);
            try {
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            } finally {
                surface.unlockCanvasAndPost(canvas);
            }
        }
    }
}
