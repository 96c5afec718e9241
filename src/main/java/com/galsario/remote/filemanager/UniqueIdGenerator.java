/*
 * Produces an ID string from a timestamp and a nonce. Each is filled on first use from uptime
 * millis and RandomInRange, then kept, so repeated calls return the same ID until a setter changes
 * a field.
 */
package com.galsario.remote.filemanager;

import android.os.SystemClock;

import com.galsario.remote.utils.HexUtils2;

import random.RandomInRange;

public class UniqueIdGenerator {
    private Long timestamp;
    private Integer nonce;

    public final String generateId() {
        if(timestamp == null) {
            timestamp = SystemClock.uptimeMillis();
        }

        if(nonce == null) {
            nonce = RandomInRange.nextInt(0, 9999);
        }

        // The nonce is shifted as an int and then ORed with the long timestamp. For example, nonce
        // 1 and timestamp 5 give 65536 | 5 = 65541.
        return String.valueOf(HexUtils2.encode(nonce << 16 | timestamp));
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setNonce(int nonce) {
        this.nonce = nonce;
    }
}
