package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.recorder.StreamCallback;
import com.galsario.recorder.StreamInputPuller;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.IdrController;
import com.galsario.video.Decoder;

import java.nio.ByteBuffer;

/**
 * A session video stream pushed on to the recorder. A recording has to begin with a key frame,
 * so one is asked for as soon as the recorder listens, and again every few frames until it
 * comes.
 */
public class StreamVideoInput extends StreamInputPuller<VideoFormat, VideoBufferInfo> implements VideoInput {
    private final IdrController refresher;

    public StreamVideoInput(IdrController refresher) {
        super(StreamMode.PUSH);
        this.refresher = refresher;
    }

    @Override
    public synchronized void setListener(@NonNull StreamCallback<VideoFormat, VideoBufferInfo> listener) {
        super.setListener(listener);
        refresher.reset();
        refresher.requestKeyFrame();
    }

    @Override
    public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
        onFormat(videoFormat);
    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo info, ByteBuffer buffer) {
        if (isStopped()) {
            return;
        }
        boolean keyFrame = (info.flags & Decoder.MASK_KEY_FRAME) != 0;
        refresher.onFrame(keyFrame);
        if (keyFrame) {
            refresher.disable();
        }
        onBuffer(info, buffer);
    }
}
