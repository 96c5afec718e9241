/*
 * Builds RecorderViewModel instances that all share one StreamRecorder, which is made from the
 * given config when the factory is constructed.
 */
package com.galsario.remote.player;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.recorder.Recorder;
import com.galsario.recorder.StreamRecorder;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModel;

import recording.RecorderConfig;

public class RecordingViewModelFactory implements ViewModelProvider.Factory {

    private final Recorder recorder;

    public RecordingViewModelFactory(RecorderConfig config) {
        recorder = new StreamRecorder(config);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches a requested supertype of RecorderViewModel, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(RecorderViewModel.class)) {
            //noinspection unchecked
            try {
                return (T) new RecorderViewModel(recorder);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        // Any other class gets null instead of an exception, so callers must not request unrelated
        // view models from this factory.
        return null;
    }
}
