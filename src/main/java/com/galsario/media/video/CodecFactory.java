package com.galsario.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Creates the MediaCodec a decoder runs; DEFAULT gives the platform's H.264 decoder.
 */
public interface CodecFactory {
    CodecFactory DEFAULT = () -> MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

    MediaCodec create() throws IOException;
}
