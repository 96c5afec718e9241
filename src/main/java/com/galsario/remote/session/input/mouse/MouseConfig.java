package com.galsario.remote.session.input.mouse;

/**
 * Delays (ms) the gesture handlers keep between the mouse events of one click, long press or
 * double tap, so that the remote side sees them as separate.
 */
public class MouseConfig {
    private static final long CLICK_DELAY = 50;
    private static final long LONG_PRESS_DELAY = 100;
    private static final long DOUBLE_TAP_DELAY = 50;

    private final int type;

    public MouseConfig(int type) {
        this.type = type;
    }

    public long getClickDelay() {
        return CLICK_DELAY;
    }

    public long getLongPressDelay() {
        return LONG_PRESS_DELAY;
    }

    public long getDoubleTapDelay() {
        return DOUBLE_TAP_DELAY;
    }

    public long getTapDelay() {
        return CLICK_DELAY;
    }
}
