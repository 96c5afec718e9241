package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.util.BitSet;

/**
 * Bit helpers for session permission and feature sets. A null set reads as the given default and
 * is never written.
 */
public final class SessionBitUtil {
    private SessionBitUtil() {
    }

    public static boolean isBitSet(@Nullable BitSet bitSet, int bitIndex, boolean def) {
        return BitSetUtils.getBitOrDefault(bitSet, bitIndex, def);
    }

    public static boolean isSet(@Nullable BitSet bitSet, int bitIndex, boolean def) {
        return BitSetUtils.getBitOrDefault(bitSet, bitIndex, def);
    }

    public static void setBit(@Nullable BitSet bitSet, int bitIndex, boolean value) {
        if (bitSet != null) {
            bitSet.set(bitIndex, value);
        }
    }

    /**
     * Sets the bit and tells whether it changed.
     */
    public static boolean updateBit(@Nullable BitSet bitSet, int bitIndex, boolean value) {
        if (bitSet == null || bitSet.get(bitIndex) == value) {
            return false;
        }
        bitSet.set(bitIndex, value);
        return true;
    }
}
