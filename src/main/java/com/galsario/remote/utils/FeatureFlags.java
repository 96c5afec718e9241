package com.galsario.remote.utils;

/**
 * An int of flag bits as a server sends it (e.g. its force-auth value). isEnabled() tells whether
 * any flag is set; isEnabled(mask) whether the flags of the mask (e.g. 4, 64) are all set.
 */
public final class FeatureFlags {
    private final int value;

    private FeatureFlags(int value) {
        this.value = value;
    }

    public static FeatureFlags of(int value) {
        return new FeatureFlags(value);
    }

    public boolean isEnabled() {
        return value != 0;
    }

    public boolean isEnabled(int mask) {
        return (value & mask) == mask;
    }
}
