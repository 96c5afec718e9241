/*
 * Bridges a GestureMode to LiveData: it registers itself as the mode's listener and posts each
 * changed mode.
 */
package com.galsario.remote.session;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureViewModel extends ViewModel implements GestureModel {

    private final Logger log = LoggerFactory.getLogger("ST-Gesture");

    private final GestureMode gestureMode;
    private final MutableLiveData<Integer> modeLiveData = new MutableLiveData<>(null);

    private Integer currentMode;
    private Integer lastKnownMode;

    public GestureViewModel(GestureMode gestureMode) {
        this.gestureMode = gestureMode;
        // Replaces any listener already set on this GestureMode.
        gestureMode.setListener(this::onModeChanged);
    }

    private void onModeChanged(int mode) {
        // Runs before currentMode is overwritten, so the previous mode is the one remembered.
        // Example: modes 1, then 4, then 0 leave lastKnownMode at 1, because 4 is neither MODE_1
        // nor MODE_2.
        updateLastKnownMode(currentMode);

        currentMode = mode;

        // postValue delivers the value later, on the main thread.
        modeLiveData.postValue(mode);
    }

    private void updateLastKnownMode(Integer mode) {
        if (mode == null) {
            return;
        }
        if (GestureMode.MODE_1 == mode || GestureMode.MODE_2 == mode) {
            lastKnownMode = mode;
        }
    }

    public LiveData<Integer> observeMode(int mode) {
        gestureMode.setMode(mode);
        return modeLiveData;
    }

    public LiveData<Integer> getMode() {
        return modeLiveData;
    }

    @Override
    public Integer getLastMode() {
        return lastKnownMode;
    }


}
