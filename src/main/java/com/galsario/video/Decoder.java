package com.galsario.video;

import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the video decoders. It reads the stream from its input, hands decoded frames and
 * format changes to the output sink, and reports errors to the callback. Subclasses run the
 * actual decoding between open and close.
 */
public abstract class Decoder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Buffer flags. MASK_CODEC_CONFIG marks codec config data (it is queued as BUFFER_FLAG_CODEC_CONFIG);
     * MASK_EXIT ends the input.
     */
    public static final int MASK_KEY_FRAME = 1;
    public static final int MASK_CODEC_CONFIG = 2;
    public static final int MASK_EXIT = 4;
    public static final int MASK_FORMAT_CHANGED = 8;
    public static final int DEFAULT_BUFFER_FLAGS = 0;

    public interface DecoderCallback {
        void onEvent(int what, int extra, String desc);
    }

    public static class VideoFormat {
        public final int width;
        public final int height;
        public final int rotate;
        public final int codec;

        public VideoFormat(int width, int height, int rotate, int codec) {
            this.width = width;
            this.height = height;
            this.rotate = rotate;
            this.codec = codec;
        }

        public static boolean equals(@Nullable VideoFormat a, @Nullable VideoFormat b) {
            if (a == null || b == null) {
                return a == b;
            }
            return a.width == b.width && a.height == b.height && a.rotate == b.rotate && a.codec == b.codec;
        }

        @Override
        public String toString() {
            return width + "x" + height + " rotate:" + rotate + " codec:" + codec;
        }
    }

    public static class VideoBufferInfo {
        public int flags;
        public int offset;
        public int size;
        public long pts;

        public VideoBufferInfo() {
        }

        public VideoBufferInfo(int flags, int offset, int size, long pts) {
            this.flags = flags;
            this.offset = offset;
            this.size = size;
            this.pts = pts;
        }
    }

    private DecodeMode mode = DecodeMode.UNDEFINED;
    private Surface surface;
    private DecoderCallback callback;
    private DecoderInput input;
    private boolean internalInput;
    private VideoSink sink;
    private volatile VideoFormat format;

    public Decoder open(DecodeMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * After close the mode is UNDEFINED, so a later setSurface does not reopen the decoder.
     */
    public Decoder close() {
        this.mode = DecodeMode.UNDEFINED;
        return this;
    }

    public Decoder setSurface(@Nullable Surface surface) {
        this.surface = surface;
        return this;
    }

    @Nullable
    public Surface getSurface() {
        return surface;
    }

    public DecodeMode getMode() {
        return mode;
    }

    public Decoder setCallback(@Nullable DecoderCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * True when frames are written into the decoder itself (it is a ControllableDecoder), so
     * start and stop leave the input alone.
     */
    public void setInternalInput(boolean internalInput) {
        this.internalInput = internalInput;
    }

    public void setInput(@Nullable DecoderInput input) {
        this.input = input;
    }

    public void setOutput(@Nullable VideoSink.Provider provider) {
        this.sink = provider != null ? provider.getSink() : null;
    }

    /**
     * The last format read from the input or reported by the decoder, null before the first.
     */
    @Nullable
    public VideoFormat getFormat() {
        return format;
    }

    public void start(DecodeMode mode) {
        if (input != null && !internalInput) {
            input.open();
        }
        open(mode);
    }

    public void stop() {
        close();
        if (input != null && !internalInput) {
            input.close();
        }
    }

    public void release() {
        setOutput(null);
        setInput(null);
        setSurface(null);
    }

    protected void onError(int where, int error, String data) {
        LOG.warn("decoder error where:{} error:{} data:{}", where, error, data);
        DecoderCallback cb = callback;
        if (cb != null) {
            cb.onEvent(where, error, data);
        }
    }

    /**
     * Blocks until the input has a format; null when there is no input or it has ended.
     */
    @Nullable
    protected VideoFormat readVideoFormat() {
        DecoderInput in = input;
        VideoFormat fmt = null;
        try {
            fmt = in != null ? in.readFormat() : null;
        } catch (IllegalStateException e) {
            LOG.warn("read format failed: {}", e.getMessage());
        }
        if (fmt != null) {
            format = fmt;
        }
        return fmt;
    }

    @Nullable
    protected VideoBufferInfo readVideoBuffer(@NonNull ByteBuffer buffer) {
        DecoderInput in = input;
        try {
            return in != null ? in.readBuffer(buffer) : null;
        } catch (IllegalStateException e) {
            LOG.warn("read buffer failed: {}", e.getMessage());
            return null;
        }
    }

    protected void onOutputFormat(@NonNull VideoFormat newFormat) {
        format = newFormat;
        VideoSink s = sink;
        if (s != null) {
            s.onFormatChanged(this, newFormat);
        }
    }

    protected void onOutputBuffer(@NonNull VideoBufferInfo info, @Nullable ByteBuffer buffer) {
        VideoSink s = sink;
        if (s != null) {
            s.renderFrame(this, info, buffer);
        }
    }

    protected void onOutputEnd() {
        LOG.debug("output end");
    }
}
