package com.galsario.remote.bean;

import java.util.Observable;

/**
 * Session state shown on the small toolbar; observers are told after each change.
 */
public class SessionState extends Observable {
    private boolean secondaryState;

    /** Whether the secondary action (recording) is on. */
    public boolean getSecondaryState() {
        return secondaryState;
    }

    public void setSecondaryState(boolean secondaryState) {
        this.secondaryState = secondaryState;
        setChanged();
        notifyObservers();
    }
}
