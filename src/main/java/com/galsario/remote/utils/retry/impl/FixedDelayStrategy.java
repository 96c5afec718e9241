/*
 * Returns the same delay for each retry until the count reaches maxRetries, then returns -1 to
 * signal that no retry is left.
 */
package com.galsario.remote.utils.retry.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedDelayStrategy extends AbstractRetryStrategy {
    private final Logger logger = LoggerFactory.getLogger("ST-WS");
    private final long   delay;

    public FixedDelayStrategy(long delay, long maxRetries) {
        super(maxRetries);
        this.delay = delay;
    }

    @Override
    public long nextDelay() {
        if (getCount() >= getMaxRetries()) {
            return -1;
        }
        return delay;
    }
}
