package com.galsario.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * The write side of a decoder: frames are pushed into it, with the format set before them.
 */
public interface ControllableDecoder {
    void setVideoFormat(@Nullable Decoder.VideoFormat format);

    void write(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer);
}
