package com.galsario.remote.video;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the status changes of a session's video streams on to every registered listener; the
 * streams report to {@link #dispatcher}.
 */
public class VideoStatusTracker {
    public interface StatusListener {
        /**
         * @param status VideoStream.StreamStatus value
         */
        void onStatusChanged(int vid, int status);
    }

    private final CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();

    public final StatusListener dispatcher = (vid, status) -> {
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(vid, status);
        }
    };

    public void registerListener(StatusListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterListener(StatusListener listener) {
        listeners.remove(listener);
    }
}
