package com.galsario.remote.session;

/**
 * The remote screen blanked or not, as a ViewState: secondFlag holds the current value.
 */
public interface BlankScreenState extends ViewState {
    interface Controller {
        /**
         * Asks the remote side; 0 when the request went out, else why not.
         */
        int applyBlankScreen(boolean blank);
    }
}
