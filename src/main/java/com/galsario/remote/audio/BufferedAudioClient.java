package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One audio stream of a session: the native core pushes into its sink, and every listener (the
 * session's own sink, a recorder) hears the format and each frame. The last format is kept for
 * listeners that come later.
 */
public class BufferedAudioClient implements AudioClient {
    private final List<AudioListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AudioFormat format;

    private final AudioSink sink = new AudioSink() {
        @Override
        public void onFormat(@NonNull AudioFormat fmt) {
            format = fmt;
            for (AudioListener listener : listeners) {
                listener.onFormat(fmt);
            }
        }

        @Override
        public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer data) {
            for (AudioListener listener : listeners) {
                listener.onAudioBuffer(info, data.duplicate());
            }
        }
    };

    public BufferedAudioClient(@Nullable AudioListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public AudioSink getSink() {
        return sink;
    }

    @Nullable
    public AudioFormat getFormat() {
        return format;
    }

    /**
     * A listener added after the format came is told it at once.
     */
    public void addListener(@NonNull AudioListener listener) {
        listeners.add(listener);
        final AudioFormat current = format;
        if (current != null) {
            listener.onFormat(current);
        }
    }

    public void removeListener(@NonNull AudioListener listener) {
        listeners.remove(listener);
    }
}
