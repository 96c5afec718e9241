package com.galsario.remote.keyboard;

/**
 * What the remote side's keyboard input supports: 1 when it takes unicode text (kbdInput2),
 * else 0.
 */
public class KeyboardOptions {
    private final int inputConfig;

    public KeyboardOptions(int inputConfig) {
        this.inputConfig = inputConfig;
    }

    public boolean isUnicodeSupported() {
        return inputConfig == 1;
    }
}
