package com.galsario.remote.detector;

/**
 * Watches the connection quality from latency samples and reports their average.
 */
public interface QualityMonitor {
    interface Listener {
        /** average: the mean of the last count samples. */
        void onQuality(int average, int count);
    }

    /** Starts reporting; samples within minIntervalMs of the start are not counted. */
    void startWithInterval(Listener listener, long minIntervalMs);

    void start(Listener listener);

    void stop();
}
