package com.galsario.media.video;

import androidx.annotation.Nullable;

import com.galsario.video.ControllableDecoder;
import com.galsario.video.Decoder;

import java.nio.ByteBuffer;

/**
 * Write side of a frame hand-off: frames written here are read back from the matching
 * RawFrameSource. Writes are dropped while it is not open.
 */
public interface VideoPipeline extends ControllableDecoder {
    void open();

    void close();

    /**
     * A stage that produces frames and passes them down to pipeline.
     */
    class BaseVideoStage {
        private final VideoPipeline pipeline;

        public BaseVideoStage(VideoPipeline pipeline) {
            this.pipeline = pipeline;
        }

        protected void deliverFormat(@Nullable Decoder.VideoFormat format) {
            pipeline.setVideoFormat(format);
        }

        protected void deliverBuffer(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer) {
            pipeline.write(info, buffer);
        }
    }
}
