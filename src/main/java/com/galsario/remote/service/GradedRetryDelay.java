/*
 * Retry-delay strategy that picks a random delay from a grade, a min/max pair indexed by the retry
 * count. It keeps two grade lists, primary and secondary, and switches to the secondary list for
 * good on the first reset. Retry counting and the maximum come from AbstractRetryStrategy.
 * nextDelay returns -1 once the count reaches that maximum.
 */
package com.galsario.remote.service;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.retry.impl.AbstractRetryStrategy;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import random.RandomInRange;

public class GradedRetryDelay extends AbstractRetryStrategy {

    private final Logger          log            = LoggerFactory.getLogger("ST-WS");
    /**
     * Starts false; reset sets it to true and nothing sets it back, so the primary grades apply
     * only until the first reset.
     */
    private boolean               useSecondary   = false;
    private final List<AbstractMap.SimpleEntry<Long, Long>> primaryGrades  = new ArrayList<>();
    private final List<AbstractMap.SimpleEntry<Long, Long>> secondaryGrades = new ArrayList<>();

    private List<AbstractMap.SimpleEntry<Long, Long>> activeGrades() {
        return useSecondary ? secondaryGrades : primaryGrades;
    }

    @Override
    public long nextDelay() {
        List<AbstractMap.SimpleEntry<Long, Long>> grades = activeGrades();
        int    gradeLen  = grades.size();
        long   count     = getCount();
        // -1 signals that no retry is left; for example, with maxRetries 3 a count of 3 ends the
        // retries.
        if (count >= getMaxRetries()) return -1;
        // past the last grade, keep using the last one
        int    index     = (int) (count >= gradeLen ? gradeLen - 1 : count);
        // With grades [(1000,2000),(3000,5000)] and count 5, index is 1, so the delay is drawn by
        // RandomInRange.randomBetween from 3000 and 5000.
        AbstractMap.SimpleEntry<Long, Long> grade = grades.get(index);
        return RandomInRange.randomBetween(grade.getKey(), grade.getValue());
    }

    @Override
    public void reset() {
        super.reset();
        // Resets the base-class state and moves to the secondary grades.
        useSecondary = true;
    }

    private GradedRetryDelay(@NonNull List<AbstractMap.SimpleEntry<Long, Long>> primary,
                             @NonNull List<AbstractMap.SimpleEntry<Long, Long>> secondary,
                             long maxRetries) {
        super(maxRetries);
        this.primaryGrades.addAll(primary);
        this.secondaryGrades.addAll(secondary);
        // Both lists must hold at least one grade, or nextDelay would have no entry to index.
        if (primaryGrades.isEmpty() || secondaryGrades.isEmpty())
            throw new IllegalArgumentException("No grades random define");
    }

    public static class Builder {
        private final List<AbstractMap.SimpleEntry<Long, Long>> primaryGrades  = new ArrayList<>();
        private final List<AbstractMap.SimpleEntry<Long, Long>> secondaryGrades = new ArrayList<>();
        private long defaultDelay;

        public Builder addPrimaryGrade(long min, long max) {
            primaryGrades.add(new AbstractMap.SimpleEntry<>(min, max));
            return this;
        }

        public Builder addSecondaryGrade(long min, long max) {
            secondaryGrades.add(new AbstractMap.SimpleEntry<>(min, max));
            return this;
        }

        public GradedRetryDelay build() {
            // The value set with setDelay is passed as the superclass's maxRetries; without
            // setDelay it is 0.
            return new GradedRetryDelay(primaryGrades, secondaryGrades, defaultDelay);
        }

        public Builder setDelay(long delay) {
            this.defaultDelay = delay;
            return this;
        }
    }
}
