/*
 * Declares a video stream that is itself a sink for incoming frames and manages further sinks by
 * key and by activation. It also declares start, stop and release controls, a factory keyed by
 * stream id, and its two status values.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VideoStream extends VideoSink {
    interface VideoStreamFactory {
        VideoStream create(int sid);
    }

    interface StreamStatus {
        int STATE_IDLE = 0;
        int STATE_ACTIVE = 1;

        @Retention(RetentionPolicy.SOURCE)
        @interface StatusDef {
        }
    }

    int getId();

    @StreamStatus.StatusDef
    int getStatus();

    @Nullable
    VideoSink getSink(String key);

    void addSink(String key, VideoSink sink);

    void removeSink(String key);

    void clearSinks();

    void activateSink(VideoSink sink);

    void deactivateSink(VideoSink sink);

    void startStream();

    void stopStream();

    void release();
}
