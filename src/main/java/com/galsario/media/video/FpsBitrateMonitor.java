/*
 * Passes every encoder frame on to the wrapped callback first, then measures the stream. Frames
 * and payload bytes are counted in a window of just over one second, and each closed window is
 * folded into running averages. The averages are logged as FPS and Mbps no more often than the log
 * interval, and onEnd clears all counters so a later stream starts fresh.
 */
package com.galsario.media.video;

import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FpsBitrateMonitor extends VideoEncoder.ForwardingCallback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private static final int DEFAULT_INTERVAL_SECONDS = 10;

    private long mWindowStarts;
    private long mWindowFrames;
    private long mWindowBytes;
    private long mAvgFps;
    private long mAvgBytes;
    private long mLastLogTime;
    private long mLogInterval;

    public FpsBitrateMonitor(VideoEncoder.EncoderCallback callback) {
        this(callback, DEFAULT_INTERVAL_SECONDS);
    }

    public FpsBitrateMonitor(VideoEncoder.EncoderCallback callback, int logIntervalSeconds) {
        super(callback);
        LOG.trace("cb:{} interval:{}", callback, logIntervalSeconds);

        setLogIntervalSeconds(logIntervalSeconds);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        mWindowBytes = 0;
        mAvgBytes = 0;
        mWindowFrames = 0;
        mAvgFps = 0;
        mWindowStarts = 0;
        mLastLogTime = 0;
    }

    @Override
    public void onFrame(ByteBuffer buffer, long ts, boolean keyFrame) {
        super.onFrame(buffer, ts, keyFrame);

        int size = buffer != null ? buffer.remaining() : 0;
        long now = System.currentTimeMillis();
        // A window closes once more than 1000 ms have passed since it opened; with mWindowStarts
        // at 0, the first frame closes an empty window at once.
        if (mWindowStarts + TimeUnit.SECONDS.toMillis(1) < now) {
            mWindowStarts = now;
            // Each window is blended half and half with the old average and truncated by integer
            // division: an average of 30 and a window of 25 frames give 27. An average of 0 simply
            // takes the window value.
            mAvgFps = (mAvgFps != 0L) ? (mAvgFps + mWindowFrames) / 2 : mWindowFrames;
            mAvgBytes = (mAvgBytes != 0L) ? (mAvgBytes + mWindowBytes) / 2 : mWindowBytes;
            mWindowFrames = 0L;
            mWindowBytes = 0L;

            if (mLastLogTime + mLogInterval < now) {
                mLastLogTime = now;
                // Dividing the bytes of one window by 131072 (1024*128) gives megabits, so 262144
                // bytes prints as 2.000 Mbps.
                LOG.info("OutputId 0x{} - {} FPS {} Mbps",
                        Integer.toHexString(hashCode()),
                        mAvgFps,
                        String.format(Locale.US, "%.3f", (float) mAvgBytes/(1024*128)));
            }
        }
        // Counted after any rollover, so the current frame opens the new window instead of the
        // closed one.
        mWindowFrames++;
        mWindowBytes += size;
    }

    @VisibleForTesting
    public long getAvgBytes() {
        return mAvgBytes;
    }

    @VisibleForTesting
    public long getFps() {
        return mAvgFps;
    }

    public FpsBitrateMonitor setLogIntervalSeconds(int interval) {
        mLogInterval = TimeUnit.SECONDS.toMillis(interval);
        return this;
    }
}
