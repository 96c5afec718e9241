package com.galsario.remote.session;

/**
 * The remote keyboard locked or not, as a ViewState: secondFlag holds the current value.
 */
public interface KeyboardLockState extends ViewState {
    interface Controller {
        /**
         * Asks the remote side; 0 when the request went out, else why not.
         */
        int applyKeyboardLock(boolean lock);
    }
}
