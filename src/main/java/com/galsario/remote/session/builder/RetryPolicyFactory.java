/*
 * Turns a policy type number into a RetryStrategy with a fixed first delay, a delay range, a time
 * window and a retry cap. create is the only public entry point. Each private builder starts from
 * a fresh builder on every call.
 */
package com.galsario.remote.session.builder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import com.galsario.remote.service.GradedRetryDelay;
import com.galsario.remote.utils.retry.impl.TimeWindowStrategy;

import retry.RetryStrategy;

public class RetryPolicyFactory {
    /**
     * TYPE_NONE and any unlisted value make create return null, so callers must handle a null
     * strategy.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_STANDARD = 1; // Medium policy
    public static final int TYPE_FAST = 2; // Fast retry policy
    public static final int TYPE_SLOW = 3; // Slow retry policy
    public static final int TYPE_MEDIUM = 4;
    public static final int TYPE_BACKOFF = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RetryPolicyType {
    }


    /**
     * TYPE_STANDARD and TYPE_MEDIUM both build the medium policy, while TYPE_BACKOFF builds the
     * standard time-window policy.
     */
    public static RetryStrategy create(@RetryPolicyType int type) {
        switch (type) {
            case TYPE_STANDARD:
                return createMediumPolicy();
            case TYPE_FAST:
                return createFastPolicy();
            case TYPE_SLOW:
                return createSlowPolicy();
            case TYPE_MEDIUM:
                return createMediumPolicy();
            case TYPE_BACKOFF:
                return createStandardPolicy();
            default:
                return null;
        }
    }

    /**
     * Starts at 5 s, bounds delays between 2 and 10 s, and caps retries at 10 within a 2-minute
     * window; all values are milliseconds cast to int, so 2 minutes becomes 120000.
     */
    private static RetryStrategy createStandardPolicy() {
        return new TimeWindowStrategy.Builder()
                .setInitialDelay((int) TimeUnit.SECONDS.toMillis(5))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(2))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(10))
                .setWindow((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }

    /**
     * Delay range of 2 to 4 s with a 4 s first delay, and the same 2-minute window and 10-retry
     * cap as the standard policy.
     */
    private static RetryStrategy createFastPolicy() {
        return new TimeWindowStrategy.Builder()
                .setInitialDelay((int) TimeUnit.SECONDS.toMillis(4))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(2))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(4))
                .setWindow((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }

    /**
     * The longest policy: a 30 s first delay, a range of 8 to 15 s, and up to 120 retries in a
     * 10-minute window of 600000 ms, well within int range.
     */
    private static RetryStrategy createSlowPolicy() {
        return new TimeWindowStrategy.Builder()
                .setInitialDelay((int) TimeUnit.SECONDS.toMillis(30))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(8))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(15))
                .setWindow((int) TimeUnit.MINUTES.toMillis(10))
                .setMaxRetries(120)
                .build();
    }

    /**
     * Same window and cap as the fast policy, but with a 16 s first delay and a range of 8 to 15
     * s.
     */
    private static RetryStrategy createMediumPolicy() {
        return new TimeWindowStrategy.Builder()
                .setInitialDelay((int) TimeUnit.SECONDS.toMillis(16))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(8))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(15))
                .setWindow((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }

    private static RetryStrategy createBackoffPolicy() {
        return new GradedRetryDelay.Builder()
                .addPrimaryGrade(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(20))
                .addPrimaryGrade(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(30))
                .addSecondaryGrade(TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(120))
                .addSecondaryGrade(TimeUnit.SECONDS.toMillis(120), TimeUnit.SECONDS.toMillis(240))
                .setDelay(2L)
                .build();
    }
}
