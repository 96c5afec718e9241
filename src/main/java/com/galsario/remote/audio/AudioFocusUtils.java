/*
 * Turns an audio focus request result, as returned by AudioFocusControl.acquire, into a short name
 * for log lines.
 */
package com.galsario.remote.audio;

import android.media.AudioManager;

/**
 * Log names of the audio focus values.
 */
public final class AudioFocusUtils {
    private AudioFocusUtils() {
    }

    public static String resultToString(int result) {
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                return "GRANTED";
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                return "FAILED";
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                return "DELAYED";
            default:
                // Any other value keeps its number, so 7 gives "UNKNOWN(7)".
                return "UNKNOWN(" + result + ")";
        }
    }
}
