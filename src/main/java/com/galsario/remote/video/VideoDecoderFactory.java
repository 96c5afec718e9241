package com.galsario.remote.video;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.media.video.MediaCodecDecoder;
import com.galsario.remote.video.output.FrameView;
import com.galsario.video.DecodeMode;
import com.galsario.video.Decoder;
import com.galsario.video.PixelDecoder;
import com.galsario.video.VideoRenderer;

/**
 * Builds the decoder and the view a video output needs for a policy.
 */
public final class VideoDecoderFactory {
    private VideoDecoderFactory() {
    }

    /**
     * What a video output draws into: the surface, the view that shows it and the renderer that
     * draws it (null: the frames go to the surface as they are).
     */
    public static class VideoSetup {
        public final Surface surface;
        public final View view;
        @Nullable
        public final VideoRenderer renderer;

        VideoSetup(Surface surface, View view, @Nullable VideoRenderer renderer) {
            this.surface = surface;
            this.view = view;
            this.renderer = renderer;
        }
    }

    /**
     * SURFACE decodes H.264 with MediaCodec straight into the surface; any other mode takes frames
     * that are already pixels.
     */
    public static Decoder create(VideoFormat2 policy) {
        if (policy.mode == DecodeMode.SURFACE) {
            return new MediaCodecDecoder();
        }
        return new PixelDecoder();
    }

    /**
     * Frames that are already pixels are drawn by a plain view (no surface). Otherwise the surface
     * is the view's own; it becomes valid once the view is laid out on screen.
     */
    public static VideoSetup createSetup(Context context, @Nullable VideoFormat2 policy) {
        if (policy != null && policy.mode != DecodeMode.SURFACE) {
            return new VideoSetup(null, new FrameView(context), null);
        }
        SurfaceView view = new SurfaceView(context);
        return new VideoSetup(view.getHolder().getSurface(), view, null);
    }
}
