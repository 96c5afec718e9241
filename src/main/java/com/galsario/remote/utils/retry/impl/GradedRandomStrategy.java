/*
 * Picks a random delay for each retry from a range chosen by the retry count. Count 0 uses the
 * first range, count 1 the second, and so on, and every count past the last range reuses the last
 * one. The Builder collects ranges in the order they are added, and the private constructor copies
 * them and rejects an empty list. nextDelay returns -1 once the count reaches maxRetries.
 */
package com.galsario.remote.utils.retry.impl;

import androidx.annotation.NonNull;

import random.RandomInRange;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradedRandomStrategy extends AbstractRetryStrategy {
    private final Logger                                   logger = LoggerFactory.getLogger("ST-WS");
    private final List<SimpleEntry<Long, Long>> ranges  = new ArrayList<>();

    private GradedRandomStrategy(@NonNull List<SimpleEntry<Long, Long>> ranges,
                                 long maxRetries) {
        super(maxRetries);
        if (ranges != null)
            this.ranges.addAll(ranges);
        // Rejects a builder with no ranges, so ranges.get in nextDelay always finds an entry.
        if (this.ranges.size() == 0) {
            throw new IllegalArgumentException("No grades random define");
        }
    }

    @Override
    public long nextDelay() {
        int  gradeCount = ranges.size();
        long count      = getCount();

        // exceed the maximum number of retries
        if (count >= getMaxRetries()) {
            return -1;
        }

        // Clamps the count to the last range: with 3 ranges and count 5, the index is 2.
        int index = (int) ((count >= gradeCount) ? gradeCount - 1 : count);
        final SimpleEntry<Long, Long> r = ranges.get(index);
        return RandomInRange.randomBetween(r.getKey(), r.getValue());
    }

    public static class Builder {
        private final List<SimpleEntry<Long, Long>> ranges = new ArrayList<>();
        private long                          maxRetries;

        public Builder addRange(long start, long end) {
            SimpleEntry<Long, Long> entry = new SimpleEntry<>(start, end);
            ranges.add(entry);
            return this;
        }

        public Builder addEntry(@NonNull SimpleEntry<Long, Long> entry) {
            ranges.add(entry);
            return this;
        }

        public Builder setMaxRetries(long maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public GradedRandomStrategy build() {
            return new GradedRandomStrategy(this.ranges, maxRetries);
        }
    }
}
