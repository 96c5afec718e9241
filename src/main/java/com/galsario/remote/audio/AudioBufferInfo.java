package com.galsario.remote.audio;

/**
 * Where one audio frame lies in its buffer.
 */
public class AudioBufferInfo {
    public int flags;
    public int offset;
    public int size;
    public long pts;

    public AudioBufferInfo() {
    }
}
