package com.galsario.remote.video;

import com.galsario.remote.video.stream.VideoSink;

/**
 * A session's video streams as one sink: the native core pushes every stream's formats and
 * frames here, each tagged with its stream id. Listeners hear when a stream turns active or idle.
 */
public interface VideoStreams extends VideoSink {
    void registerListener(VideoStatusTracker.StatusListener listener);

    void unregisterListener(VideoStatusTracker.StatusListener listener);
}
