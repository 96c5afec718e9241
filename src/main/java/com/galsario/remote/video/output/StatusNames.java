/*
 * Maps the VideoOutput.Status int codes to names for log lines; each case label must be a
 * compile-time constant, and any other value gives UNKNOWN.
 */
package com.galsario.remote.video.output;

/**
 * Log names of the VideoOutput status values.
 */
final class StatusNames {
    private StatusNames() {
    }

    static String nameOf(int status) {
        switch (status) {
            case VideoOutput.Status.IDLE:
                return "IDLE";
            case VideoOutput.Status.STARTED:
                return "STARTED";
            case VideoOutput.Status.STOPPED:
                return "STOPPED";
            default:
                return "UNKNOWN";
        }
    }
}
