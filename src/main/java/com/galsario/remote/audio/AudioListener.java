package com.galsario.remote.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Receives a session audio stream: its format, then its frames.
 */
public interface AudioListener {
    void onFormat(@NonNull AudioFormat format);

    void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer data);
}
