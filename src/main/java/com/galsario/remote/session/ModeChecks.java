/*
 * Null-safe tests of a boxed mode value against fixed numbers, where null always yields false;
 * isValid accepts any non-null value except -1.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

public final class ModeChecks {
    public static boolean isZero(@Nullable Integer src) {
        return src != null && (0 == src);
    }

    public static boolean isOne(@Nullable Integer src) {
        return src != null && (1 == src);
    }

    public static boolean isTwo(@Nullable Integer src) {
        return src != null && (2 == src);
    }

    public static boolean isValid(@Nullable Integer src) {
        return src != null && (-1 != src);
    }

    public static boolean isOneOrTwo(@Nullable Integer src) {
        return src != null && ((1 == src) || (2 == src));
    }
}
