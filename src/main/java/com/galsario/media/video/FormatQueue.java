package com.galsario.media.video;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * Candidate formats for configuring a codec, tried in order. A key set on the queue applies to
 * every candidate still in it.
 */
public class FormatQueue {
    private final Deque<MediaFormat> formats;

    public FormatQueue(Collection<MediaFormat> candidates) {
        formats = new ArrayDeque<>(candidates);
    }

    public void setInteger(String key, int value) {
        for (MediaFormat format : formats) {
            format.setInteger(key, value);
        }
    }

    /**
     * The next candidate, or null when none is left.
     */
    @Nullable
    public MediaFormat pop() {
        return formats.poll();
    }
}
