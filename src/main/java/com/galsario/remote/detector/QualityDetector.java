/*
 * Averages latency-style samples pushed through addSample while running. It ignores samples during
 * the first minIntervalMs after start and keeps the last checkCount values. Once the window is
 * full, each further sample reports the window average (excluding -1 entries) and the sample count
 * to the listener. With checkCount 3, samples 40, 50, 60 report 50, and a following 70 reports 60.
 * Start is accepted from idle or stopped; stop clears the window and the warm-up delay.
 */
package com.galsario.remote.detector;

import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QualityDetector implements QualityMonitor, SampleProvider.Receiver {
    private final Logger logger = LoggerFactory.getLogger("ST-Quality");

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 2;

    private QualityMonitor.Listener listener;

    private final IntegerSlidingWindow window;
    private int state = STATE_IDLE;

    private long minIntervalMs;
    private long startTime;

    public QualityDetector() {
        this(10);
    }

    public QualityDetector(int checkCount) {
        if (checkCount <= 0)
            throw new IllegalArgumentException("IllegalArgument \"period\" should larger than 0");

        this.window = new IntegerSlidingWindow(checkCount);
        state = STATE_IDLE;
    }


    @Override
    public synchronized void startWithInterval(QualityMonitor.Listener listener, long minIntervalMs) {
        logger.trace("+, {}", state);
        // A start while already running is ignored, so the earlier listener and interval stay in
        // place.
        if (state != STATE_IDLE && state != STATE_STOPPED) {
            return ;
        }
        state = STATE_RUNNING;
        this.minIntervalMs = minIntervalMs;
        this.startTime = System.currentTimeMillis();

        this.listener = listener;

        logger.trace("-");
    }

    @Override
    public synchronized void start(QualityMonitor.Listener listener) {
        startWithInterval(listener, 0);
    }

    @Override
    public void addSample(int sample) {
        if (state != STATE_RUNNING) return ;
        if (System.currentTimeMillis() - startTime < minIntervalMs) return ;

        int measure = sample;

        window.add(measure);
        if (window.isFull() && listener != null) {
            Integer ping = window.getAverage();
            // The average is null when every sample in the window is -1; in that case nothing is
            // reported.
            if (ping != null) {
                listener.onQuality(ping, window.size());
            }
        }
    }

    public @VisibleForTesting int getState() {
        return state;
    }

    @Override
    public synchronized void stop() {
        logger.trace("+, {}", state);

        // Stopping when not running changes nothing. After a stop the window is empty, so a
        // restart needs checkCount fresh samples before its first report.
        if (state != STATE_RUNNING) return ;

        window.clear();
        minIntervalMs = 0;

        state = STATE_STOPPED;

        logger.trace("-");
    }
}
