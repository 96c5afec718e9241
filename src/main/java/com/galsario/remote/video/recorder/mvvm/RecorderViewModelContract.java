/*
 * Declares what a recorder view model offers: it receives video and audio as a sink and listener,
 * takes its sources through setSources, and exposes start, stop and a shared LiveData of recording
 * results.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.recorder.Recorder;
import com.galsario.remote.audio.AudioListener;
import com.galsario.remote.audio.AudioSource;
import com.galsario.remote.video.input.VideoInput;
import com.galsario.remote.video.stream.VideoSink;

public interface RecorderViewModelContract extends VideoSink, AudioListener {
    void setSources(@Nullable AudioSource audioSource, @Nullable VideoInput videoInput);

    LiveData<RecorderResult<RecorderData>> get();

    void stop();

    LiveData<RecorderResult<RecorderData>> start(@NonNull Recorder.FileInfoProvider param, int recorderType, long startTime);
}
