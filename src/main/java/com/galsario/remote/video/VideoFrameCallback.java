package com.galsario.remote.video;

/**
 * Told of the events of a session's video outputs (decoder errors and stream events).
 */
public interface VideoFrameCallback {
    void onEvent(long time, int trackId, int state, int value, String data);
}
