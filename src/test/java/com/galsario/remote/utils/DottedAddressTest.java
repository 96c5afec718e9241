/*
 * Prints a 64-bit value as four 16-bit words, highest first: low word 0x15 prints 21, and
 * clearLowWord zeroes it.
 */
package com.galsario.remote.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DottedAddressTest {

    @Test
    public void versionWordsPrintHighestFirst() {
        DottedAddress version = new DottedAddress(0x0003_0007_0002_0015L);
        assertEquals("3.7.2.21", version.toString());
        assertEquals("3.7.2.0", version.clearLowWord().toString());
    }
}
