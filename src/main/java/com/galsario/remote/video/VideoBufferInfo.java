package com.galsario.remote.video;

/**
 * Where one frame lies in its buffer; flags use the Decoder masks (key frame, config, exit,
 * format changed).
 */
public class VideoBufferInfo {
    public int flags;
    public int offset;
    public int size;
    public long pts;

    public VideoBufferInfo() {
    }
}
