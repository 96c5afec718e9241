package com.galsario.video;

/**
 * Where a decoder puts its frames: SURFACE renders into the surface bound to the decoder, BUFFER
 * hands each frame to the output sink's renderFrame.
 */
public enum DecodeMode {
    UNDEFINED,
    SURFACE,
    BUFFER
}
