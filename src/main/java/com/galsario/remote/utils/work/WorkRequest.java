package com.galsario.remote.utils.work;

/**
 * A background job to hand to WorkManager: how long after enqueueing it starts.
 */
public interface WorkRequest {
    long getInitialDelay();
}
