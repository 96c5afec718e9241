package com.galsario.remote.audio;

/**
 * The callbacks and controls of a session's audio streams.
 */
public interface AudioManager2 {
    /**
     * Told by the native core when an audio render engine changes state.
     */
    interface DisplayChangeListener {
        void onStatusChanged(long renderEngineId, int state);
    }

    /**
     * A session told the state of its microphone stream.
     */
    interface AudioStateListener {
        void onMicStatusChanged(long id, int status);
    }

    /**
     * The microphone stream's status as the session shows it.
     */
    interface MicControl {
        void setStatus(int status);
    }
}
