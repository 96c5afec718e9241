package com.galsario.remote.video;

/**
 * Number of sinks currently taking a stream's frames.
 */
public class SinkCounter {
    private volatile int activeCount;

    public void setActiveCount(int count) {
        activeCount = count;
    }

    public boolean isActive() {
        return activeCount > 0;
    }
}
