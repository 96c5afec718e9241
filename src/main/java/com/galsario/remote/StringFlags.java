/*
 * Runs the same hex-string flag check as FeatureFlags for three flag positions, 0 to 2. The string
 * is parsed again on every isSet call.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.BitSetUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class StringFlags implements FlagChecker {
    @Retention(RetentionPolicy.SOURCE)
    @interface StringFlagsDef {
    }

    public static final int FIRST_FLAG = 0;
    public static final int SECOND_FLAG = 1;
    public static final int THIRD_FLAG = 2;

    private final String flags;

    public StringFlags(@Nullable String flags) {
        this.flags = flags;
    }

    /**
     * A null parse result makes every flag read as false. Otherwise flag 2 reads BitSet bit 2.
     */
    static boolean containsFlag(@Nullable String flags, @StringFlagsDef int flag) {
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
