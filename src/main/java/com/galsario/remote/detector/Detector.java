package com.galsario.remote.detector;

import com.galsario.remote.bean.BenchmarkBean;

/**
 * A periodic measurer that pushes BenchmarkBean samples to its listeners.
 */
public interface Detector {
    /**
     * Callback when detection stopped or benchmark measure
     */
    interface Listener {
        void onStopped();
        void onBenchmark(BenchmarkBean benchmark);
    }

    /**
     * No-op base class, so subclasses override only the callbacks they need.
     */
    class EmptyListener implements Listener {

        @Override
        public void onStopped() {
        }

        public void onBenchmark(BenchmarkBean benchmark) {
        }
    }

    /**
     * Callback when detection measure
     */
    interface BenchmarkProvider {
        BenchmarkBean measure();
    }

    /**
     * stop
     */
    void stop();

    /**
     * Returns whether a new run began.
     */
    boolean start(int intervalMs);

    /**
     * get specific interval
     *
     * @return acitve check interval ms
     */
    int getInterval();

    /**
     * set provider for active check
     *
     * @param provider measure provider
     */
    void setProvider(BenchmarkProvider provider);

    /**
     * add subscriber listener
     *
     * @param listener subscriber listener
     */
    void addListener(Listener listener);

    void removeListener(Listener listener);
}
