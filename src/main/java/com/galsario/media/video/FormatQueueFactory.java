package com.galsario.media.video;

import android.media.MediaFormat;

import java.util.Collections;

/**
 * Builds the candidate formats for a stream of the given type and size.
 */
public final class FormatQueueFactory {
    private FormatQueueFactory() {
    }

    public static FormatQueue create(String mime, int width, int height) {
        return new FormatQueue(Collections.singletonList(MediaFormat.createVideoFormat(mime, width, height)));
    }
}
