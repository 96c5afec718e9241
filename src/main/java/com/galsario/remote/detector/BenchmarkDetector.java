/*
 * Samples a benchmark on a fixed-rate Timer and publishes each result to LiveData and to every
 * registered listener. setProvider must come before start, or start throws IllegalStateException.
 * Adding the first listener starts sampling at INTERVAL_MS, and removing the last one cancels the
 * timer. stop() is final: once called, the stopped flag makes every later start return false.
 * Public methods synchronize on the detector and then on the list, while the timer thread takes
 * only the list lock.
 */
package com.galsario.remote.detector;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.bean.BenchmarkBean;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkDetector implements Detector {
    private final Logger logger = LoggerFactory.getLogger("ST-BenchmarkDetector");

    public final MutableLiveData<BenchmarkBean> result = new MutableLiveData<>();

    private BenchmarkProvider provider;
    private static final int INTERVAL_MS = 1000;
    private final Vector<Listener> listeners = new Vector<Listener>();

    private Timer timer;
    private boolean stopped;

    @Override
    public int getInterval() {
        return INTERVAL_MS;
    }

    @Override
    public synchronized void removeListener(Listener listener) {
        logger.trace("");
        synchronized (listeners) {
            listeners.removeElement(listener);
            if (listeners.isEmpty()) {
                stopTimer();
            }
        }
    }

    @Override
    public synchronized boolean start(final int intervalMs) {
        logger.info("interval:{}", intervalMs);
        if (provider == null) {
            throw new IllegalStateException("\"BenchmarkProvider\" haven't assign");
        }
        if (timer != null) {
            logger.warn("BenchmarkDetector had already started");
            return false;
        }
        if (stopped) {
            logger.warn("BenchmarkDetector had already quit, not allow to start again");
            return false;
        }
        timer = new Timer();
        // Zero delay runs the first measurement at once on the timer thread, then every
        // intervalMs.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                BenchmarkBean benchmark = provider.measure();

                result.postValue(benchmark);

                Object[] objects;
                // Listeners are copied under the lock and called outside it, so a callback can add
                // or remove listeners without blocking or breaking the iteration.
                synchronized (listeners) {
                    objects = listeners.toArray();
                }
                for (Object obj : objects) {
                    ((Detector.Listener) obj).onBenchmark(benchmark);
                }
            }
        }, 0, intervalMs);
        return true;
    }

    @Override
    public void setProvider(BenchmarkProvider provider) {
        logger.trace("");
        this.provider = provider;
    }

    @Override
    public synchronized void addListener(Listener listener) {
        logger.trace("");
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }

            // Start is tied to the count reaching 1. Re-adding the sole listener keeps the size at
            // 1, calls start again, and gets false because the timer already exists.
            if (listeners.size() == 1) {
                start(INTERVAL_MS);
            }
        }
    }

    @Override
    public synchronized void stop() {
        logger.info("BenchmarkDetector stop");
        stopTimer();
        stopped = true;
    }

    /**
     * Cancels the timer and tells the current listeners it stopped. When called from
     * removeListener the list is already empty, so no one gets onStopped; from stop() every
     * remaining listener does.
     */
    private void stopTimer() {
        logger.trace("");
        if (timer != null) {
            timer.cancel();
            timer = null;
            Object[] objects;
            synchronized (listeners) {
                objects = listeners.toArray();
            }
            for (Object obj : objects) {
                ((Detector.Listener) obj).onStopped();
            }
        } else {
            logger.warn("BenchmarkDetector had already stopped");
        }
    }
}
