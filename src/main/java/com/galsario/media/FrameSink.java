package com.galsario.media;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Receives the frames a codec produces.
 */
public interface FrameSink {
    void onFrame(@NonNull FrameInfo frameInfo, @NonNull ByteBuffer frameBuffer);
}
