package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.remote.video.VideoFormat;
import com.galsario.video.Decoder;

/**
 * Turns the native core's stream format into the decoders' format.
 */
public final class FormatConverter {
    private FormatConverter() {
    }

    public static Decoder.VideoFormat toDecoderFormat(@NonNull VideoFormat format) {
        return new Decoder.VideoFormat(format.width, format.height, format.rotate, format.codec);
    }
}
