/*
 * Passes both strings unchanged to ObjectUtils.isEqual and returns its answer.
 */
package com.galsario.remote.utils;

public class StringEquality {
    public static boolean isEqualSafe(String lhs, String rhs) {
        return ObjectUtils.isEqual(lhs, rhs);
    }
}
