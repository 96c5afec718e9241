/*
 * Answers whether a numbered feature flag is set in a hex-encoded flag string. The string is
 * stored as given and parsed again through BitSetUtils.fromHexString on every isSet call, so
 * lookups do no caching. When the parse returns null, every flag reads as off. Callers pass bit
 * positions such as BIT_INDEX_3, not the mask values held in the bitN fields.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.BitSetUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class FeatureFlags implements FlagChecker {
    @Retention(RetentionPolicy.SOURCE)
    @interface FeatureFlagsDef {
    }

    public static final int BIT_INDEX_0 = 0;
    public static final int BIT_INDEX_1 = 1;
    public static final int BIT_INDEX_2 = 2;
    public static final int BIT_INDEX_3 = 3;
    public static final int BIT_INDEX_4 = 4;
    public static final int BIT_INDEX_5 = 5;
    public static final int BIT_INDEX_6 = 6;
    public static final int BIT_INDEX_7 = 7;
    public static final int BIT_INDEX_8 = 8;
    public static final int BIT_INDEX_9 = 9;
    public static final int BIT_INDEX_10 = 10;
    public static final int BIT_INDEX_11 = 11;
    public static final int BIT_INDEX_12 = 12;
    public static final int BIT_INDEX_13 = 13;
    public static final int BIT_INDEX_14 = 14;
    public static final int BIT_INDEX_15 = 15;
    public static final int BIT_INDEX_16 = 16;
    public static final int BIT_INDEX_17 = 17;
    public static final int BIT_INDEX_18 = 18;
    public static final int BIT_INDEX_19 = 19;

    /**
     * Instance masks made by shifting 1 left by a bit index, for example bit16 is 1 << 4 = 16.
     * containsFlag never reads them, because it takes a position rather than a mask.
     */
    int bitOne = 1 << BIT_INDEX_0;
    int bitTwo = 1 << BIT_INDEX_1;
    int bitFour = 1 << BIT_INDEX_2;
    int bitEight = 1 << BIT_INDEX_3;
    int bit16 = 1 << BIT_INDEX_4;
    int bit32 = 1 << BIT_INDEX_5;
    int bit64 = 1 << BIT_INDEX_6;
    int bit128 = 1 << BIT_INDEX_7;
    int bit256 = 1 << BIT_INDEX_8;
    int bit512 = 1 << BIT_INDEX_9;
    int bit1024 = 1 << BIT_INDEX_10;
    int bit4096 = 1 << BIT_INDEX_12;
    int bit8192 = 1 << BIT_INDEX_13;
    int bit16384 = 1 << BIT_INDEX_14;
    int bit32768 = 1 << BIT_INDEX_15;
    int bit65536 = 1 << BIT_INDEX_16;
    int bit131072 = 1 << BIT_INDEX_17;

    private final String flags;

    public FeatureFlags(@Nullable String flags) {
        this.flags = flags;
    }

    /**
     * Checks a single bit position, so flag 3 asks for BitSet bit 3. When the parse yields null,
     * the answer is false rather than an exception.
     */
    static boolean containsFlag(@Nullable String flags, @FeatureFlagsDef int flag) {
        final BitSet bitSet = BitSetUtils.fromHexString(flags);
        if (bitSet != null) {
            return bitSet.get(flag);
        }
        return false;
    }

    @Override
    public boolean isSet(int flag) {
        return containsFlag(flags, flag);
    }
}
