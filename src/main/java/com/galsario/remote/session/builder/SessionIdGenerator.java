package com.galsario.remote.session.builder;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide ids for native channels that are not sessions of a server (e.g. the web socket).
 * The low four bits carry the kind, so ids of different kinds never meet.
 */
public final class SessionIdGenerator {
    private static final AtomicLong counter = new AtomicLong();

    private SessionIdGenerator() {
    }

    public static long next(int kind) {
        return (counter.incrementAndGet() << 4) | (kind & 0xF);
    }
}
