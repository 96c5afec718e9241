package com.galsario.remote.audio;

/**
 * Audio settings of a session.
 */
public final class AudioSessionManager {
    private AudioSessionManager() {
    }

    /**
     * What audio focus is asked for with: the stream type and the focus duration hint
     * (AudioManager.STREAM_* and AUDIOFOCUS_GAIN*).
     */
    public static class AudioParams {
        public interface AudioParamsProvider {
            AudioParams getAudioParams();
        }

        public final int streamType;
        public final int durationHint;

        public AudioParams(int streamType, int durationHint) {
            this.streamType = streamType;
            this.durationHint = durationHint;
        }
    }
}
