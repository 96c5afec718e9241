package com.galsario.remote.audio;

import android.media.AudioManager;

/**
 * Holds the device's audio focus while a session plays or records audio.
 */
public interface AudioFocusControl {
    /**
     * Options a session's audio is set up with.
     */
    interface AudioOption {
    }

    void setFocusListener(AudioManager.OnAudioFocusChangeListener listener);

    /**
     * @return an AudioManager.AUDIOFOCUS_REQUEST_* result
     */
    int acquire();

    void release();
}
