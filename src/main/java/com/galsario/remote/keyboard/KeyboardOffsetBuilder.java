package com.galsario.remote.keyboard;

/**
 * The height the keyboards keep free at the bottom: the navigation bar plus extra heights.
 */
public class KeyboardOffsetBuilder {
    private int navigationBarHeight;
    private int extraHeight;

    public KeyboardOffsetBuilder setNavigationBarHeight(int height) {
        this.navigationBarHeight = height;
        return this;
    }

    public KeyboardOffsetBuilder setExtraHeight(int height) {
        this.extraHeight = height;
        return this;
    }

    public int build() {
        return navigationBarHeight + extraHeight;
    }
}
