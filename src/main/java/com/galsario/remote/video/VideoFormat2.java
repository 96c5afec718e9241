package com.galsario.remote.video;

import androidx.annotation.Nullable;

import com.galsario.video.DecodeMode;

/**
 * How a video output decodes its stream. Two policies with the same mode are equal, so an output
 * is restarted only when the mode really changes.
 */
public class VideoFormat2 {
    public final DecodeMode mode;

    public VideoFormat2(DecodeMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof VideoFormat2 && ((VideoFormat2) o).mode == mode;
    }

    @Override
    public int hashCode() {
        return mode.hashCode();
    }

    @Override
    public String toString() {
        return "VideoFormat2{mode=" + mode + '}';
    }
}
