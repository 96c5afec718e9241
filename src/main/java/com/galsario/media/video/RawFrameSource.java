package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.video.Decoder;
import com.galsario.video.DecoderInput;

import java.nio.ByteBuffer;

/**
 * A blocking source of frames: getVideoFormat waits for the format, read for the next frame.
 * Both throw IllegalStateException while the source is not open. It serves as a decoder's input.
 */
public interface RawFrameSource extends DecoderInput {
    @Nullable
    Decoder.VideoFormat getVideoFormat() throws IllegalStateException;

    @Nullable
    Decoder.VideoBufferInfo read(@NonNull ByteBuffer buffer) throws IllegalStateException;

    @Override
    default Decoder.VideoFormat readFormat() {
        return getVideoFormat();
    }

    @Override
    default Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer data) {
        return read(data);
    }

    /**
     * Passes every call on to channel; subclasses override what they add to.
     */
    class ForwardingVideoChannel implements RawFrameSource {
        private final RawFrameSource channel;

        public ForwardingVideoChannel(RawFrameSource channel) {
            this.channel = channel;
        }

        @Override
        public void open() {
            channel.open();
        }

        @Override
        public void close() {
            channel.close();
        }

        @Override
        public Decoder.VideoFormat getVideoFormat() {
            return channel.getVideoFormat();
        }

        @Override
        public Decoder.VideoBufferInfo read(@NonNull ByteBuffer buffer) {
            return channel.read(buffer);
        }
    }
}
