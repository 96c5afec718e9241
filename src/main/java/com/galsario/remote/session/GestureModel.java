/*
 * Exposes the current gesture mode as LiveData, plus the last remembered mode.
 */
package com.galsario.remote.session;

import androidx.lifecycle.LiveData;

public interface GestureModel {

    LiveData<Integer> observeMode(int mode);

    LiveData<Integer> getMode();

    Integer getLastMode();
}
