/*
 * Decodes Opus frames through a native library. initCodec creates a native instance, decodeFrame
 * passes each frame through it and forwards the output to the sink from getSink, and releaseCodec
 * frees the instance. Frames of type -2 skip the codec and reach the sink unchanged.
 */
package com.galsario.media;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderImplOpus extends MediaDecoder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");
    private long mNativeHandle;

    static {
        // If loading fails, only an error is logged, so the first native call later throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("media-jni-opus");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load library.\n", e);
        }
    }

    public DecoderImplOpus(FrameSink sink) {
        super(sink);
        logger.trace("");
    }

    @Override
    protected void releaseCodec() {
        logger.info("+");
        if (mNativeHandle != 0) {
            nativeRelease(mNativeHandle);
            // Zeroing the handle makes a repeated release skip the native call.
            mNativeHandle = 0;
        }
        logger.info("-");
    }

    @Override
    protected void initCodec(int samplingRate,
                             int channelCount,
                             int bitrate,
                             int bufferSize) {
        logger.info("+");
        mNativeHandle = nativeCreate(samplingRate, channelCount, bitrate, bufferSize);
        logger.info("-");
    }

    @Override
    protected void decodeFrame(@NonNull FrameInfo frameInfo,@NonNull ByteBuffer frameBuffer) {
        FrameSink sink = getSink();
        // forwarded to the sink as is
        if (frameInfo.type == -2) {
            if (sink != null)
                sink.onFrame(frameInfo, frameBuffer);
            return;
        }
        ByteBuffer processedBuffer;
        // Direct buffers go to native code as they are, while heap buffers pass their backing
        // array. Offset and size come from frameInfo, not from the buffer's position.
        if (frameBuffer.isDirect()) {
            processedBuffer = nativeProcess(mNativeHandle, frameBuffer, frameInfo.offset, frameInfo.size);
        } else {
            processedBuffer = nativeProcessArray(mNativeHandle, frameBuffer.array(), frameInfo.offset, frameInfo.size);
        }
        int bufferSize;
        // A null result or a missing sink sends nothing. The output's size is the decoded buffer's
        // remaining bytes, and it keeps the input timestamp.
        if (processedBuffer != null && sink != null) {
            bufferSize = processedBuffer.remaining();

            FrameInfo output = new FrameInfo(0, 0, bufferSize, frameInfo.timestamp);
            sink.onFrame(output, processedBuffer);
        }
    }

    private native long nativeCreate(int samplingRate, int channelCount, int bitRate, int bufferSize);
    private native ByteBuffer nativeProcess(long handle, ByteBuffer frameBuffer, int offset, int size);
    private native ByteBuffer nativeProcessArray(long handle, byte[] array, int offset, int size);
    private native void nativeRelease(long handle);
}
