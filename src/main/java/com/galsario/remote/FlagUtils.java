package com.galsario.remote;

import androidx.annotation.Nullable;

/**
 * Lets callers ask a possibly null FlagChecker without checking for null themselves.
 */
public final class FlagUtils {

    /**
     * Check whether the flag at the given bit position is set in {@code checker}
     *
     * @param checker  FlagChecker
     * @param bitIndex bit position to check
     * @param defVal   returned when {@code checker} is null
     * @return the checker's result for the bit position, or {@code defVal} when {@code checker} is null
     */
    public static boolean isEnabled(@Nullable FlagChecker checker, int bitIndex, boolean defVal) {
        return checker != null ? checker.isSet(bitIndex) : defVal;
    }
}
