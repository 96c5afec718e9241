/*
 * Keeps the retry count shared by the strategies below. incrementCount raises the count and throws
 * IllegalStateException once it passes maxRetries. Subclasses read getCount and getMaxRetries in
 * nextDelay to decide when to stop, and reset sets the count back to zero.
 */
package com.galsario.remote.utils.retry.impl;

import java.io.Serializable;

import retry.RetryStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRetryStrategy implements RetryStrategy, Serializable {
    private final Logger logger = LoggerFactory.getLogger("ST-WS");
    private       long   count = 0;
    private final long   maxRetries;


    protected AbstractRetryStrategy(long maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public final long incrementCount() {
        // Pre-increment: with maxRetries 3, the third call returns 3 and the fourth call throws.
        if (++count > maxRetries) {
            throw new IllegalStateException("Had reach the Maximum number of retries");
        }
        return count;
    }

    protected final long getCount() {
        return count;
    }

    protected final long getMaxRetries() {
        return maxRetries;
    }

    @Override
    public void reset() {
        count = 0;
    }

}
