package com.galsario.remote.utils.retry.impl;

import androidx.annotation.NonNull;

import random.RandomInRange;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomBackoffStrategy extends AbstractRetryStrategy {
    private final Logger       logger5 = LoggerFactory.getLogger("ST-WS");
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

        // Together these require minTime <= baseTime <= maxTime and 0 <= randRange <= baseTime. A
        // Builder left at its all-zero defaults passes.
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
        long       next5;
        // getCount() is the number of retries already run, so the first delay uses shift 0.
        if (retryCount >= getMaxRetries()) {
            return -1;
        }

        next5 = RandomInRange.randomBetween(0, randRange);
        // When baseTime is 0 the constructor checks force randRange to 0, so only the value of
        // randomBetween(0, 0) is returned.
        if (baseTime > 0) {
            // lastShift freezes the exponent at the first step that reached maxTime, so 1L <<
            // shift stops growing. With base 1000 and max 10000, counts 0 to 3 give 1000, 2000,
            // 4000, 8000. Count 4 gives 16000, which is clamped to 10000, and lastShift becomes 4.
            int  shift5 = (int) Math.min(retryCount, lastShift);
            long t5     = baseTime * (1L << shift5);
            if (t5 > maxTime) {
                t5 = maxTime;
                lastShift = shift5;
            }

            // sign: add or subtract the random part
            boolean sign = random.nextDouble() > 0.5;
            if (sign) {
                next5 = next5 + t5;
            } else {
                next5 = t5 - next5;
            }

            // Moves an overshoot back by one randRange. For example, t5 10000 with jitter +600 and
            // randRange 1000 gives 9600. The result is not clamped again.
            if (next5 > maxTime) {
                next5 = next5 - randRange;
            } else if (next5 < minTime) {
                next5 = next5 + randRange;
            }
        } else if (0 == baseTime) {
            // No delay, retry immediately
        }

        return next5;
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the uncapped exponent so doubling starts over.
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
