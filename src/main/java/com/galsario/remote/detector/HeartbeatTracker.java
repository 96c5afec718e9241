/*
 * Listens to benchmarks and keeps the last period samples of ping, frame rate and combined
 * video-plus-audio bitrate. Each time the ping window fills, it reports the three averages with
 * the period to the session entry through TrackingReporter and to the callback, then clears the
 * windows. onStopped reports whatever partial window remains, with the real elapsed seconds as the
 * period. The constructor argument is both the sample count per window and the period value
 * reported for a full window.
 */
package com.galsario.remote.detector;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.tracking.SessionHbEntry;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartbeatTracker extends Detector.EmptyListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Heartbeat");
    /**
     * 5 minutes gives 300 samples. With one sample per second, as BenchmarkDetector's
     * addListener-started timer produces, a full window spans those 5 minutes.
     */
    private static final int DEFAULT_PERIOD_SECONDS = (int) TimeUnit.MINUTES.toSeconds(5);

    private HeartbeatMonitor.Callback callback;
    private final IntegerSlidingWindow pingWindow;
    private final NumberSlidingWindow<Float> fpsWindow;
    private final NumberSlidingWindow<Float> bpsWindow;
    private final int period;
    private long lastReportTime;
    private SessionHbEntry tracks;

    public HeartbeatTracker() {
        this(DEFAULT_PERIOD_SECONDS);
    }

    public HeartbeatTracker(int interval) {
        if (interval <= 0)
            throw new IllegalArgumentException("IllegalArgument \"period\" should larger than 0");

        this.pingWindow = new IntegerSlidingWindow(interval);
        this.fpsWindow = new NumberSlidingWindow<>(interval);
        this.bpsWindow = new NumberSlidingWindow<>(interval);

        this.period = interval;
        lastReportTime = System.currentTimeMillis();
    }

    private void report(int period) {
        lastReportTime = System.currentTimeMillis();

        Integer pingInt = pingWindow.getAverage();
        Float fpsFloat = fpsWindow.getAverage();
        Float bpsFloat = bpsWindow.getAverage();
        // The bitrate average is divided by 1000 before reporting, so 2,500,000 becomes 2500; a
        // null average stays null.
        bpsFloat = bpsFloat != null ? bpsFloat / 1000F : null;

        // Windows are cleared on every report, so consecutive reports never share samples.
        pingWindow.clear();
        fpsWindow.clear();
        bpsWindow.clear();

        SessionHbEntry s = tracks;
        if (s != null) {
            s.setPeriod(period)
                    .setPing(pingInt)
                    .setBps(bpsFloat)
                    .setFps(fpsFloat);

            // A NullPointerException while reporting is logged, and the callback below still runs.
            try {
                TrackingReporter.report(tracks);
            } catch (NullPointerException e) {
                logger.warn("doSessionHeartbeatTracking tracking exception:", e);
            }
        }

        if (callback != null) {
            callback.onHeartbeat(period, pingInt, fpsFloat, bpsFloat);
        }
    }

    public HeartbeatTracker setCallback(HeartbeatMonitor.Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onStopped() {
        // Elapsed milliseconds are cast to int and truncated to whole seconds, so 90,500 ms
        // reports a period of 90.
        int diffMs = (int) (System.currentTimeMillis() - lastReportTime);
        report((int) TimeUnit.MILLISECONDS.toSeconds(diffMs));
    }

    public HeartbeatTracker setSessionTracker(final SessionHbEntry entry) {
        this.tracks = entry;
        return this;
    }

    @Override
    public void onBenchmark(BenchmarkBean benchmark) {
        if (benchmark == null) return;

        pingWindow.add(benchmark.ping.value);
        fpsWindow.add((float) benchmark.fps.value);
        bpsWindow.add((float) benchmark.bps.value + benchmark.audioBps.value);

        // All three windows get one sample per benchmark and fill together, so checking ping alone
        // is enough.
        if (pingWindow.isFull()) {
            report(period);
        }
    }
}
