package com.galsario.remote.audio;

/**
 * Where the native core pushes one audio stream of a session.
 */
public interface AudioSink extends AudioListener {
}
