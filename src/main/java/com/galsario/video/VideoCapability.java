package com.galsario.video;

import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Whether this device can decode the remote video (H.264) itself.
 */
public final class VideoCapability {
    private VideoCapability() {
    }

    public static boolean isSupported() {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        return list.findDecoderForFormat(format) != null;
    }
}
