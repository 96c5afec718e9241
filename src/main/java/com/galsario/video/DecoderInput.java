package com.galsario.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Where a decoder reads its stream from: the format first, then one buffer per call. A null
 * format or buffer info means the input has ended.
 */
public interface DecoderInput {
    void open();

    void close();

    @Nullable
    Decoder.VideoFormat readFormat();

    @Nullable
    Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer data);
}
