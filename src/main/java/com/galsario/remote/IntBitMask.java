/*
 * Tests bit positions, 0 to 5 here, against a fixed int mask; flags are positions, not mask
 * values.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IntBitMask implements FlagChecker {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }

    public final static int BIT_0 = 0;
    public final static int BIT_1 = 1;
    public final static int BIT_2 = 2;
    public final static int BIT_3 = 3;
    public final static int BIT_4 = 4;
    public final static int BIT_5 = 5;

    private final int mask;

    public IntBitMask(int mask) {
        this.mask = mask;
    }

    @Override
    public boolean isSet(int flag) {
        return isBitSet(mask, flag);
    }

    /**
     * Example: mask 10 (binary 1010) with flag 1 gives 1<<1 = 2, and 10 & 2 = 2, so true. Flag 2
     * gives 4, and 10 & 4 = 0, so false.
     */
    public static boolean isBitSet(int mask, int flag) {
        final int flagBit = 1 << flag;
        return flagBit == (mask & flagBit);
    }
}
