package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.VoiceCallCallback;

import java.util.Observable;

/**
 * A desktop session's audio and voice: its state (observable), the remote side's audio commands,
 * and what the user and the service switch on and off.
 */
public interface SessionStateMachine {
    /**
     * Code 0 stopped, 1 started (ready when audio may play), 2 the remote audio is playing.
     */
    class State extends Observable {
        private int code;
        private boolean ready;

        public synchronized int getCode() {
            return code;
        }

        public synchronized boolean isReady() {
            return ready;
        }

        void set(int code, boolean ready) {
            synchronized (this) {
                if (this.code == code && this.ready == ready) {
                    return;
                }
                this.code = code;
                this.ready = ready;
            }
            setChanged();
            notifyObservers();
        }

        @Override
        public synchronized String toString() {
            return "State{code=" + code + ", ready=" + ready + '}';
        }
    }

    @NonNull
    State getState();

    /**
     * The stream's current timestamp, for keeping the audio in step with the video.
     */
    void syncTimestamp(long timestamp);

    /**
     * Takes an audio command of the remote side; true when it was handled here.
     */
    boolean handleCommand(@NonNull SessionCmdBean cmd);

    void setBackground(boolean background);

    /**
     * The control of a stream (2 = microphone: an AudioManager2.MicControl), else null.
     */
    @Nullable
    Object getControl(int type);

    void muteMic(boolean mute);

    void muteSound(boolean mute);

    void hangUp();

    void setVoiceCallCallback(@Nullable VoiceCallCallback callback);

    void setMicEnabled(boolean enabled);

    void setSoundEnabled(boolean enabled);

    void setVoiceEnabled(boolean enabled);
}
