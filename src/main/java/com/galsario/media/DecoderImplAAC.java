/*
 * Decodes AAC frames through a native library. initCodec creates a native instance from the stream
 * parameters plus the profile and flag held here, decodeFrame passes each frame's bytes through it
 * and hands the result to the sink, and releaseCodec frees it. The profile and flag are read only
 * in initCodec, so setProfile and setEnabled take effect only if called before it.
 */
package com.galsario.media;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderImplAAC extends MediaDecoder implements CodecSettings {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");
    private long mNativeHandle;
    private boolean mEnabled;
    private int mProfile;

    static {
        // If loading fails, only an error is logged and the class still loads, so the first native
        // call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("media-jni-aac");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load library.\n", e);
        }
    }

    public DecoderImplAAC(FrameSink sink) {
        super(sink);
        logger.trace("");
        // Default profile, used unless setProfile replaces it before initCodec.
        mProfile = 39;
    }

    @Override
    protected void releaseCodec() {
        logger.info("+");
        if (mNativeHandle != 0) {
            nativeRelease(mNativeHandle);
            // Zeroing the handle makes a second release skip the native call instead of freeing
            // the same instance twice.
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
        mNativeHandle = nativeCreate(samplingRate, channelCount, bitrate, bufferSize, mProfile, mEnabled);
        logger.info("-");
    }

    @Override
    protected void decodeFrame(@NonNull FrameInfo frameInfo,@NonNull ByteBuffer frameBuffer) {
        // config frame
        if (frameInfo.type == 2) {
            logger.info("It is a config frame, error will occur if it processed by AAC SW decoder");
            return;
        }
        // Frames of type 2 have already returned above, so only type -2 frames reach the sink
        // unchanged.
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
        // A null result sends nothing downstream. The output's size is the decoded buffer's
        // remaining byte count, and only the input timestamp is carried over.
        if (processedBuffer != null && sink != null) {
            bufferSize = processedBuffer.remaining();

            FrameInfo output = new FrameInfo(0, 0, bufferSize, frameInfo.timestamp);
            sink.onFrame(output, processedBuffer);
        }
    }
    @Override
    public void setProfile(int profile) {
        this.mProfile = profile;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    /**
     * The last argument receives mEnabled.
     */
    private native long nativeCreate(int samplingRate, int channelCount, int bitRate, int bufferSize, int profile, boolean enablePS);
    private native ByteBuffer nativeProcess(long handle, ByteBuffer frameBuffer, int offset, int size);
    private native ByteBuffer nativeProcessArray(long handle, byte[] array, int offset, int size);
    private native void nativeRelease(long handle);
}
