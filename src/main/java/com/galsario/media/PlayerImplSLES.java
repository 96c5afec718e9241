/*
 * Plays audio frames through a native library. initPlayer creates a native player, writeBuffer
 * hands each frame's bytes and timestamp to it, and stopPlayback releases it, optionally waiting
 * for queued audio to finish. flush only logs.
 */
package com.galsario.media;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerImplSLES extends MediaPlayer {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");
    private long mNativeHandle;

    static {
        try {
            // If loading fails, only an error is logged, so the first native call later throws
            // UnsatisfiedLinkError.
            System.loadLibrary("media-jni-sles");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load library.\n", e);
        }
    }

    @Override
    protected void initPlayer(int samplingRate,
                             int channelCount,
                             int bitRate,
                             int bufferSize) {
        // bitRate is not used, and bufferSize fills the third native parameter.
        mNativeHandle = nativeCreate(samplingRate, channelCount, bufferSize);
    }

    @Override
    protected void stopPlayback(boolean waitPlaybackFinish) {
        logger.trace("waitPlaybackFinish:{}", waitPlaybackFinish);
        if (mNativeHandle != 0) {
            // waitPlaybackFinish is passed as the withDrain flag. Zeroing the handle afterwards
            // makes a second stop skip the native call.
            nativeRelease(mNativeHandle, waitPlaybackFinish);
            mNativeHandle = 0;
        }
    }

    @Override
    protected void writeBuffer(@NonNull FrameInfo frameInfo,@NonNull ByteBuffer frameBuffer) {
        // Frames with zero or negative size are logged and skipped without reaching native code.
        if (frameInfo.size <=0) {
            logger.warn("exit for buffer invalid");
            return;
        }
        // Direct buffers go to native code as they are, while heap buffers pass their backing
        // array. Offset and size come from frameInfo.
        if (frameBuffer.isDirect()) {
            nativeProcessBuffer(mNativeHandle, frameBuffer, frameInfo.offset, frameInfo.size, frameInfo.timestamp);
        } else {
            nativeProcessArray(mNativeHandle, frameBuffer.array(), frameInfo.offset, frameInfo.size, frameInfo.timestamp);
        }

    }

    @Override
    protected void flush(boolean withFading) {
        logger.trace("");
    }

    private native long nativeCreate(int samplingRate, int channelCount, int bitDepth);

    private native void nativeProcessBuffer(long handle, ByteBuffer frameBuffer, int offset, int size, double timestamp);

    private native void nativeProcessArray(long handle, byte[] array, int offset, int size, double timestamp);

    private native void nativeRelease(long handle, boolean withDrain);
}
