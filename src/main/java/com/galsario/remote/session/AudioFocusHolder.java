/*
 * Gains and gives up system audio focus for one user of the audio session, and switches the device
 * into communication mode while focus is held. acquire() reads the stream type and duration hint
 * from the params provider. On Android O and later it requests focus through AudioFocusRequest; on
 * older versions it uses the three-argument call. release() abandons focus and puts back the mode
 * saved by acquire(). Both methods are synchronized and guarded by focusHeld, and neither does
 * anything until setFocusListener has supplied a listener.
 */
package com.galsario.remote.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioFocusControl;
import com.galsario.remote.audio.AudioFocusUtils;
import com.galsario.remote.audio.AudioSessionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioFocusHolder implements AudioFocusControl {
    private static final Logger logger = LoggerFactory.getLogger("ST-Audio");
    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private final AudioSessionManager.AudioParams.AudioParamsProvider audioParamsProvider;
    /**
     * Used only in log lines; a null tag becomes an empty string.
     */
    private final String tag;
    /**
     * Starts as MODE_INVALID and is overwritten only inside a guarded acquire().
     */
    private int savedMode = AudioManager.MODE_INVALID;
    /**
     * True from the start of a guarded acquire() until the next release(); it is set whether or
     * not the system granted the request.
     */
    private boolean focusHeld = false;

    public AudioFocusHolder(Context context, AudioSessionManager.AudioParams.AudioParamsProvider audioParamsProvider, @Nullable String tag) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioParamsProvider = audioParamsProvider;
        this.tag = (tag != null) ? tag : "";
    }

    @Override
    public final void setFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
        focusListener = listener;
    }

    /**
     * Request audio focus.  Send a request to obtain the audio focus
     *
     */
    @Override
    public synchronized int acquire() {
        // Returned unchanged when focus is already held or no listener is set, so a repeated
        // acquire() reports failure without asking the system again.
        int focusRequestResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        if ((!focusHeld) && (null != focusListener)) {
            focusHeld = true;
            AudioSessionManager.AudioParams audioParams = audioParamsProvider.getAudioParams();
            logger.trace("AudioFocusControl, [{}] try to request audio focus", tag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Delayed focus gain is accepted, so the result may be the delayed-grant code
                // rather than granted or failed; the legacy stream type carries the same stream
                // the pre-O branch passes.
                final AudioFocusRequest playbackAttributes = new AudioFocusRequest.Builder(audioParams.durationHint)
                        .setOnAudioFocusChangeListener(focusListener)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setLegacyStreamType(audioParams.streamType)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .build();

                focusRequestResult = audioManager.requestAudioFocus(playbackAttributes);
                logger.trace("AudioFocusControl, [{}] require focus result:[{}]", tag, AudioFocusUtils.resultToString(focusRequestResult));
            } else {
                // Requesting audio focus
                focusRequestResult = audioManager.requestAudioFocus(
                        focusListener,                          // Register for audio focus changes
                        audioParams.streamType,
                        audioParams.durationHint);
                logger.trace("AudioFocusControl, [{}] require focus result:[{}]", tag, AudioFocusUtils.resultToString(focusRequestResult));
            }
            // Save the current audio mode and switch to communication mode; release() restores it
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        return focusRequestResult;
    }

    @Override
    @SuppressLint("WrongConstant")
    public synchronized void release() {
        logger.trace("");

        // Only undoes an acquire() that passed its own guard; release() without a prior acquire(),
        // or called twice, changes nothing.
        if ((focusHeld) && (null != focusListener)) {
            focusHeld = false;
            logger.info("AudioFocusControl, [{}] abandon audio focus, and reset mode to {}", tag, savedMode);
            audioManager.abandonAudioFocus(focusListener);
            audioManager.setMode(savedMode);
        }
    }
}
