package com.galsario.media;

/**
 * One audio frame in a buffer. type 2 is a codec config frame and -2 a frame passed through
 * without coding; timestamp is handed to native code as is.
 */
public class FrameInfo {
    public final int type;
    public final int offset;
    public final int size;
    public final double timestamp;

    public FrameInfo(int type, int offset, int size, double timestamp) {
        this.type = type;
        this.offset = offset;
        this.size = size;
        this.timestamp = timestamp;
    }
}
