/*
 * Maps the VideoStream.StreamStatus int codes to log names: STATE_IDLE gives IDLE, STATE_ACTIVE
 * gives ACTIVE, and any other value gives UNKNOWN.
 */
package com.galsario.remote.video.stream;

/**
 * Log names of the VideoStream status values.
 */
public final class StreamStatusText {
    private StreamStatusText() {
    }

    public static String getText(int status) {
        switch (status) {
            case VideoStream.StreamStatus.STATE_IDLE:
                return "IDLE";
            case VideoStream.StreamStatus.STATE_ACTIVE:
                return "ACTIVE";
            default:
                return "UNKNOWN";
        }
    }
}
