/*
 * Holds the remote computer's reported flags and keyboard ids; each setter stores its value and
 * then notifies observers synchronously on the calling thread, so they read the new value through
 * the getters.
 */
package com.galsario.remote.bean;

import java.util.Observable;

/**
 * The remote computer's state as the server reports it. Observers are told after each change.
 */
public class ServerStatus extends Observable {
    /**
     * These stay null until their setter is called, so the getters can return null.
     */
    private Boolean touchMode;
    private Boolean screenBlank;
    private Boolean inputLock;
    private Boolean soundMute;
    private Boolean recording;
    private int keyboardType;
    private int keyboardLayout;

    public Boolean getTouchMode() {
        return touchMode;
    }

    public void setTouchMode(Boolean touchMode) {
        this.touchMode = touchMode;
        changed();
    }

    public Boolean getScreenBlank() {
        return screenBlank;
    }

    public void setScreenBlank(Boolean screenBlank) {
        this.screenBlank = screenBlank;
        changed();
    }

    public Boolean getInputLock() {
        return inputLock;
    }

    public void setInputLock(Boolean inputLock) {
        this.inputLock = inputLock;
        changed();
    }

    public Boolean getSoundMute() {
        return soundMute;
    }

    public void setSoundMute(Boolean soundMute) {
        this.soundMute = soundMute;
        changed();
    }

    public Boolean getRecording() {
        return recording;
    }

    public void setRecording(Boolean recording) {
        this.recording = recording;
        changed();
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    public int getKeyboardLayout() {
        return keyboardLayout;
    }

    /** The remote keyboard's type and layout, as the host's keyboard ids. */
    public void setKeyboard(int keyboardType, int keyboardLayout) {
        // Both values are stored before the single notification, so observers see type and layout
        // from the same call.
        this.keyboardType = keyboardType;
        this.keyboardLayout = keyboardLayout;
        changed();
    }

    private void changed() {
        // Observable.notifyObservers does nothing unless the changed flag is set, and clears it
        // afterwards; observers are told even when the new value equals the old.
        setChanged();
        notifyObservers();
    }
}
