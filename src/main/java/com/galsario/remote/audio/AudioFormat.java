/*
 * Holds the five numbers of a session audio stream and compares them by value; hashCode folds the
 * same five fields that equals compares, so two equal formats always share a hash.
 */
package com.galsario.remote.audio;

import androidx.annotation.Nullable;

/**
 * Format of a session audio stream. Formats with the same values are equal.
 */
public class AudioFormat {
    public final int sampleRate;
    public final int bitsPerSample;
    public final int frameSize;
    public final int codec;
    public final int channelCount;

    public AudioFormat(int sampleRate, int bitsPerSample, int frameSize, int codec, int channelCount) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.frameSize = frameSize;
        this.codec = codec;
        this.channelCount = channelCount;
    }

    public boolean isValid() {
        // Only rate, sample width and channel count must be positive; frameSize and codec may be
        // zero, so 48000 Hz, 16 bit, 2 channels with codec 0 counts as valid.
        return sampleRate > 0 && bitsPerSample > 0 && channelCount > 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof AudioFormat)) {
            return false;
        }
        AudioFormat f = (AudioFormat) o;
        return sampleRate == f.sampleRate && bitsPerSample == f.bitsPerSample && frameSize == f.frameSize
                && codec == f.codec && channelCount == f.channelCount;
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 and adds each field in order, wrapping on int overflow; a format whose
        // fields are all zero hashes to 0.
        return ((((sampleRate * 31) + bitsPerSample) * 31 + frameSize) * 31 + codec) * 31 + channelCount;
    }

    @Override
    public String toString() {
        return "AudioFormat{" + sampleRate + "Hz " + bitsPerSample + "bit frame:" + frameSize + " codec:" + codec
                + " ch:" + channelCount + '}';
    }
}
