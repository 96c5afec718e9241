/*
 * Limits retries by both a count and a time window. The first nextDelay call records the start
 * time and returns initialDelay. Later calls return a random delay between minDelay and maxDelay
 * while the window since that start has not passed, and return -1 once it has or once the count
 * reaches maxRetries. reset clears both the count and the start time.
 */
package com.galsario.remote.utils.retry.impl;

import androidx.annotation.NonNull;

import random.RandomInRange;

public class TimeWindowStrategy extends AbstractRetryStrategy {
    /**
     * Compared against the difference of two System.currentTimeMillis readings, so it is in
     * milliseconds.
     */
    private final long window;
    private final int  minDelay;
    private final int  maxDelay;
    private final long initialDelay;

    private long       startTime = 0;

    private TimeWindowStrategy(@NonNull Builder builder) {
        super(builder.maxRetries);
        this.window = builder.window;
        this.minDelay = builder.minDelay;
        this.maxDelay = builder.maxDelay;
        this.initialDelay = builder.initialDelay;
    }

    @Override
    public long nextDelay() {

        // check for number of retries
        if (getCount() >= getMaxRetries()) {
            return -1;
        }

        // startTime 0 marks the first call; reset() clears it, so the next run starts with
        // initialDelay and a new window.
        if (startTime == 0) {
            // record start time and use initial delay
            startTime = System.currentTimeMillis();
            return initialDelay;
        } else {
            // check for window exceed
            if ((System.currentTimeMillis() - startTime) > window) {
                return -1;
            } else {
                // within the window, return a random number
                return RandomInRange.randomIntBetween(minDelay, maxDelay);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        startTime = 0;
    }

    public static class Builder {
        private long window;
        private int  minDelay;
        private int  maxDelay;
        private long maxRetries;
        private long initialDelay;

        public TimeWindowStrategy build() {
            return new TimeWindowStrategy(this);
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setInitialDelay(int initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder setMaxDelay(int maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }

        public Builder setMinDelay(int minDelay) {
            this.minDelay = minDelay;
            return this;
        }

        public Builder setWindow(long window) {
            this.window = window;
            return this;
        }
    }
}
