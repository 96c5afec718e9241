/*
 * Decides whether a desktop session's audio may play and publishes the answer through an
 * observable State. The lifecycle calls (start, pause, resume, stop), background, sound on/off and
 * sound mute each set a volatile flag and then call update(). update() folds all flags into a
 * State code of 0, 1 or 2 plus a ready bit. Whether the remote audio is playing comes from two
 * places: the main client's format callback and command 0x20. The mic, voice and hang-up calls
 * only record flags and log, and do not touch the State.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioFocusControl;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioListener;
import com.galsario.remote.audio.AudioBufferInfo;
import com.galsario.remote.audio.AudioManager2;
import com.galsario.remote.audio.BufferedAudioClient;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.VoiceCallCallback;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The audio of a desktop session: the main, aux and microphone streams and the state that tells
 * whether audio can play. Audio may play while the session allows it, sound is on and not muted,
 * and the app is not in the background; it plays once the remote side's format arrived or it
 * said its audio is on (command 0x20, wparam 1).
 */
public class SessionController implements SessionStateMachine {
    private final Logger logger = LoggerFactory.getLogger("ST-Audio");

    public final AudioClient mainClient;
    public final AudioClient auxClient;
    public final AudioClient micClient;

    private final long sessionId;
    private final boolean audioEnabled;
    /**
     * Observers watch this object. update() is its only writer here, and State.set notifies
     * observers only when the code or the ready bit actually changes.
     */
    private final State state = new State();
    /**
     * Handed out by getControl(2). The status it receives is stored in micStatus, which in this
     * class only shows up in the muteMic log.
     */
    private final AudioManager2.MicControl micControl = new AudioManager2.MicControl() {
        @Override
        public void setStatus(int status) {
            logger.trace("session:{} mic status:{}", sessionId, status);
            micStatus = status;
        }
    };

    /**
     * The flags are volatile so that a write made on one thread is visible to update() running on
     * another.
     */
    private volatile boolean started;
    private volatile boolean paused;
    private volatile boolean background;
    private volatile boolean playing;
    private volatile boolean soundEnabled = true;
    private volatile boolean soundMuted;
    private volatile boolean micEnabled;
    private volatile boolean micMuted;
    private volatile boolean voiceEnabled;
    private volatile int micStatus;
    private volatile long timestamp;
    private volatile VoiceCallCallback voiceCallCallback;

    public SessionController(@NonNull JNILib2 jniClient, long sessionId, @Nullable AudioFocusControl.AudioOption option,
                             boolean audioEnabled, @NonNull ServerBean server, @NonNull SessionState sessionState,
                             @Nullable AudioListener sink) {
        this.sessionId = sessionId;
        this.audioEnabled = audioEnabled;
        // The main stream first passes format and buffers on to the optional sink. A valid format
        // then marks the remote audio as playing, and an invalid one clears it. The aux and mic
        // clients get no listener at all.
        this.mainClient = new BufferedAudioClient(new AudioListener() {
            @Override
            public void onFormat(@NonNull AudioFormat format) {
                if (sink != null) {
                    sink.onFormat(format);
                }
                playing = format.isValid();
                update();
            }

            @Override
            public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer data) {
                if (sink != null) {
                    sink.onAudioBuffer(info, data);
                }
            }
        });
        this.auxClient = new BufferedAudioClient(null);
        this.micClient = new BufferedAudioClient(null);
        logger.trace("session:{} server:{} audio:{}", sessionId, server.getMacServerType(), audioEnabled);
    }

    /**
     * When not started, the code is 0 whatever the other flags say. Once started, ready requires
     * audio allowed for the session, sound on, not muted, not in background and not paused. Code 2
     * needs both ready and playing; otherwise the code is 1. Example: started with all flags fine
     * but nothing playing gives (1, true). A valid format then gives (2, true). Going to
     * background afterwards gives (1, false).
     */
    private void update() {
        if (!started) {
            state.set(0, false);
            return;
        }
        final boolean ready = audioEnabled && soundEnabled && !soundMuted && !background && !paused;
        state.set(ready && playing ? 2 : 1, ready);
    }

    public void start() {
        started = true;
        update();
    }

    public void pause() {
        paused = true;
        update();
    }

    public void resume() {
        paused = false;
        update();
    }

    public void stop() {
        started = false;
        // Also clears playing. After a later start() the code stays at 1 until a valid format, or
        // command 0x20 with wparam 1, arrives again.
        playing = false;
        update();
    }

    @NonNull
    @Override
    public State getState() {
        return state;
    }

    @Override
    public void syncTimestamp(long timestamp) {
        // Only stored here. It is read only by the log line in handleCommand.
        this.timestamp = timestamp;
    }

    @Override
    public boolean handleCommand(@NonNull SessionCmdBean cmd) {
        // Only message type 0x20 is handled; any other type returns false untouched. A wparam of 1
        // marks the remote audio as playing, and any other value stops it.
        if (cmd.getMsgType() != 0x20) {
            return false;
        }
        logger.trace("session:{} audio command:{} at {}", sessionId, cmd, timestamp);
        playing = cmd.getWparam() == 1;
        update();
        return true;
    }

    @Override
    public void setBackground(boolean background) {
        this.background = background;
        update();
    }

    @Nullable
    @Override
    public Object getControl(int type) {
        // Only type 2 (the microphone) has a control. Every other type returns null.
        return type == 2 ? micControl : null;
    }

    @Override
    public void muteMic(boolean mute) {
        // No update() call here, because the mic mute does not feed the State.
        micMuted = mute;
        logger.debug("session:{} mic muted:{} enabled:{} status:{}", sessionId, mute, micEnabled, micStatus);
    }

    @Override
    public void muteSound(boolean mute) {
        soundMuted = mute;
        update();
    }

    /**
     * Ends the voice call: the microphone goes silent.
     */
    @Override
    public void hangUp() {
        logger.debug("session:{} hang up, voice:{}, callback:{}", sessionId, voiceEnabled, voiceCallCallback != null);
        // Only sets micMuted. The stored voice callback is not called here.
        micMuted = true;
    }

    @Override
    public void setVoiceCallCallback(@Nullable VoiceCallCallback callback) {
        this.voiceCallCallback = callback;
    }

    @Override
    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        update();
    }

    @Override
    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }
}
