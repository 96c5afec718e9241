package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * A stream the recorder takes frames from. In PULL mode the recorder's listener is fed by a
 * thread reading getFormat and readFrame; in PUSH mode the frames are pushed to the listener as
 * they arrive.
 */
public interface RecorderOutput<F, I> {
    enum StreamMode {
        PULL,
        PUSH
    }

    /**
     * Blocks until the format is known.
     */
    @Nullable
    F getFormat() throws IllegalStateException;

    /**
     * Blocks until the next frame is in buffer.
     */
    @Nullable
    I readFrame(@NonNull ByteBuffer buffer) throws IllegalStateException;

    void close();

    void setListener(@NonNull StreamCallback<F, I> listener);
}
