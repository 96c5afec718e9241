/*
 * Feeds a video decoder from a native session through JNILib2, using the session handle and
 * decoder index fixed at construction. readFormat fills a VideoFormat natively and converts it for
 * the decoder, returning null when getVideoFormat returns false. readBuffer lets native code fill
 * the caller's ByteBuffer and copies flags, offset, size and pts into the decoder's buffer info.
 * open and close do nothing, so the handle's lifetime is managed elsewhere.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.JNILib2;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.input.FormatConverter;
import com.galsario.video.Decoder;
import com.galsario.video.DecoderInput;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class VideoDecoderAdapter implements DecoderInput {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    private final long handle;
    private final JNILib2 jni;
    private final int decoderIndex;

    public VideoDecoderAdapter(long handle, JNILib2 jni, int decoderIndex) {
        this.handle = handle;
        this.jni = jni;
        this.decoderIndex = decoderIndex;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public Decoder.VideoFormat readFormat() {
        logger.trace("+");
        VideoFormat vf = new VideoFormat();
        Decoder.VideoFormat ret = null;
        if (jni.getVideoFormat(handle, vf, decoderIndex)) {
            ret = FormatConverter.toDecoderFormat(vf);
        }
        logger.trace("-, videoFormat:{}", ret);
        return ret;
    }

    @Override
    public Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer data) {
        VideoBufferInfo info = new VideoBufferInfo();
        jni.readVideoBuffer(handle, data, info, decoderIndex);
        return new Decoder.VideoBufferInfo(info.flags, info.offset, info.size, info.pts);
    }
}
