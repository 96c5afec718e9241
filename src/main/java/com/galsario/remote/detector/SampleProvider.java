package com.galsario.remote.detector;

/**
 * A source of measured samples (e.g. ping in ms).
 */
public interface SampleProvider {
    /** Takes the samples of a provider. */
    interface Receiver {
        void addSample(int sample);
    }
}
