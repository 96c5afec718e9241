/*
 * Computes exponential backoff with random jitter. The base delay is baseTime doubled for each
 * retry and capped at maxTime, and a random amount up to randRange is then added or subtracted.
 * The Builder gathers the settings and the private constructor validates them. nextDelay returns
 * -1 once the count reaches maxRetries, and reset clears both the count and the remembered cap
 * shift.
 */
package com.galsario.remote.utils.retry.impl;

import androidx.annotation.NonNull;

import random.RandomInRange;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomBackoffStrategy extends AbstractRetryStrategy {
    private final Logger       logger = LoggerFactory.getLogger("ST-WS");
    private final long         baseTime;
    private final long         minTime;
    private final long         maxTime;
    private final SecureRandom random;
    private       long         lastShift = Long.MAX_VALUE;
    private final long         randRange;


    private RandomBackoffStrategy(@NonNull Builder builder) {
        super(builder.maxRetries);
        this.baseTime = builder.baseTime;
        this.minTime = builder.minTime;
        this.maxTime = builder.maxTime;
        this.randRange = builder.randRange;
        this.random = new SecureRandom();

        // Together these checks require 0 <= randRange <= baseTime and minTime <= baseTime <=
        // maxTime. Builder values that are never set stay 0.
        if (baseTime < 0) {
            throw new IllegalArgumentException("timeBase should >= 0");
        }
        if (randRange < 0) {
            throw new IllegalArgumentException("timeBase should >= 0");
        }
        if (minTime > maxTime) {
            throw new IllegalArgumentException("timeMax should larger than timeMin");
        }
        if (baseTime > maxTime) {
            throw new IllegalArgumentException("timeBase should smaller than timeMax");
        }
        if (baseTime < minTime) {
            throw new IllegalArgumentException("timeBase should larger than timeMin");
        }
        if (randRange > baseTime) {
            throw new IllegalArgumentException("randRange should smaller than timeBase");
        }
    }

    @Override
    public synchronized long nextDelay() {
        final long retryCount = getCount();
        long       delay;
        if (retryCount >= getMaxRetries()) {
            return -1;
        }

        // When baseTime is 0 the constructor forces randRange to 0 as well, and this value is
        // returned unchanged.
        delay = RandomInRange.randomBetween(0, randRange);
        if (baseTime > 0) {
            // lastShift starts at Long.MAX_VALUE, so the shift follows retryCount until the
            // backoff first exceeds maxTime; that shift is then saved and the exponent stops
            // growing. Example: baseTime 1000, maxTime 5000, retry 3 gives 8000, which is capped
            // to 5000, and lastShift becomes 3.
            int  shift   = (int) Math.min(retryCount, lastShift);
            long backoff = baseTime * (1L << shift);
            if (backoff > maxTime) {
                backoff = maxTime;
                lastShift = shift;
            }

            // sign: add or subtract the random part
            boolean sign = random.nextDouble() > 0.5;
            if (sign) {
                delay = delay + backoff;
            } else {
                delay = backoff - delay;
            }

            // Moves an overshoot back by one randRange. For example, backoff 10000 with jitter +600 and
            // randRange 1000 gives 9600. The result is not clamped again.
            if (delay > maxTime) {
                delay = delay - randRange;
            } else if (delay < minTime) {
                delay = delay + randRange;
            }
        } else if (0 == baseTime) {
            // No delay, retry immediately
        }

        return delay;
    }

    @Override
    public void reset() {
        super.reset();
        // Also forget the saved cap shift, so a new run grows from baseTime again.
        lastShift = Long.MAX_VALUE;
    }

    public static class Builder {
        private long baseTime;
        private long maxRetries;
        private long maxTime;
        private long minTime;
        private long randRange;

        public Builder setBaseTime(long baseTime) {
            this.baseTime = baseTime;
            return this;
        }

        public Builder setMaxTime(long maxTime) {
            this.maxTime = maxTime;
            return this;
        }

        public Builder setMaxRetries(long maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setMinTime(long minTime) {
            this.minTime = minTime;
            return this;
        }

        public Builder setRandRange(long randRange) {
            this.randRange = randRange;
            return this;
        }

        public RandomBackoffStrategy build() {
            return new RandomBackoffStrategy(this);
        }
    }
}
