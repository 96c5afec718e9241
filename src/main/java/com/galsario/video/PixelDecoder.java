package com.galsario.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Decoder for frames that arrive already decoded (the pixels of the remote screen): each frame
 * written in goes straight to the output sink, and a new format to its onFormatChanged. Frames
 * written while the decoder is not started are dropped.
 */
public class PixelDecoder extends Decoder implements ControllableDecoder {
    private boolean opened;

    @Override
    public synchronized PixelDecoder open(DecodeMode mode) {
        super.open(mode);
        opened = true;
        return this;
    }

    @Override
    public synchronized PixelDecoder close() {
        super.close();
        opened = false;
        return this;
    }

    @Override
    public synchronized void setVideoFormat(@Nullable VideoFormat format) {
        if (opened && format != null && !VideoFormat.equals(getFormat(), format)) {
            onOutputFormat(format);
        }
    }

    @Override
    public synchronized void write(@Nullable VideoBufferInfo info, ByteBuffer buffer) {
        if (opened && info != null && buffer != null) {
            onOutputBuffer(info, buffer);
        }
    }
}
