package com.galsario.remote.session.input.mouse;

/**
 * Packs a position (or a pair of scroll amounts) into one int: x in the high 16 bits, y in the low
 * 16 bits, each as a signed 16-bit value.
 */
public final class PositionEncoder {
    private PositionEncoder() {
    }

    public static int encode(MouseEventMapper mapper, int x, int y) {
        return ((x & 0xFFFF) << 16) | (y & 0xFFFF);
    }
}
