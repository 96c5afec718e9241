/*
 * Receives a stream's format and then its buffers, each paired with an optional event.
 */
package com.galsario.recorder;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface StreamCallback<F, I> {
    void onFormat(@Nullable F format);

    void onBuffer(@Nullable I event, ByteBuffer buffer);
}
