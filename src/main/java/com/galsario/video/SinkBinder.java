package com.galsario.video;

/**
 * A render sink that has to hand something to the decoder, such as its surface, before frames
 * can reach it.
 */
public interface SinkBinder {
    void bind(Decoder decoder);
}
