package com.galsario.remote.utils;

/**
 * Representing a long value into a DottedAddress.
 */
public class DottedAddress {
    public final long value;

    public DottedAddress(long value) {
        this.value = value;
    }

    /**
     * Retrieve the segment of the address (0-based index)
     * @param segment 0-3
     * @return the specified word value in the address
     */
    public short getSegment(int segment) {
        // Segment 0 is the highest 16 bits. For value 0x0001000200030004, segment 0 is 1 and
        // segment 3 is 4.
        return (short) (value >> ((3 - segment) * 16));
    }

    /**
     * Clear the lowest word in the address
     * @return the cleared address with 0 in the lower word
     */
    public DottedAddress clearLowWord() {
        // Example: 0x0001000200030004 becomes 0x0001000200030000.
        return new DottedAddress(0xFFFFFFFFFFFF0000L & value);
    }

    @Override
    public String toString() {
        return (getSegment(0) & 0xFFFFL) + "." +
                (getSegment(1) & 0xFFFFL) + "." +
                (getSegment(2) & 0xFFFFL) + "." +
                (getSegment(3) & 0xFFFFL);
    }
}
