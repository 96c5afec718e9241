package com.galsario.remote.audio;

/**
 * One audio stream of a session (main, aux or mic) as the native core sees it.
 */
public interface AudioClient {
    AudioSink getSink();
}
