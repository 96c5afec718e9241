/*
 * Builds a GestureViewModel around the GestureMode passed to the constructor, for use with
 * ViewModelProvider.
 */
package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GestureViewModelFactory implements ViewModelProvider.Factory {

    private final GestureMode gestureMode;

    public GestureViewModelFactory(GestureMode gestureMode) {
        this.gestureMode = gestureMode;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Matches GestureViewModel and any of its supertypes; a failure during construction is
        // rethrown as IllegalArgumentException.
        if (modelClass.isAssignableFrom(GestureViewModel.class)) {
            try {
                return (T) new GestureViewModel(gestureMode);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }

}
