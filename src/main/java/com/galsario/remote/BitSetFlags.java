/*
 * Wraps bit flags in a java.util.BitSet built from an int, with chainable set, clear and replace
 * operations and conversion back through BitSetUtils. The no-argument constructor and
 * createFlagsWithZero both start with only BIT_0 set, and createFlagsWithOne with only BIT_1.
 * Instances are Serializable, since BitSet is too.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.BitSetUtils;
import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class BitSetFlags implements FlagChecker, Serializable {

    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {
    }

    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;

    /**
     * Final and changed in place by every mutator, so anyone holding this BitSet sees later
     * changes.
     */
    @NonNull
    public final BitSet bits;

    public BitSetFlags(int flags) {
        bits = BitSetUtils.fromInt(flags);
    }


    /**
     * Builds a throwaway instance just to test one bit of flags.
     */
    public static boolean isFlagSet(int flags, int flag) {
        return new BitSetFlags(flags).isSet(flag);
    }

    public static BitSetFlags createFlagsWithZero() {
        return new BitSetFlags(0).setFlag(BIT_0);
    }

    public static BitSetFlags createFlagsWithOne() {
        return new BitSetFlags(0).setFlag(BIT_1);
    }

    @Override
    public boolean isSet(int flag) {
        return bits.get(flag);
    }

    public BitSetFlags clearFlag(int flag) {
        bits.clear(flag);
        return this;
    }

    public int toInt() {
        return BitSetUtils.toInt(bits);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof BitSetFlags)) {
            return false;
        } else {
            final BitSetFlags target = (BitSetFlags) obj;
            return ObjectUtils.isEqual(bits, target.bits);
        }
    }

    public BitSetFlags setFlag(int flag) {
        bits.set(flag);
        return this;
    }

    /**
     * Hashes bits only, matching equals, which also compares bits only.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hash(bits);
    }

    /**
     * Clears and then ORs rather than assigning, because bits is final; afterwards it holds
     * exactly the bits of flags.
     */
    public BitSetFlags replaceWith(int flags) {
        final BitSet flagBits = BitSetUtils.fromInt(flags);
        bits.clear();
        bits.or(flagBits);
        return this;
    }

    public BitSetFlags() {
        this(0);
        setFlag(BIT_0);
    }
}
