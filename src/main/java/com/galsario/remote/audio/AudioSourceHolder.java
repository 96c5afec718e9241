/*
 * Bridges a BufferedAudioClient to the recorder's stream input in push mode: setting the
 * recorder's listener subscribes an inner forwarder to the client, and close unsubscribes it
 * before the base close.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;

import com.galsario.recorder.StreamCallback;
import com.galsario.recorder.StreamInputPuller;

import java.nio.ByteBuffer;

/**
 * A session audio stream as the recorder reads it: listens to the client while the recorder
 * listens here.
 */
public class AudioSourceHolder extends StreamInputPuller<AudioFormat, AudioBufferInfo> implements AudioSource {
    private final BufferedAudioClient client;

    /**
     * One fixed instance, so the object added in setListener is the same one removed in close.
     */
    private final AudioListener forward = new AudioListener() {
        @Override
        public void onFormat(@NonNull AudioFormat format) {
            AudioSourceHolder.this.onFormat(format);
        }

        @Override
        public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer data) {
            // Frames arriving after the stream stops are dropped, while format changes still pass
            // on.
            if (!isStopped()) {
                onBuffer(info, data);
            }
        }
    };

    public AudioSourceHolder(@NonNull BufferedAudioClient client) {
        super(StreamMode.PUSH);
        this.client = client;
    }

    @Override
    public synchronized void setListener(@NonNull StreamCallback<AudioFormat, AudioBufferInfo> listener) {
        // The listener is set before subscribing because addListener may call onFormat at once
        // when the client already has a format.
        super.setListener(listener);
        client.addListener(forward);
    }

    @Override
    public synchronized void close() {
        client.removeListener(forward);
        super.close();
    }
}
