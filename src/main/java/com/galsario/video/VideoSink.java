package com.galsario.video;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Render stage after a decoder: gets the decoded format and frames and draws them onto the
 * attached surface. The base class does nothing; subclasses call super and then draw.
 */
public class VideoSink {
    /**
     * Gives the sink a decoder should render into.
     */
    public interface Provider {
        VideoSink getSink();
    }

    public VideoSink(RenderContext context) {
    }

    public void attachSurface(Surface surface) {
    }

    public void detachSurface(Surface surface) {
    }

    public void renderFrame(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
    }

    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
    }
}
