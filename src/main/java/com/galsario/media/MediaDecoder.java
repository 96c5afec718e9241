package com.galsario.media;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Base of the audio decoders: decoded frames go to the sink given at construction.
 */
public abstract class MediaDecoder {
    private final FrameSink sink;

    protected MediaDecoder(FrameSink sink) {
        this.sink = sink;
    }

    protected FrameSink getSink() {
        return sink;
    }

    protected abstract void initCodec(int samplingRate, int channelCount, int bitrate, int bufferSize);

    protected abstract void releaseCodec();

    protected abstract void decodeFrame(@NonNull FrameInfo frameInfo, @NonNull ByteBuffer frameBuffer);
}
