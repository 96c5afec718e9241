package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.IdrController;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.video.ControllableDecoder;
import com.galsario.video.Decoder;

import java.nio.ByteBuffer;

/**
 * Feeds a stream into a decoder and tells the IDR controller about every frame. Until the first
 * key frame the controller counts frames and asks for a refresh when too many pass; the first
 * key frame gives the decoder a start point, so the controller is disabled from then on.
 */
public class RecordingDecodeSink implements VideoSink {
    private final ControllableDecoder decoder;
    private final IdrController idrController;

    public RecordingDecodeSink(ControllableDecoder decoder, IdrController idrController) {
        this.decoder = decoder;
        this.idrController = idrController;
    }

    @Override
    public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
        decoder.setVideoFormat(FormatConverter.toDecoderFormat(videoFormat));
    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo info, ByteBuffer buffer) {
        boolean keyFrame = (info.flags & Decoder.MASK_KEY_FRAME) != 0;
        idrController.onFrame(keyFrame);
        if (keyFrame) {
            idrController.disable();
        }
        decoder.write(new Decoder.VideoBufferInfo(info.flags, info.offset, info.size, info.pts), buffer);
    }
}
