package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BitFlags implements FlagChecker {

    /**
     * These are bit indexes for isSet, not masks.
     */
    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_3 = 3;
    public static final int BIT_4 = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface BitFlagDef {

    }

    private final int flags;

    public BitFlags(int flags) {
        this.flags = flags;
    }

    public static boolean isBitSet(int flags, int bitIndex) {
        // isBitSet(flags, 3) tests 1 << 3 = 8. Java uses only the low five
        // bits of the shift, so an index of 32 tests bit 0.
        int check = (1 << bitIndex);
        return check == (flags & check);
    }

    @Override
    public boolean isSet(int bitIndex) {
        return isBitSet(flags, bitIndex);
    }
}
