/*
 * Declares a closable video sink that a host can attach and detach on the UI thread. start and
 * stop may hand back LiveData of VideoOutputState. A listener receives the IDLE, STARTED and
 * STOPPED codes.
 */
package com.galsario.remote.video.output;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;

import com.galsario.remote.video.VideoFormat2;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.stream.VideoSink;

import java.io.Closeable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * responsibility
 * 1. setup/create
 * 2. start/stop
 * 3. unbind surface
 */
public interface VideoOutput extends VideoSink, Closeable {


    interface StatusListener {
        void onStatusChanged(@Status.Marker int status);
    }

    /**
     * These plain int codes are what setStatusListener callbacks receive. Marker has SOURCE
     * retention, so it is gone after compilation.
     */
    interface Status {
        int IDLE = 0;
        int STARTED = 1;
        int STOPPED = 2;


        @Retention(RetentionPolicy.SOURCE)
        @interface Marker {
        }
    }

    /**
     * lifecycle start,
     */
    LiveData<VideoOutputState> start(@NonNull VideoFormat2 policy);

    /**
     * lifecycle stop
     */
    LiveData<VideoOutputState> stop();

    @UiThread
    void attach(VideoHost videoHost);

    @UiThread
    void detach(VideoHost videoHost);

    /**
     * Gives the current state LiveData without starting or stopping anything.
     */
    LiveData<VideoOutputState> get();


    int getCodec();


    void setStatusListener(@Nullable StatusListener listener);

    Point getVideoSize();

    @Nullable
    VideoFormat2 getPolicy();


}
