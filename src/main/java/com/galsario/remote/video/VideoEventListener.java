package com.galsario.remote.video;

/**
 * Told the timestamp of every frame an output renders.
 */
public interface VideoEventListener {
    void onTimestamp(long timestamp);
}
