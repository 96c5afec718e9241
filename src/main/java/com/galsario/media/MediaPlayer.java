/*
 * Declares only abstract hooks and no state. A subclass sets itself up in initPlayer from sampling
 * rate, channel count, bit rate and buffer size, then receives frames through writeBuffer.
 */
package com.galsario.media;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Base of the audio players.
 */
public abstract class MediaPlayer {
    protected abstract void initPlayer(int samplingRate, int channelCount, int bitRate, int bufferSize);

    protected abstract void stopPlayback(boolean waitPlaybackFinish);

    protected abstract void writeBuffer(@NonNull FrameInfo frameInfo, @NonNull ByteBuffer frameBuffer);

    protected abstract void flush(boolean withFading);
}
