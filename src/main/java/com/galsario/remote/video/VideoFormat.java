package com.galsario.remote.video;

/**
 * Format of one video stream as the native core reports it.
 */
public class VideoFormat {
    public int width;
    public int height;
    public int rotate;
    public int codec;

    public VideoFormat() {
    }
}
