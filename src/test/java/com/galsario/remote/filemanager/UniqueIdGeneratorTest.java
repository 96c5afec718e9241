/*
 * Checks that UniqueIdGenerator builds an id from a timestamp and a nonce as uppercase hex, and
 * that the id only changes when its inputs do.
 */
package com.galsario.remote.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ids from a time and a random part, in hex.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UniqueIdGeneratorTest {

    @Test
    public void idIsTheHexOfNonceAndTime() {
        UniqueIdGenerator generator = new UniqueIdGenerator();
        generator.setTimestamp(0x20000);
        generator.setNonce(1);
        // The expected values fit the nonce shifted left 16 bits ORed with the timestamp: 0x10000
        // | 0x20000 = 0x30000.
        assertEquals("30000", generator.generateId());

        generator.setNonce(0xAB);
        // 0xAB0000 | 0x20000 is still 0xAB0000 because that bit is already set in the nonce part.
        assertEquals("AB0000", generator.generateId());
    }

    @Test
    public void idStaysTheSameUntilChanged() {
        UniqueIdGenerator generator = new UniqueIdGenerator();
        // With no setters called the id is still uppercase hex and a second call returns the same
        // value.
        String id = generator.generateId();
        assertTrue(id, id.matches("[0-9A-F]+"));
        assertEquals(id, generator.generateId());
    }
}
