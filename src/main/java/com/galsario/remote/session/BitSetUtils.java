/*
 * Reads one bit from a BitSet that may be null, returning the given default in that case.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.util.BitSet;

public final class BitSetUtils {


    public static boolean getBitOrDefault(@Nullable BitSet bitSet, int bitIndex, boolean def) {
        if (bitSet == null) {
            return def;
        }
        return bitSet.get(bitIndex);
    }
}
