package com.galsario.remote.detector;

import androidx.annotation.Nullable;

/**
 * Periodic session heartbeat: averages over a period.
 */
public interface HeartbeatMonitor {
    interface Callback {
        /** period in seconds; each average is null when no sample came. bps in kbps. */
        void onHeartbeat(int period, @Nullable Integer ping, @Nullable Float fps, @Nullable Float bps);
    }
}
