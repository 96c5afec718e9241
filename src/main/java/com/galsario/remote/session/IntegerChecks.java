/*
 * Null-safe tests on boxed Integer values, where null yields false instead of failing on unboxing.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

public final class IntegerChecks {
    public static boolean isNonZero(@Nullable Integer src) {
        return src != null && (0 != src);
    }

    public static boolean isTwo(@Nullable Integer src) {
        return src != null && (2 == src);
    }
}
