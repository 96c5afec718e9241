package com.galsario.fulong;

import java.math.BigInteger;

/**
 * A capability bit set as the cloud sends it: a hex string, bit n meaning feature n.
 */
public class Capability {
    private BigInteger bits = BigInteger.ZERO;

    /**
     * Takes the hex string; null or text that is not hex leaves no bit set.
     */
    public void setVersion(String hex) {
        try {
            bits = hex == null || hex.isEmpty() ? BigInteger.ZERO : new BigInteger(hex, 16);
        } catch (NumberFormatException e) {
            bits = BigInteger.ZERO;
        }
    }

    public boolean isSupported(int bit) {
        return bit >= 0 && bits.testBit(bit);
    }

    public boolean hasCapability(int bit) {
        return isSupported(bit);
    }

    public boolean hasFlag(int bit) {
        return isSupported(bit);
    }
}
