package com.galsario.remote.utils;

import java.util.Arrays;
import java.util.Objects;

/**
 * Null-safe equality and hashing helpers.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsStringSafe(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean arrayEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static int hash(Object... values) {
        return Objects.hash(values);
    }

    /**
     * A stable non-zero id from a text key and an index (e.g. a host uid and a session type): a
     * 64-bit string hash with the index in the low byte. 0 is kept for "no id".
     */
    public static long toLong(String value, int index) {
        long h = 1125899906842597L;
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                h = 31 * h + value.charAt(i);
            }
        }
        final long id = ((h << 8) | (index & 0xFF)) & Long.MAX_VALUE;
        return id != 0 ? id : 1;
    }
}
